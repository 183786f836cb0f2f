/*
 * Marks out length bytes of data starting at offset; the constructor stores the caller's array,
 * not a copy, so later writes to it show through.
 */
package unnamed;

import multime.MultiME;

public final class Frame {
    public byte[] data;
    public int offset;
    public int length;

    static {
        MultiME.classLoaded("bo");
    }

    public Frame(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bo");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
