package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import relay.RelayServer;

// Loopback peers for the tests: the relay stand-in, one-shot destinations and a local client.
final class Loopback {
	private static boolean relayStarted = false;

	static synchronized void startRelay() throws IOException {
		if (!relayStarted)
			RelayServer.main(new String[0]);
		relayStarted = true;
	}

	// Accepts one connection: sends greeting, reads until the text ends with end, sends reply,
	// closes. A null end or reply skips that step.
	static int serve(final String greeting, final String end, final byte[] reply) throws IOException {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					server.close();
					socket.setSoTimeout(30000);
					OutputStream out = socket.getOutputStream();
					if (greeting != null)
						out.write(greeting.getBytes());
					if (end != null)
						read(socket.getInputStream(), end);
					if (reply != null)
						out.write(reply);
					socket.close();
				} catch (IOException ex) {
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	// Connects to a listener, waiting while its thread opens the port.
	static Socket open(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				socket.setSoTimeout(30000);
				return socket;
			} catch (ConnectException ex) {
				if (i > 200)
					throw ex;
				Thread.sleep(50);
			}
		}
	}

	// Reads until the text ends with end, or to the end of the stream when end is null.
	static String read(InputStream in, String end) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int b;
		while ((end == null || !text.toString("ISO-8859-1").endsWith(end)) && (b = in.read()) >= 0)
			text.write(b);
		return text.toString("ISO-8859-1");
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++)
			Thread.sleep(50);
	}
}
