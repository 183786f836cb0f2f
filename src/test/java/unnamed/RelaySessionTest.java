/*
 * Runs server entries against the loopback relay and one-shot destinations, checking that HTTP
 * pages and greet-first tunnels, plain and encrypted, arrive intact and that sessions end and free
 * their handlers. Each test uses its own local port and disconnects its entry in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class RelaySessionTest {
	static TrafficStats stats;

	@BeforeClass
	public static void start() throws Exception {
		// Gives the property a value when the JVM has none, before initPlatform runs.
		if (System.getProperty("microedition.platform") == null)
			System.setProperty("microedition.platform", "MicroEmulator-2.0");
		Settings.initPlatform();
		Loopback.startRelay();
		stats = new TrafficStats() {
			public void log(String msg) {
			}
		};
		// Set here as ProxyMIDlet's startApp does, since no MIDlet runs in this test.
		Settings.session = new ConnectionHandle(new StatsDisplay(new StringItem(null, ""), ""));
	}

	private static ServerEntry listen(String line) throws Exception {
		ServerEntry entry = ServerEntry.parse(line);
		assertTrue(entry.connect(stats));
		return entry;
	}

	@Test
	public void httpProxyCarriesAPage() throws Exception {
		StringBuffer response = new StringBuffer("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>\n");
		// Two hundred near-identical rows make a large, highly repetitive body.
		for (int i = 0; i < 200; i++)
			response.append("<div class=\"row\"><a href=\"/item/" + i + "\">Item " + i + "</a></div>\n");
		// The origin reads up to the blank line that ends the request, sends the page and closes,
		// so the client can read to end of stream.
		int origin = Loopback.serve(null, "\r\n\r\n", response.toString().getBytes());
		long before = stats.getBytesWritten();
		ServerEntry entry = listen("17998;127.0.0.1;7999");
		try {
			Socket client = Loopback.open(17998);
			client.getOutputStream().write(("GET http://127.0.0.1:" + origin + "/page.html HTTP/1.0\r\nHost: 127.0.0.1:" + origin + "\r\n\r\n").getBytes());
			assertEquals(response.toString(), Loopback.read(client.getInputStream(), null));
			assertTrue(stats.getBytesWritten() - before >= response.length());
			assertTrue(stats.getBytesReceived() < stats.getBytesWritten());
		} finally {
			entry.disconnect();
			// Parsing an entry can change the shared localPort, as ProtocolTest shows, so it is
			// put back to 7998.
			Settings.localPort = 7998;
		}
	}

	private static void tunnel(String ssl, int port) throws Exception {
		// The destination speaks first, so the client must get the greeting before sending;
		// reading to end of stream then needs the session to close the client once the destination
		// closes.
		int server = Loopback.serve("+OK ready\r\n", "\r\n", "+OK 2 320\r\n".getBytes());
		ServerEntry entry = listen(port + ";mail.example;" + server + ssl);
		try {
			Socket client = Loopback.open(port);
			InputStream in = client.getInputStream();
			assertEquals("+OK ready\r\n", Loopback.read(in, "\r\n"));
			client.getOutputStream().write("STAT\r\n".getBytes());
			assertEquals("+OK 2 320\r\n", Loopback.read(in, null));
		} finally {
			entry.disconnect();
		}
	}

	@Test
	public void tunnelCarriesAServerThatGreetsFirst() throws Exception {
		tunnel("", 17110);
	}

	@Test
	public void encryptedTunnelCarriesAServerThatGreetsFirst() throws Exception {
		tunnel(";ssl", 17995);
	}

	// A session of an encrypting relay that was handed no relay state goes out plain, ends, and
	// frees its handler.
	@Test
	public void encryptedSessionWithoutRelayStateEnds() throws Exception {
		final SocketRelay relay = new SocketRelay("mail.example dispatcher", 17996, 2, stats);
		relay.enabled = true;
		// This listener plays the client: it sends STAT and closes at once, so the session meets
		// end of stream.
		int client = Loopback.serve("STAT\r\n", null, null);
		assertTrue(relay.dispatch(new Connection(HostProbe.openSocket("127.0.0.1", client)), null,
				new PassThroughFilter(), "http://mail.example:25", null));
		// waitFor gives up after 600 tries of 50 ms, about 30 seconds, so the assertion after it
		// is what fails the test.
		Loopback.waitFor(() -> relay.pool.getInUseCount() == 0);
		assertEquals(0, relay.pool.getInUseCount());
	}

	@Test
	public void sessionEndsWhenTheDestinationCloses() throws Exception {
		// The destination greets and closes straight away.
		int server = Loopback.serve("+OK bye\r\n", null, null);
		final ServerEntry entry = listen("17111;mail.example;" + server);
		try {
			Socket client = Loopback.open(17111);
			assertEquals("+OK bye\r\n", Loopback.read(client.getInputStream(), null));
			Loopback.waitFor(() -> entry.dispatcher.pool.getInUseCount() == 0 && stats.getStatus() == 0);
			assertEquals(0, entry.dispatcher.pool.getInUseCount());
			assertEquals(0, stats.getStatus());
		} finally {
			entry.disconnect();
		}
	}
}
