/*
 * Appends bytes into a fixed array, where position marks the next free slot and also counts the
 * bytes written so far. Both write methods return false instead of throwing when data would not
 * fit, and leave buffer and position untouched.
 */
package unnamed;

import multime.MultiME;

public final class ByteWriter {

	public int position = 0;
	public byte[] buffer = null;

	static {
		MultiME.classLoaded("cp");
	}

	public ByteWriter(int maxLen) {
		buffer = new byte[maxLen];
		position = 0;
	}

  public ByteWriter(byte[] buf, int pos) {
    this.buffer = buf;
    this.position = pos;
  }

	public final boolean writeByte(byte data) {
		if (position < buffer.length) {
			buffer[position++] = data;
			return true;
		}
		return false;
	}

	public final boolean writeBytes(byte[] sbuffer, int offset, int length) {

		if (sbuffer == null)
			return false;

		if ((length + offset) > sbuffer.length)
			return false;

		// All three checks run before any byte is copied, so a failed call writes nothing; with 3
		// bytes free and length 4 it returns false.
		if (buffer.length - position < length)
			return false;

		for (int i = offset; i < offset + length; i++) {
			buffer[position++] = sbuffer[i];
		}

		return true;

	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cp");
	}

	public static void staticSuperCleaningRoutine() {}

}
