package unnamed;

import multime.MultiME;

public abstract class PacketCodec {
    public TokenTable encodeTable;
    public TokenTable matchTable;

    static {
        MultiME.classLoaded("ca");
    }

    public final ByteWriter encode(final byte[] data, final int capacity, final int mode) {
        final ByteWriter out = new ByteWriter((capacity));
        if (mode != 0) {
            out.writeByte((byte) 0);
        }
        int actualcapacity = 0;
        int start = 0;
        int runStart = 0;
        int matched = 0;
        while (start < capacity) {
            if ((matched = matchTable.matchToken(data, start)) != -1) {
                if (actualcapacity != 0) {
                    if (!out.writeByte((byte) (-1 * actualcapacity))) {
                        return null;
                    }
                    if (!out.writeBytes((data), (runStart), (actualcapacity))) {
                        return null;
                    }
                    actualcapacity = 0;
                }
                if (!out.writeByte((byte) matched)) {
                    return null;
                }
                start += ((byte[]) encodeTable.encodeToken(matched)).length;
                continue;
            }
            if (actualcapacity == 0) {
                runStart = start;
            }
            if (actualcapacity > 125) {
                if (!out.writeByte((byte) (-1 * actualcapacity))) {
                    return null;
                }
                if (!out.writeBytes((data), (runStart), (actualcapacity))) {
                    return null;
                }
                actualcapacity = 0;
                continue;
            }
            ++actualcapacity;
            ++start;
        }
        if (actualcapacity != 0) {
            if (!out.writeByte((byte) (-1 * actualcapacity))) {
                return null;
            }
            if (!out.writeBytes((data), (runStart), (actualcapacity))) {
                return null;
            }
        }
        return out;
    }

    public final ByteWriter decode(final byte[] data, int start, final int capacity, final int filteredSize) {
        final ByteWriter out = new ByteWriter(filteredSize);
        int k = start;
        while (k < capacity) {
            byte[] kFilter;
            if (data[k] >= 0) {
                if ((kFilter = encodeTable.encodeToken(data[k])) == null) {
                    return null;
                }
                if (!out.writeBytes(kFilter, 0, (kFilter.length))) {
                    return null;
                }
            } else {
                if (!out.writeBytes(data, (k + 1), (-1 * data[k]))) {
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
