/*
 * encrypt keeps no state; setKey must run before either transform, and each transform then keeps
 * its keystream position from call to call.
 */
package unnamed;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import multime.MultiME;

// RSA for the session key, and the session's RC4 with one keystream per direction.
public final class RsaEngine {
    private Cipher outgoing = null;
    private Cipher incoming = null;

    static {
        MultiME.classLoaded("cv");
    }

    /**
     * The data is read as an unsigned big-endian number; toByteArray can add a leading zero byte
     * or drop leading zeros, so the result's length varies.
     */
    public static byte[] encrypt(byte[] data, BigInteger e, BigInteger m) {
        return new BigInteger(1, data).modPow(e, m).toByteArray();
    }

    private static Cipher rc4(byte[] key) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("ARCFOUR");
        // RC4 encrypts and decrypts with the same XOR, so encrypt mode also serves the incoming
        // side.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return cipher;
    }

    public final void setKey(byte[] key) {
        try {
            outgoing = rc4(key);
            incoming = rc4(key);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    // An outgoing frame becomes a '>' packet.
    public final Frame transform(Frame frame) {
        // update advances the keystream, so frames must go through in the order they are sent.
        final byte[] body = outgoing.update(frame.data, frame.offset, frame.length);
        final byte[] packet = new byte[body.length + 1];
        packet[0] = '>';
        System.arraycopy(body, 0, packet, 1, body.length);
        return new Frame(packet, 0, packet.length);
    }

    // An incoming '>' packet gives back its inner packet.
    public final ByteWriter transform(ByteWriter packet) {
        // Skips the type byte at index 0.
        final byte[] inner = incoming.update(packet.buffer, 1, packet.position - 1);
        return new ByteWriter(inner, inner.length);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
