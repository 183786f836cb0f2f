/*
 * Holds the shared token table for the mail codec: each string's array index is its token number,
 * and MailProtocol builds both its encoder and its matcher from this one array. Index 0 is
 * whatever Settings.protocolVersion holds when this class is initialised.
 */
package unnamed;

import multime.MultiME;

public final class MailKeywords {

	static {
		MultiME.classLoaded("cr");
	}

	/**
	 * Order matters because PatternMatcher returns the first entry that is a prefix of the input;
	 * "+OK " comes before "+OK", so the form with the space wins when both fit. Inserting,
	 * removing or reordering entries changes the number of every later token.
	 */
	public static String[] keywords = { Settings.protocolVersion,"HELO ",
			"EHLO ", "RSET", "MAIL FROM:<", "RCPT TO:<", "DATA", "QUIT",
			"SEND FROM:<", "VRFY ", "EXPN ", "USER ", "PASS ", "STAT", "LIST",
			"RETR ", "DELE ", "TOP ", "UIDL ", "APOP", "+OK ", "+OK", "-ERR ",
			"-ERR", "Subject:", "Return-Path:", "Received: from",
			"MIME-Version:", "Message-ID:", "Content-Transfer-Encoding:",
			"Content-Type:", "Content-Length:", "Return-Receipt-To:",
			"multipart/report;", "report-type=", "X-MimeOLE:",
			"POP3", "mail", "server", "send", "message", "250",
			"assword ", "octets", "required", "visible", "hidden", "ready",
			"command", "accepted", "deleted", "authorization","+OK 0 0\r\n",
            "CHECK","CLOSE","EXPUNGE", "EXISTS", "RECENT","NOOP",
            "APPEND ","AUTHENTICATE ","BAD ","BYE ","CAPABILITY ","COPY ","CREATE ","DELETE ",
            "EXAMINE ","FETCH ","FLAGS ","LIST ","LOGOUT ","LOGIN ","LSUB ","NO ","OK ","PREAUTH ",
            "RENAME ","SEARCH ","SELECT ","SUBSCRIBE ","STATUS ","STORE ","TEXT ","UID ","UNSUBSCRIBE ",
            "ALERT","ALL","ANSWERED","DELETED","FIELDS","FLAGGED","HEADER","MESSAGES","PARSE","READ-ONLY",
            "READ-WRITE","SEEN","TEXT","TRYCREATE","UIDNEXT","UIDVALIDITY","UNANSWERED","UNDELETED",
            "UNFLAGGED","UNSEEN","BCC ","BEFORE ","BODY ","CC ","CHARSET ","FROM ",
            "LARGER ", "INTERNALDATE ","MAILBOX ","PERMANENTFLAGS ", "SENTBEFORE ","SENTON ","SENTSINCE ",
            "SMALLER ","SUBJECT ","TO ","UIDVALIDITY ","UNKEYWORD ","UNSEEN ",
            "\r\n"};

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cr");
		// This list must match the field initialiser entry for entry, or token numbers would
		// differ between a freshly loaded class and one reset through this hook.
		keywords = new String[] { Settings.protocolVersion,"HELO ",
			"EHLO ", "RSET", "MAIL FROM:<", "RCPT TO:<", "DATA", "QUIT",
			"SEND FROM:<", "VRFY ", "EXPN ", "USER ", "PASS ", "STAT", "LIST",
			"RETR ", "DELE ", "TOP ", "UIDL ", "APOP", "+OK ", "+OK", "-ERR ",
			"-ERR", "Subject:", "Return-Path:", "Received: from",
			"MIME-Version:", "Message-ID:", "Content-Transfer-Encoding:",
			"Content-Type:", "Content-Length:", "Return-Receipt-To:",
			"multipart/report;", "report-type=", "X-MimeOLE:",
			"POP3", "mail", "server", "send", "message", "250",
			"assword ", "octets", "required", "visible", "hidden", "ready",
			"command", "accepted", "deleted", "authorization","+OK 0 0\r\n",
            "CHECK","CLOSE","EXPUNGE", "EXISTS", "RECENT","NOOP",
            "APPEND ","AUTHENTICATE ","BAD ","BYE ","CAPABILITY ","COPY ","CREATE ","DELETE ",
            "EXAMINE ","FETCH ","FLAGS ","LIST ","LOGOUT ","LOGIN ","LSUB ","NO ","OK ","PREAUTH ",
            "RENAME ","SEARCH ","SELECT ","SUBSCRIBE ","STATUS ","STORE ","TEXT ","UID ","UNSUBSCRIBE ",
            "ALERT","ALL","ANSWERED","DELETED","FIELDS","FLAGGED","HEADER","MESSAGES","PARSE","READ-ONLY",
            "READ-WRITE","SEEN","TEXT","TRYCREATE","UIDNEXT","UIDVALIDITY","UNANSWERED","UNDELETED",
            "UNFLAGGED","UNSEEN","BCC ","BEFORE ","BODY ","CC ","CHARSET ","FROM ",
            "LARGER ", "INTERNALDATE ","MAILBOX ","PERMANENTFLAGS ", "SENTBEFORE ","SENTON ","SENTSINCE ",
            "SMALLER ","SUBJECT ","TO ","UIDVALIDITY ","UNKEYWORD ","UNSEEN ",
            "\r\n"};
	}

	public static void staticSuperCleaningRoutine() {}
}
