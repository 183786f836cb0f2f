/*
 * Holds an RSA public key, made of exponent 65537 and a modulus that stays null until a caller
 * sets it, and encrypts by passing the data and both key parts to RsaEngine.encrypt.
 */
package unnamed;

import java.math.BigInteger;

import multime.MultiME;

public final class RsaCrypto {

	public RsaEngine cipher = new RsaEngine();
	public byte[] sessionKey = null;

	public BigInteger e = new BigInteger("65537");
	public BigInteger modulus = null;

	static {
		MultiME.classLoaded("cu");
	}

	public final byte[] encrypt(byte[] data) {
		return RsaEngine.encrypt(data, this.e, this.modulus);
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cu");
	}

	public static void staticSuperCleaningRoutine() {}

}
