/*
 * Stores each keyword as bytes, indexed by token number; encodeToken maps a number to its bytes
 * and matchToken maps bytes back to a number.
 */
package unnamed;

import multime.MultiME;

public final class PatternMatcher implements TokenTable {

    public byte[][] patterns;

    static {
        MultiME.classLoaded("ct");
    }

    /**
     * Tries patterns in index order and returns the first whose bytes all equal data starting at
     * offset; a pattern that runs past the end of data fails, and -1 means none matched. For
     * "QUIT\r\n" at offset 0 it returns the index of "QUIT".
     */
    public final int matchToken(byte[] data, int offset) {
        boolean matched = false;
        for (int symbol = 0; symbol < patterns.length; symbol++) {
            // an empty pattern matches at once
            if (patterns[symbol].length == 0)
                return symbol;
            int pos = offset;
            for (int i = 0; i < patterns[symbol].length; i++) {
                matched = false;
                if (pos < data.length)
                    matched = patterns[symbol][i] == data[pos++];
                if (!matched)
                    break;
                if (i == patterns[symbol].length - 1)
                    return symbol;
            }
        }
        return -1;
    }

    public PatternMatcher(String name, String strings[]) {
        patterns = new byte[strings.length][];
        for (int pattern = 0; pattern < strings.length; pattern++) {
            patterns[pattern] = strings[pattern].getBytes();
        }
    }

    /**
     * Returns the stored array itself, not a copy, and null for keys outside 0..patterns.length-1.
     */
    public final byte[] encodeToken(int key) {
        if (key < 0)
            return null;
        if (key >= patterns.length)
            return null;
        return patterns[key];
    }

    // MultiME hook: runs the static initialisation again
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ct");
    }

    public static void staticSuperCleaningRoutine() {}
}
