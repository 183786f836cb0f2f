/*
 * Holds the shared list of HTTP strings that HttpDefaults turns into a ByteTrie and a
 * PatternMatcher. An entry's position is its token index. Entry 0 comes from
 * Settings.protocolVersion when this class is initialised, "GET " is 1 and the final "\r\n" is
 * 125. The list has 126 entries, which is the largest count the ByteTrie constructor accepts, so
 * adding one makes that constructor exit. Each entry must also be unique, because the trie exits
 * when a string is inserted twice. Strings that differ only in case, such as "Keep-Alive" and
 * "keep-alive", are separate tokens. Longer entries may share a prefix with shorter ones, because
 * trie matching prefers the longest one.
 */
package unnamed;

import multime.MultiME;

/**
 * This is a table of the HTTP String constants used as tokens.
 *
 **/
public final class HttpStrings  {

    static {
        MultiME.classLoaded("cg");
    }

    // Generic HTTP calls and prefixes.
    /* -------------------------------------------------------------------------
    The position of each string is its token index, so the order matters.
    -------------------------------------------------------------------------- */
    public static String tokens[]
	= {
        // Protocol version
        Settings.protocolVersion
        ,"GET "
        ,"HEAD "
        ,"POST "
        ,"CONNECT "
        ,"HTTP/1.1"
        ,"HTTP/1.0"
        ,"Accept: */*\r\n"
        ,"Accept: "
        ,"Accept-Language: en"
        ,"Accept-Language: "
        ,"Accept-Encoding: gzip, deflate"
        ,"Accept-Encoding: "
        ,"Accept-Charset: "
        ,"Accept-Ranges: "
        ,"Authorization: "
        ,"Age: "
        ,"Expires: "
        ,"ETag: "
        ,"Expect: "
        ,"User-Agent: Mozilla/"
        ,"User-Agent: "
        ,"Host: "
        ,"Server: "
        ,"Set-Cookie: "
        ,"Proxy-Connection: "
        ,"Proxy-Authorization: "
        ,"Pragma: "
        ,"Cookie: "
        ,"Content-Length: "
        ,"Content-Type: "
        ,"Content-Location: "
        ,"Connection: "
        ,"Cache-Control: "
        ,"From: "
        ,"Date: "
        ,"Vary: "
        ,"If-Match: "
        ,"If-Modified-Since: "
        ,"If-None-Match: "
        ,"If-Range: "
        ,"If-Unmodified-Since: "
        ,"Last-Modified: "
        ,"Max-Forwards: "
        ,"Range: "
        ,"Referer: "
        ,"X-Cache: "
        ,"X-Cache: MISS from proxy.example\r\n"
        ,"Apache"
        ,"Unix"
        ,"Windows"
        ,"Microsoft"
        ,"Safari"
        ,"(Unix)"
        ,"(Linux)"
        ,"Macintosh"
        ,"PPC Mac OS X"
        ,"AppleWebKit"
        ,"Linux"
        ,"MSIE"
        ,"Opera"
        ,"Symbian OS"
        ,"SonyEricsson"
        ,".NET"

        ,"http://www."
        ,"http://"
        ,"www."
        ,".com/"
        ,".com"
        ,".org/"
        ,".org"
        ,".net/"
        ,".net"

        // Dates
        ,"GMT"
        ,"Mon, "
        ,"Tue, "
        ,"Wed, "
        ,"Thu, "
        ,"Fri, "
        ,"Sat, "
        ,"Sun, "
        ," Jan "
        ," Feb "
        ," Mar "
        ," Apr "
        ," May "
        ," Jun "
        ," Jul "
        ," Aug "
        ," Sep "
        ," Oct "
        ," Nov "
        ," Dec "
        ,"2004"
        ,"2005"

        // -----------------------------------
        // Image, Text and Application Types
        // -----------------------------------
        ,"image/gif"
        ,"image/jpeg"
        ,"image/pjpeg"
        ,"image/png"
        ,"image/"
        ,"text/html"
        ,"text/"
        ,"application/"
        ,"msword"
        ,"x-shockwave-flash"

        // ---------------------------------------
        // Default Types in Headers
        // ---------------------------------------
        ,"*/*"
        ,"negotiate"
        ,"accept"
        ,"compatible"

        // ---------------------------------------
        // General compression/transfer types
        // ---------------------------------------
        ,"gzip"
        ,"deflate"
        ,"bytes"

        // ---------------------------------------
        // Generic HTTP Status Types
        // ---------------------------------------
        ,"200 OK"
        ,"304 Not Modified"
        ,"302 Moved Temporarily"

        // ---------------------------------------
        // General Connection Settings
        // ---------------------------------------
        ,"from"
        ,"keep-alive"
        ,"Keep-Alive"
        ,"close"
        ,"no-cache"
        ,"charset"
        ,"PHP"

        // ---------------------------------------
        // Character sets
        // ---------------------------------------
        ,"iso-8859-1"
        ,"windows"
        ,"utf-8"

        // --------------------------------------------------
        // Control Chars and Keywords
        // --------------------------------------------------
        ,"\r\n"

    }; // tokens


