/*
 * Compresses a buffer into token bytes and literal runs, and expands it back. encode asks
 * matchTable for a token at each position and uses encodeTable only for the token's byte length.
 * decode uses encodeTable alone to turn indexes back into bytes, so both tables must agree. Either
 * method returns null as soon as a ByteWriter write reports false.
 */
package unnamed;

import multime.MultiME;

public abstract class PacketCodec {
    public TokenTable encodeTable;
    public TokenTable matchTable;

    static {
        MultiME.classLoaded("ca");
    }

    /**
     * A non-zero mode reserves a leading 0 byte. Output bytes from 0 up are token indexes, and a
     * negative byte -n precedes n literal bytes; for example, two unmatched bytes a and b become
     * -2, a, b.
     */
    public final ByteWriter encode(final byte[] data, final int length, final int mode) {
        final ByteWriter out = new ByteWriter(length);
        if (mode != 0) {
            out.writeByte((byte) 0);
        }
        int runLength = 0;
        int start = 0;
        int runStart = 0;
        int matched = 0;
        while (start < length) {
            if ((matched = matchTable.matchToken(data, start)) != -1) {
                if (runLength != 0) {
                    if (!out.writeByte((byte) (-1 * runLength))) {
                        return null;
                    }
                    if (!out.writeBytes(data, runStart, runLength)) {
                        return null;
                    }
                    runLength = 0;
                }
                if (!out.writeByte((byte) matched)) {
                    return null;
                }
                start += encodeTable.encodeToken(matched).length;
                continue;
            }
            if (runLength == 0) {
                runStart = start;
            }
            // When a run reaches 126 bytes it is flushed and counting restarts at the same
            // position, which keeps every header within a signed byte.
            if (runLength > 125) {
                if (!out.writeByte((byte) (-1 * runLength))) {
                    return null;
                }
                if (!out.writeBytes(data, runStart, runLength)) {
                    return null;
                }
                runLength = 0;
                continue;
            }
            ++runLength;
            ++start;
        }
        if (runLength != 0) {
            if (!out.writeByte((byte) (-1 * runLength))) {
                return null;
            }
            if (!out.writeBytes(data, runStart, runLength)) {
                return null;
            }
        }
        return out;
    }

    public final ByteWriter decode(final byte[] data, int start, final int end, final int capacity) {
        final ByteWriter out = new ByteWriter(capacity);
        int k = start;
        while (k < end) {
            byte[] token;
            // A non-negative byte is a token index. A negative byte is a literal count, and k
            // skips the copied bytes before the shared increment.
            if (data[k] >= 0) {
                if ((token = encodeTable.encodeToken(data[k])) == null) {
                    return null;
                }
                if (!out.writeBytes(token, 0, token.length)) {
                    return null;
                }
            } else {
                if (!out.writeBytes(data, k + 1, -1 * data[k])) {
                    return null;
                }
                k += -1 * data[k];
            }
            ++k;
        }
        return out;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ca");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
