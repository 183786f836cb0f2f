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
	
	final void append2(String s)
	{
		display.setText(display.getText() + s);
	}
	
	final void showStats(long dataLength, long dataWriteLength, int dataSkipped)
	{
		if (dataWriteLength == 0)
			return;

		long comprRatio = 100 - (100 * dataLength / dataWriteLength);

		String print = prefix + "compressed: "
				+ Settings.formatBytes(dataLength)
				+  Settings.sizeUnit(dataLength) + "\n";

		print += "uncompressed: "
				+ Settings.formatBytes(dataWriteLength)
				+ Settings.sizeUnit(dataWriteLength) + "\n";
		print += "compr. ratio: " + comprRatio + "%\n";
		print += "load: " + dataSkipped;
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
