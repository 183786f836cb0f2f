/*
 * Runs the proxy as a MIDlet. On first start it builds the main form and a traffic log that prints
 * to standard output and to the screen, sets the session handle that answers status requests, then
 * starts each server entry read from the stored config. Save parses every server line from the
 * settings form, applies the three other values, restarts the servers with the new list and stores
 * it; Exit stops them all.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import multime.MultiME;

public final class ProxyMIDlet extends MIDlet implements CommandListener {

	Form main = null, settings = null;

	private TextField quality = null, gifCompression = null, memory = null;

	Command settingsCommand = new Command("Settings", Command.SCREEN, 1),
			exitCommand = new Command("Exit", Command.EXIT, 2),
			saveCommand = new Command("Save", Command.OK, 1),
			backCommand = new Command("Back", Command.BACK, 2);

	private TrafficStats stats = null;

	private Vector servers = new Vector();

	static {
		MultiME.classLoaded("ch");
	}

	protected void startApp() {
		// Only the first call builds everything; a restart after pauseApp just shows the existing
		// form, with servers left running.
		if (main == null) {
			Settings.initPlatform();
			StringItem status = new StringItem(null, "");
			main = new Form("Proxy " + ProxyServer.VERSION);
			main.append(status);
			final StatsDisplay display = new StatsDisplay(status, "");
			stats = new TrafficStats() {
				public void log(String msg) {
					System.out.print(msg);
					display.append(msg);
				}
			};
			stats.setListener(display);
			Settings.session = new ConnectionHandle(display);
			main.addCommand(settingsCommand);
			main.addCommand(exitCommand);
			main.setCommandListener(this);
			connect(ConfigStore.loadConfig());
		}
		Display.getDisplay(this).setCurrent(main);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		disconnect();
	}

	/**
	 * The list is replaced before starting, so disconnect later stops these entries; a refused or
	 * failing entry is logged and the loop goes on with the next.
	 */
	private void connect(Vector entries) {
		servers = entries;
		for (Enumeration e = servers.elements(); e.hasMoreElements();) {
			ServerEntry entry = (ServerEntry) e.nextElement();
			try {
				if (!entry.connect(stats))
					stats.log(" Not started: " + entry.serialize() + "\n");
			} catch (Exception ex) {
				stats.log(" " + entry.serialize() + ": " + ex.getMessage() + "\n");
			}
		}
	}

	private void disconnect() {
		for (Enumeration e = servers.elements(); e.hasMoreElements();)
			((ServerEntry) e.nextElement()).disconnect();
	}

	public void commandAction(Command c, Displayable d) {
		// MIDP's notifyDestroyed does not call destroyApp, so it is called first to stop the
		// servers.
		if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == settingsCommand) {
			// The form is rebuilt from the running list each time, so edits left with Back are
			// dropped.
			settings = new Form("Settings");
			for (Enumeration e = servers.elements(); e.hasMoreElements();)
				settings.append(new TextField("Server", ((ServerEntry) e
						.nextElement()).serialize(), 128, TextField.ANY));
			// The blank line takes a new server; with the three fields after it, this gives the
			// layout Save relies on: every item before the last three is a server line.
			settings.append(new TextField("Server", "", 128, TextField.ANY));
			quality = new TextField("Picture quality", Settings
					.getPictureQuality() + "%", 4, TextField.ANY);
			gifCompression = new TextField("GIF compression (0-3)", ""
					+ Settings.getGifCompression(), 1, TextField.NUMERIC);
			memory = new TextField("Memory (KB)", "" + Settings.getMemoryKb(),
					6, TextField.NUMERIC);
			settings.append(quality);
			settings.append(gifCompression);
			settings.append(memory);
			settings.addCommand(saveCommand);
			settings.addCommand(backCommand);
			settings.setCommandListener(this);
			Display.getDisplay(this).setCurrent(settings);
		} else if (c == saveCommand) {
			Vector entries = new Vector(4, 2);
			try {
				// Example: two servers give three lines plus three fields, size 6, so items 0 to 2
				// are read and the blank one is skipped.
				for (int i = 0; i < settings.size() - 3; i++) {
					String line = ((TextField) settings.get(i)).getString();
					if (line.trim().length() > 0)
						entries.addElement(ServerEntry.parse(line));
				}
			} catch (Exception ex) {
				// A bad line shows its parse message and returns before any setting, server or
				// stored entry changes.
				Display.getDisplay(this).setCurrent(
						new Alert("Settings", ex.getMessage(), null,
								AlertType.ERROR), settings);
				return;
			}
			Settings.setPictureQuality(quality.getString());
			Settings.setGifCompression(gifCompression.getString());
			Settings.setMemoryKb(memory.getString());
			// Old entries stop before the new ones start; the new list holds freshly parsed
			// objects even for unchanged lines.
			disconnect();
			connect(entries);
			try {
				ConfigStore.saveConfig(entries);
			} catch (Exception ex) {
				// A failed save is only logged; the new servers stay running.
				stats.log(" " + ex.getMessage() + "\n");
			}
			Display.getDisplay(this).setCurrent(main);
		} else if (c == backCommand) {
			Display.getDisplay(this).setCurrent(main);
		}
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ch");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
