package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import multime.MultiME;

// Inflate state: source from index mode holds inputEnd compressed bytes, which are inflated into
// input from inputOffset, at most inputLength bytes; outputSize counts the bytes inflated.
public final class DecodeState {
    public byte[] source = null;
    public int mode = 0;
    public byte[] input = null;
    public int inputOffset = 0;
    public int inputEnd = 0;
    public int inputLength = 0;
    public long outputSize = 0;
    private final Inflater inflater = new Inflater();

    static {
        MultiME.classLoaded("bw");
    }

    // Starts a new zlib stream.
    public final int step() {
        inflater.reset();
        inflater.setInput(source, mode, inputEnd);
        outputSize = 0;
        return 0;
    }

    // 1 at the end of the stream, 0 while it needs more input or room, -1 on bad data.
    public final int step(int flush) {
        try {
            int count;
            while ((count = inflater.inflate(input, inputOffset + (int) outputSize,
                    inputLength - (int) outputSize)) > 0) {
                outputSize += count;
            }
        } catch (DataFormatException ex) {
            return -1;
        }
        return inflater.finished() ? 1 : 0;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bw");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
