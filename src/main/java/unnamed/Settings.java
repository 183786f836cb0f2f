/*
 * Holds process-wide settings in static fields: ports, thread counts, memory and buffer sizes,
 * image options and a 4-byte seed key. The string setters take values read by ConfigStore and
 * ignore or replace input that fails their checks, and the getters supply the text ConfigStore
 * saves. staticClinitSuperClone restores every default set here, and staticSuperCleaningRoutine
 * sets most fields to false, zero or null.
 */
package unnamed;

import java.util.Random;

import com.jcraft.jzlib.ZStream;

import multime.MultiME;

public final class Settings {

	static {
		MultiME.classLoaded("cs");
	}

	public static boolean enabled = true;
	public static ConnectionHandle session = null;

	public static String protocolVersion = "5";

	public static byte[] randomKey = IntBytes.toBytes((new Random(System
			.currentTimeMillis())).nextInt());

	public static String platformName = null;
	public static byte[] platformPrefix = null;

	public static int memoryBytes = 65536, bufferSize = 10240,
			initialMemoryBytes = memoryBytes;
	public static int localPort = 7998, remotePort = 7999, localThreads = 16,
			remoteThreads = 4;

	private static int pictureQuality = 75, gifCompression = 1;

	public static ZStream inflateStream = new ZStream();

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Accepts decimal text from 0 to 0xFFFFFFFE after trimming; null, non-numbers and values
	 * outside that range are refused.
	 */
	private static boolean unsigned(String value) {
		if (value == null)
			return false;
		long seed = 0;
		try {
			seed = Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (seed < 0 || seed > 0xFFFFFFFEL)
			return false;
		return true;
	}

	public static boolean setSeed(String value) {

		if (!unsigned(value)) {
			return false;
		}

		long seed = Long.parseLong(value.trim());

		// Values above Integer.MAX_VALUE are folded into negatives: 3000000000 becomes 2147483647
		// - 3000000000 = -852516353, and getSeedString turns that back into 2147483647 + 852516353
		// = 3000000000.
		if (seed > 0x7FFFFFFF) {
			seed = 0x7FFFFFFF - seed;
		}

		Settings.randomKey = IntBytes.toBytes((int) seed);

		return true;
	}

	public static String getSeedString() {

		long seed = IntBytes.readInt(randomKey, 0);

		if (seed < 0)
			seed = 0x7FFFFFFF + Math.abs(seed);

		return String.valueOf(seed);
	}

	/**
	 * Accepts trimmed decimal text from 1 to 65535, so "", "0", "65536" and "80a" are refused; s
	 * itself must be non-null because it is trimmed first.
	 */
	public static boolean isValidPort(String s) {
		String val = s.trim();
		if (val == null)
			return false;
		if (val.length() == 0 || val.equals("0"))
			return false;
		long result;
		try {
			result = Long.parseLong(val);
		} catch (NumberFormatException ex) {
			return false;
		}
		if (result < 0 || result > 65535)
			return false;
		return true;
	}

	/**
	 * Refuses text that is empty after trimming, or that has a space after its first character,
	 * such as "mail host".
	 */
	public static boolean isValidHost(String h) {

		String v = h.trim();

		if (v == null)
			return false;
		if (v.length() == 0)
			return false;
		if (v.indexOf(" ") > 0)
			return false;
		return true;
	}

	/**
	 * Returns the number without its "%" when it lies in 0..100, so "75%" gives "75"; "%", "",
	 * "abc" and "150" give null.
	 */
	static private String parsePercent(String percent) {
		int value = 0;
		String val = percent.trim();
		if (val == null)
			return null;
		if (val.endsWith("%") && val.length() == 1)
			return null;
		if (val.length() == 0)
			return null;

		if (val.endsWith("%"))
			val = val.substring(0, val.length() - 1);
		try {
			value = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			return null;
		}
		if (value >= 0 && value <= 100)
			return val;
		return null;
	}

	public static int getMemoryKb() {
		return memoryBytes / 1024;
	}

	/**
	 * Takes kilobytes: "128" sets memoryBytes to 131072 and resets initialMemoryBytes to match,
	 * while text that is not an integer leaves both unchanged.
	 */
	public static void setMemoryKb(String val) {
		try {
			memoryBytes = Integer.parseInt(val);
		} catch (NumberFormatException nfe) {
			return;
		}
		memoryBytes *= 1024;
		initialMemoryBytes = memoryBytes;
	}

	public static int getPictureQuality() {
		return pictureQuality;
	}

	/**
	 * Invalid or out-of-range text gives 100, not the starting value of 75.
	 */
	public static void setPictureQuality(String percentData) {
		String val = Settings.parsePercent(percentData);
		if (val != null)
			pictureQuality = Integer.parseInt(val);
		else
			pictureQuality = 100;
	}

	public static int getGifCompression() {
		return gifCompression;
	}

	/**
	 * Only values 0 to 3 are kept; anything else, non-numbers included, becomes 0.
	 */
	public static void setGifCompression(String val) {
		try {
			gifCompression = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			gifCompression = 0;
		}
		if (gifCompression < 0 || gifCompression > 3)
			gifCompression = 0;
	}

	private static boolean platformReady = false;

	/**
	 * Runs once until reset. platformPrefix becomes the first four characters of the lowercased
	 * microedition.platform property, or "midp" when that text is shorter, and stays null when the
	 * property is absent.
	 */
	public static synchronized void initPlatform() {

		if (platformReady)
			return;

		String v = System.getProperty("microedition.platform");
		platformName = (v != null) ? v.toLowerCase() : null;
		if (platformName != null) {
			if (platformName.length() >= 4)
				platformPrefix = platformName.substring(0, 4).getBytes();
			else
				platformPrefix = "midp".getBytes();
		}
		platformReady = true;
	}

	/**
	 * The thresholds are decimal but the division is binary, so 1500 gives "1" and 2000000 gives
	 * "1"; pair it with sizeUnit, which uses the same thresholds to pick " Kb" or " Mb".
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1000) {
			return "" + bytes;
		} else if (bytes < 1000000)
			return Long.toString(bytes / 1024);
		return Long.toString(bytes / 1048576);
	}

	public static String sizeUnit(long bytes) {
		if (bytes < 1000) {
			return " bytes";
		} else if (bytes < 1000000)
			return " Kb";
		return " Mb";
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cs");
		enabled = true;
		session = null;
		protocolVersion = "5";
		randomKey = IntBytes.toBytes((new Random(System
				.currentTimeMillis())).nextInt());
		platformName = null;
		platformPrefix = null;
		memoryBytes = 65536;
		bufferSize = 10240;
		initialMemoryBytes = memoryBytes;
		localPort = 7998;
		remotePort = 7999;
		localThreads = 16;
		remoteThreads = 4;
		pictureQuality = 75;
		gifCompression = 1;
		inflateStream = new ZStream();
		platformReady = false;
	}

	public static void staticSuperCleaningRoutine() {
		enabled = false;
		session = null;
		randomKey = null;
		platformName = null;
		platformPrefix = null;
		memoryBytes = 0;
		bufferSize = 0;
		initialMemoryBytes = 0;
		localPort = 0;
		remotePort = 0;
		localThreads = 0;
		remoteThreads = 0;
		pictureQuality = 0;
		gifCompression = 0;
		inflateStream = null;
		platformReady = false;
	}
}
