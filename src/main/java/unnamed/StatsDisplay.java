/*
 * Shows traffic counters in a StringItem: showStats replaces the text with the prefix, both byte
 * counts, a compression ratio and a load value, while append adds to whatever text is already
 * shown.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

import multime.MultiME;

final public class StatsDisplay  {

	StringItem display;
	String prefix;

	static {
		MultiME.classLoaded("cm");
	}

	public StatsDisplay(StringItem display, String header)
	{
		this.display = display;
		this.prefix = header;
	}
	
	final void append(String s)
	{
		display.setText(display.getText() + s);
	}
	
	final void showStats(long compressed, long uncompressed, int load)
	{
		// Returning early on zero avoids dividing by zero; the ratio uses integer division, so 250
		// compressed of 1000 uncompressed prints 100 - 25 = 75%.
		if (uncompressed == 0)
			return;

		long comprRatio = 100 - (100 * compressed / uncompressed);

		String print = prefix + "compressed: "
				+ Settings.formatBytes(compressed)
				+  Settings.sizeUnit(compressed) + "\n";

		print += "uncompressed: "
				+ Settings.formatBytes(uncompressed)
				+ Settings.sizeUnit(uncompressed) + "\n";
		print += "compr. ratio: " + comprRatio + "%\n";
		print += "load: " + load;
		display.setText(print);
	}
	
	public final void setPrefix(String headerPrefix)
	{
		this.prefix = headerPrefix;
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cm");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