 public static void staticClinitSuperClone() {
	MultiME.classLoaded("cg");
	// Builds a new array rather than filling the old one. Tables already built from the previous
	// array keep their own entries, so HttpDefaults.staticClinitSuperClone must run after this to
	// pick up the new list. The order and content here must match the static initializer above.
	// Otherwise a given string gets a different index after a reset than before, and indices
	// encoded earlier would decode to other strings.
	tokens = new String[]{
        // Protocol version
        Settings.protocolVersion
        ,"GET "
        ,"HEAD "
        ,"POST "
        ,"CONNECT "
        ,"HTTP/1.1"
        ,"HTTP/1.0"
        ,"Accept: */*\r\n"
        ,"Accept: "
        ,"Accept-Language: en"
        ,"Accept-Language: "
        ,"Accept-Encoding: gzip, deflate"
        ,"Accept-Encoding: "
        ,"Accept-Charset: "
        ,"Accept-Ranges: "
        ,"Authorization: "
        ,"Age: "
        ,"Expires: "
        ,"ETag: "
        ,"Expect: "
        ,"User-Agent: Mozilla/"
        ,"User-Agent: "
        ,"Host: "
        ,"Server: "
        ,"Set-Cookie: "
        ,"Proxy-Connection: "
        ,"Proxy-Authorization: "
        ,"Pragma: "
        ,"Cookie: "
        ,"Content-Length: "
        ,"Content-Type: "
        ,"Content-Location: "
        ,"Connection: "
        ,"Cache-Control: "
        ,"From: "
        ,"Date: "
        ,"Vary: "
        ,"If-Match: "
        ,"If-Modified-Since: "
        ,"If-None-Match: "
        ,"If-Range: "
        ,"If-Unmodified-Since: "
        ,"Last-Modified: "
        ,"Max-Forwards: "
        ,"Range: "
        ,"Referer: "
        ,"X-Cache: "
        ,"X-Cache: MISS from proxy.example\r\n"
        ,"Apache"
        ,"Unix"
        ,"Windows"
        ,"Microsoft"
        ,"Safari"
        ,"(Unix)"
        ,"(Linux)"
        ,"Macintosh"
        ,"PPC Mac OS X"
        ,"AppleWebKit"
        ,"Linux"
        ,"MSIE"
        ,"Opera"
        ,"Symbian OS"
        ,"SonyEricsson"
        ,".NET"

        ,"http://www."
        ,"http://"
        ,"www."
        ,".com/"
        ,".com"
        ,".org/"
        ,".org"
        ,".net/"
        ,".net"

        // Dates
        ,"GMT"
        ,"Mon, "
        ,"Tue, "
        ,"Wed, "
        ,"Thu, "
        ,"Fri, "
        ,"Sat, "
        ,"Sun, "
        ," Jan "
        ," Feb "
        ," Mar "
        ," Apr "
        ," May "
        ," Jun "
        ," Jul "
        ," Aug "
        ," Sep "
        ," Oct "
        ," Nov "
        ," Dec "
        ,"2004"
        ,"2005"

        // -----------------------------------
        // Image, Text and Application Types
        // -----------------------------------
        ,"image/gif"
        ,"image/jpeg"
        ,"image/pjpeg"
        ,"image/png"
        ,"image/"
        ,"text/html"
        ,"text/"
        ,"application/"
        ,"msword"
        ,"x-shockwave-flash"

        // ---------------------------------------
        // Default Types in Headers
        // ---------------------------------------
        ,"*/*"
        ,"negotiate"
        ,"accept"
        ,"compatible"

        // ---------------------------------------
        // General compression/transfer types
        // ---------------------------------------
        ,"gzip"
        ,"deflate"
        ,"bytes"

        // ---------------------------------------
        // Generic HTTP Status Types
        // ---------------------------------------
        ,"200 OK"
        ,"304 Not Modified"
        ,"302 Moved Temporarily"

        // ---------------------------------------
        // General Connection Settings
        // ---------------------------------------
        ,"from"
        ,"keep-alive"
        ,"Keep-Alive"
        ,"close"
        ,"no-cache"
        ,"charset"
        ,"PHP"

        // ---------------------------------------
        // Character sets
        // ---------------------------------------
        ,"iso-8859-1"
        ,"windows"
        ,"utf-8"

        // --------------------------------------------------
        // Control Chars and Keywords
        // --------------------------------------------------
        ,"\r\n"

    };
 }

 /**
  * Unlike the reset above, this leaves tokens in place.
  */
 public static void staticSuperCleaningRoutine() {
 }
}
