/*
 * A filter that changes nothing: filter wraps the writer's buffer, from 0 up to its position, in a
 * Frame without copying; getMode always returns 1.
 */
package unnamed;

import multime.MultiME;

public final class PassThroughFilter implements PacketFilter {
    static {
        MultiME.classLoaded("br");
    }

    public final Frame filter(ByteWriter input, int maxSize) {
        return new Frame(input.buffer, 0, input.position);
    }

    public final int getMode() {
        return 1;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("br");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
