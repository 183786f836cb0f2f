package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import multime.MultiME;

public final class ServerEntry {

	public String listenPort = "", host = "", remotePort = "";

	public SocketRelay dispatcher = null;

	public boolean ssl = false;

	static {
		MultiME.classLoaded("cn");
	}

	public ServerEntry(String listenPort, String host, String remotePort, boolean ssl) {
		this.listenPort = listenPort;
		this.host = host;
		this.remotePort = remotePort;
		this.ssl = ssl;
	}

	public final String toString() {
		return host;
	}

	public final synchronized void disconnect() {

		if (dispatcher != null) {
			dispatcher.shutdown();
			dispatcher = null;
		}
	}

	public final synchronized boolean connect(TrafficStats conc)
			throws ConnectionNotFoundException,
			IOException {

		if (!Settings.isValidHost(host) || !Settings.isValidPort(listenPort)
				|| !Settings.isValidPort(remotePort)) {
			disconnect();
			return false;
		}

		int port = Integer.parseInt(listenPort);
		boolean restart = true;

		if (dispatcher != null && dispatcher.port == port) {
			restart = false;
		}

		if (restart) {
			disconnect();
			if (host.equals("127.0.0.1") || host.equals("localhost")) {
				dispatcher = new SocketRelay("main dispatcher", port,
						Settings.localThreads, conc);
				Settings.remotePort = Integer.parseInt(remotePort);
				Settings.localPort = port;
			} else {
				dispatcher = new SocketRelay(host+" dispacther", port, Settings.remoteThreads,
						conc);
				dispatcher.setHost("http://" + host + ":" + remotePort);
				dispatcher.enabled = ssl;

			}
			dispatcher.start();
			Thread.yield();
		} else {
			if (host.equals("127.0.0.1") || host.equals("localhost")) {
				Settings.remotePort = Integer.parseInt(remotePort);
			} else {
				dispatcher.setHost("http://" + host + ":" + remotePort);
				dispatcher.enabled = ssl;
			}
		}
		return true;
	}

	public final String serialize() {
		return (this.listenPort + ";" + this.host + ";" + this.remotePort + ((this.ssl) ? ";ssl"
				: ""));
	}

	public static ServerEntry parse(String data) throws Exception {

		String label = null, label2 = null, label3 = null;
		boolean ssl = false;

		int index = data.indexOf(";"), index2 = data.indexOf(";", index + 1), index3 = data
				.indexOf(";", index2 + 1);

		if (index > 0 && index2 >= 0) {

			label2 = data.substring(index + 1, index2).trim();
			label = data.substring(0, index).trim();
			label3 = data.substring(index2 + 1,
					(index3 > 0) ? index3 : data.length()).trim();

			if (index3 > 0) {
				String tls = data.substring(index3 + 1, data.length()).trim();
				ssl = tls.equals("ssl") ? true : false;
			}

			if (label2.equals("localhost") || label2.equals("127.0.0.1")) {
				int port = Integer.parseInt(label), remote = Integer.parseInt(label3);

				if (port <= 0 || port > 65535) {
					throw new Exception("Input format error in line :\n" + data
							+ "\ninvalid port number\n");
				}
				Settings.localPort = port;
				Settings.remotePort = remote;
			}
		} else {
			throw new Exception("Input format error in line:\n" + data
					+ "\nMissing delimiter.\n");
		}

		return new ServerEntry(label, label2, label3, ssl);
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cn");
	}

	public static void staticSuperCleaningRoutine() {}

}
