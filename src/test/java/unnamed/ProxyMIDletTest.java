/*
 * Drives the real MIDlet inside headless MicroEmulator: the status page over its listening port,
 * and the settings form through direct command calls. The MIDlet and its stored config persist
 * across tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class ProxyMIDletTest {
	static ProxyMIDlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		// The system class loader makes the running MIDlet an instance of the ProxyMIDlet class
		// the test casts to and reaches through its package fields.
		Headless.main(new String[] { "--appclassloader", "system", "unnamed.ProxyMIDlet" });
		Loopback.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof ProxyMIDlet);
		midlet = (ProxyMIDlet) MIDletBridge.getCurrentMIDlet();
		// open retries until the proxy listens on 7998, so tests start only once the servers are
		// up.
		Loopback.open(7998).close();
	}

	private static String serialized(Vector entries) {
		String text = "";
		for (int i = 0; i < entries.size(); i++)
			text += ((ServerEntry) entries.elementAt(i)).serialize() + "\n";
		return text;
	}

	// As a user does, waits for the form before editing it.
	private static void openSettings() throws Exception {
		midlet.commandAction(midlet.settingsCommand, midlet.main);
		Loopback.waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.settings);
	}

	private static TextField field(int index) {
		return (TextField) midlet.settings.get(index);
	}

	@Test
	public void statusPageShowsTheLog() throws Exception {
		Socket client = Loopback.open(7998);
		// A Host naming the proxy's own port makes the session answer with the status log instead
		// of relaying.
		client.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1:7998\r\n\r\n".getBytes());
		String page = Loopback.read(client.getInputStream(), null);
		assertTrue(page, page.startsWith("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n"));
		assertTrue(page, page.indexOf("Not started: 25;Outgoing mail SMTP;25\n") > 0);
		assertTrue(page, page.indexOf("Waiting for connections") > 0);
	}

	@Test
	public void settingsSaveServersAndQuality() throws Exception {
		openSettings();
		field(1).setString("17025;mail.example;25");
		// Picture quality is the third field from the end.
		field(midlet.settings.size() - 3).setString("50%");
		midlet.commandAction(midlet.saveCommand, midlet.settings);
		// With 100 set in memory first, the 50 check passes only if loading the config brings the
		// saved value back.
		Settings.setPictureQuality("100");
		// The newline on each side matches a whole line that is not the first.
		assertTrue(serialized(ConfigStore.loadConfig()).indexOf("\n17025;mail.example;25\n") > 0);
		assertEquals(50, Settings.getPictureQuality());
		// Succeeds only if the saved entry now listens on 17025.
		Loopback.open(17025).close();
	}

	@Test
	public void badServerLineSavesNothing() throws Exception {
		String stored = serialized(ConfigStore.loadConfig());
		openSettings();
		field(0).setString("7998 127.0.0.1 7999");
		midlet.commandAction(midlet.saveCommand, midlet.settings);
		assertEquals("Input format error in line:\n7998 127.0.0.1 7999\nMissing delimiter.\n",
				((Alert) Display.getDisplay(midlet).getCurrent()).getString());
		assertEquals(stored, serialized(ConfigStore.loadConfig()));
		midlet.commandAction(midlet.backCommand, midlet.settings);
	}
}
