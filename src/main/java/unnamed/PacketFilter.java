package unnamed;

/**
 * Converts a received buffer into a Frame; getMode selects ProxyHandler's loop.
 */
public interface PacketFilter {
    Frame filter(ByteWriter input, int maxSize);

    int getMode();
}
