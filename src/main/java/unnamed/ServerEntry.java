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

	/**
	 * A relay already on the same listen port is kept and only its target is updated. Otherwise
	 * the old relay is shut down and a new one started, with Settings.localThreads for local hosts
	 * and Settings.remoteThreads for others. If the host or either port fails validation, any
	 * relay is stopped and the method returns false.
	 */
	public final synchronized boolean connect(TrafficStats stats)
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
						Settings.localThreads, stats);
				Settings.remotePort = Integer.parseInt(remotePort);
				Settings.localPort = port;
			} else {
				dispatcher = new SocketRelay(host+" dispatcher", port, Settings.remoteThreads,
						stats);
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

	/**
	 * Splits on the first three semicolons, so "8080;example.org;80;ssl" gives listenPort "8080",
	 * host "example.org", remotePort "80" and ssl true; any fourth field other than "ssl" means
	 * false. A line with an empty first field or no second ";" throws.
	 */
	public static ServerEntry parse(String data) throws Exception {

		String listenPort = null, host = null, remotePort = null;
		boolean ssl = false;

		int first = data.indexOf(";"), second = data.indexOf(";", first + 1), third = data
				.indexOf(";", second + 1);

		if (first > 0 && second >= 0) {

			host = data.substring(first + 1, second).trim();
			listenPort = data.substring(0, first).trim();
			remotePort = data.substring(second + 1,
					(third > 0) ? third : data.length()).trim();

			if (third > 0) {
				String tls = data.substring(third + 1, data.length()).trim();
				ssl = tls.equals("ssl");
			}

			if (host.equals("localhost") || host.equals("127.0.0.1")) {
				int port = Integer.parseInt(listenPort), remote = Integer.parseInt(remotePort);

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

		return new ServerEntry(listenPort, host, remotePort, ssl);
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cn");
	}

	public static void staticSuperCleaningRoutine() {}

}
