/*
 * Converts between an int and four big-endian bytes.
 */
package unnamed;

import multime.MultiME;

public final class IntBytes {
    static {
        MultiME.classLoaded("bq");
    }

    /**
     * The lower bytes are masked after shifting to undo sign extension, and the top byte needs no
     * mask. Example: 00 00 01 2C gives 256 + 44 = 300.
     */
    public static int readInt(final byte[] source, final int offset) {
        return source[offset] << 24
                | source[offset + 1] << 16 & 0xFF0000
                | source[offset + 2] << 8 & 0xFF00
                | source[offset + 3] & 0xFF;
    }

    /**
     * Inverse of readInt; each cast keeps the low eight bits of its shift.
     */
    public static byte[] toBytes(final int source) {
        final byte[] target = new byte[4];
        target[0] = (byte) (source >> 24);
        target[1] = (byte) (source >> 16);
        target[2] = (byte) (source >> 8);
        target[3] = (byte) (source);
        return target;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bq");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
