package unnamed;

import multime.MultiME;

public final class RsaCrypto {

	public RsaEngine cipher = new RsaEngine();
	public byte[] output = null;

	public BigNumber e = new BigNumber("65537");
	public BigNumber m = null;

	static {
		MultiME.classLoaded("cu");
	}

	public final byte[] encrypt(byte[] data) {
		return RsaEngine.encrypt(data, this.e, this.m);
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cu");
	}

	public static void staticSuperCleaningRoutine() {}

}
