/*
 * Packet codec for HTTP. Each instance uses a trie built from HttpStrings.tokens for matching and
 * a pattern matcher over the same list for encoding. Both tables are static and shared by every
 * instance.
 */
package unnamed;

import multime.MultiME;

/**
* Packet codec for HTTP, using the HTTP token table for matching and encoding.
*/
public final class HttpDefaults extends PacketCodec
{
	static {
		MultiME.classLoaded("cf");
	}

	/* A matcher defined over the http Strings tokenList */
	public static PatternMatcher httpMatcher
		= new PatternMatcher("http", HttpStrings.tokens);

	public static ByteTrie headerTrie
		= new ByteTrie(HttpStrings.tokens);
	{
		// The instance initializer copies the static tables, so an instance created after
		// staticSuperCleaningRoutine gets null tables until staticClinitSuperClone rebuilds them.
		this.matchTable = headerTrie;
		this.encodeTable = httpMatcher;
	}
	public static void staticSuperCleaningRoutine() {
		httpMatcher = null;
	headerTrie = null;
		
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cf");
		httpMatcher =  new PatternMatcher("http", HttpStrings.tokens);
		headerTrie =  new ByteTrie(HttpStrings.tokens);
		
	}
}
