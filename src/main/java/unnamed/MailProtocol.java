/*
 * Sets up a PacketCodec for SMTP and POP3 traffic by pointing its encode and match tables at two
 * structures built from the same MailKeywords.keywords array, so token numbers agree in both
 * directions.
 */
package unnamed;

import multime.MultiME;

public final class MailProtocol extends PacketCodec {

	static {
		MultiME.classLoaded("cq");
	}

	public static PatternMatcher keywordMatcher = new PatternMatcher("smtppop3",
			MailKeywords.keywords);

	public static ByteTrie responseMatcher = new ByteTrie(MailKeywords.keywords);

	public MailProtocol() {
		this.matchTable = MailProtocol.responseMatcher;
		this.encodeTable = MailProtocol.keywordMatcher;
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cq");
		keywordMatcher = new PatternMatcher("smtppop3",
				MailKeywords.keywords);
		responseMatcher = new ByteTrie(MailKeywords.keywords);
	}

	public static void staticSuperCleaningRoutine() {
		keywordMatcher = null;
		responseMatcher = null;
	}

}
