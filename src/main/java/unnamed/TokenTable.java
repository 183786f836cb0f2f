/*
 * Maps byte sequences to one-byte token indexes and back for PacketCodec.
 */
package unnamed;

public interface TokenTable {
    int matchToken(byte[] data, int start);

    byte[] encodeToken(int value);
}
