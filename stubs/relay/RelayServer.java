/*
 * Stand-in for the relay server that the proxy client's sessions go to (the maker's own server
 * cannot be had). It speaks the client's protocol (ProxyHandler, HostProbe, HostSelector,
 * PacketDecoder): it answers probes, reads the platform bytes and the client's packets, carries
 * HTTP requests to their origin and tunnels to host:port, does the RSA/RC4 key exchange of
 * encrypted sessions, and sends each answer back in the smallest of the client's packet forms.
 * Start: java -cp ... relay.RelayServer [port ...] (8080 and 8081 when none are given, bound to
 * 127.0.0.1).
 */
package relay;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteWriter;
import unnamed.HttpDefaults;
import unnamed.IntBytes;
import unnamed.MailProtocol;
import unnamed.PacketCodec;

public final class RelayServer implements Runnable {
	private static final BigInteger E = BigInteger.valueOf(65537);
	private static BigInteger modulus, privateExponent;
	private static int openSessions = 0, lastId = 0;

	private final Socket client;
	private final int id;
	private DataInputStream in;
	private OutputStream out;
	private Socket origin = null;
	private String originAddress = null;
	private Cipher incoming = null, outgoing = null;
	private boolean tunnel = false;
	private int memory = 10240;
	private long fromDestination = 0, sent = 0;

	public static synchronized void main(String[] args) throws IOException {
		if (modulus == null) {
			SecureRandom random = new SecureRandom();
			BigInteger p = BigInteger.probablePrime(256, random), q = BigInteger.probablePrime(256, random);
			modulus = p.multiply(q);
			privateExponent = E.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		}
		String[] ports = args.length > 0 ? args : new String[] { "8080", "8081" };
		for (int i = 0; i < ports.length; i++) {
			final ServerSocket server = new ServerSocket(Integer.parseInt(ports[i]), 50, InetAddress.getByName("127.0.0.1"));
			System.out.println("relay: listening on 127.0.0.1:" + ports[i]);
			new Thread() {
				public void run() {
					try {
						while (true)
							new Thread(new RelayServer(server.accept())).start();
					} catch (IOException ex) {
						System.out.println("relay: " + ex.getMessage());
					}
				}
			}.start();
		}
	}

	private RelayServer(Socket client) {
		this.client = client;
		synchronized (RelayServer.class) {
			this.id = ++lastId;
			openSessions++;
		}
	}

	private void log(String event) {
		System.out.println("relay " + id + ": " + event);
	}

	public void run() {
		try {
			in = new DataInputStream(client.getInputStream());
			out = client.getOutputStream();
			int first = in.read();
			if (first == '[') {
				int score;
				synchronized (RelayServer.class) {
					score = Math.max(0, 100 - openSessions);
				}
				out.write('\\');
				out.write(score);
				out.flush();
				first = in.read();
			}
			if (first < 0)
				return;
			byte[] platform = { (byte) first, in.readByte(), in.readByte(), in.readByte() };
			log("platform " + new String(platform));
			while (handle(readPacket()))
				;
		} catch (Exception ex) {
			if (!client.isClosed())
				log("ended: " + ex);
		} finally {
			close(client);
			close(origin);
			synchronized (RelayServer.class) {
				openSessions--;
			}
		}
	}

	// The length forms of ProxyHandler.writeLength; the reader also takes two bytes for small n.
	private byte[] readPacket() throws IOException {
		int first = in.read();
		if (first < 0)
			return null;
		int length = -(byte) first;
		if (length <= 0) {
			length = first << 8 | in.readUnsignedByte();
			if (length == 0)
				length = in.readInt();
		}
		byte[] packet = new byte[length];
		in.readFully(packet);
		return packet;
	}

	private boolean handle(byte[] packet) throws Exception {
		if (packet == null)
			return false;
		switch (packet[0]) {
		case 'Z':
			log("client key " + IntBytes.readInt(packet, 1));
			return true;
		case '1':
		case '/':
			tunnel = true;
			originAddress = new String(packet, 1, packet.length - 1).substring("http://".length());
			log("target " + originAddress + (packet[0] == '/' ? ", encrypted" : ""));
			byte[] publicKey = modulus.toByteArray();
			if (packet[0] == '/')
				send(join((byte) '@', publicKey, publicKey.length));
			else
				connect(originAddress);
			return true;
		case '?':
			byte[] key = new BigInteger(1, Arrays.copyOfRange(packet, 1, packet.length)).modPow(privateExponent, modulus).toByteArray();
			incoming = rc4(key);
			outgoing = rc4(key);
			log("session key received");
			connect(originAddress);
			return true;
		case 'A':
			memory = Math.max(1, packet[3] & 0xFF) * 1024;
			log("picture quality " + packet[1] + "%, GIF compression " + packet[2] + ", memory " + memory / 1024 + " KB (images are not recompressed here)");
			return true;
		case '>':
			return handle(incoming.update(packet, 1, packet.length - 1));
		case '5':
			byte[] data = Arrays.copyOfRange(packet, 1, packet.length);
			if (!tunnel)
				data = toOriginForm(data);
			origin.getOutputStream().write(data);
			return true;
		default:
			log("unknown packet type " + (char) packet[0]);
			return false;
		}
	}

	// An HTTP request names its origin in an absolute URI or else in its Host header; it goes on
	// in origin form. A request for another origin closes the one before.
	private byte[] toOriginForm(byte[] data) throws IOException {
		String text = new String(data, "ISO-8859-1");
		int space = text.indexOf(' '), end = text.indexOf(' ', space + 1), lineEnd = text.indexOf("\r\n");
		if (space < 0 || end < 0 || lineEnd < end)
			return data;
		String target = null, uri = text.substring(space + 1, end);
		if (uri.startsWith("http://")) {
			int slash = uri.indexOf('/', 7);
			target = uri.substring(7, slash < 0 ? uri.length() : slash);
			text = text.substring(0, space + 1) + (slash < 0 ? "/" : uri.substring(slash)) + text.substring(end);
		} else {
			int host = text.toLowerCase().indexOf("\nhost:");
			if (host > 0)
				target = text.substring(host + 6, text.indexOf('\r', host)).trim();
		}
		if (target != null && !target.equals(originAddress)) {
			log("target " + target);
			Socket previous = origin;
			originAddress = target;
			connect(target.indexOf(':') < 0 ? target + ":80" : target);
			close(previous);
		}
		return text.getBytes("ISO-8859-1");
	}

	private void connect(String address) throws IOException {
		int colon = address.lastIndexOf(':');
		final Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		origin = socket;
		new Thread() {
			public void run() {
				try {
					InputStream from = socket.getInputStream();
					byte[] chunk = new byte[memory - 1];
					int count;
					while ((count = from.read(chunk, 0, Math.min(chunk.length, memory - 1))) > 0) {
						fromDestination += count;
						send(encode(Arrays.copyOf(chunk, count)));
					}
				} catch (IOException ex) {
				}
				if (socket == origin) {
					log(fromDestination + " bytes from the destination, " + sent + " bytes sent");
					close(client);
				}
			}
		}.start();
	}

	// The smallest of '5' + data, '6' + its HttpDefaults encoding and '<' + its MailProtocol
	// encoding, or '7' + zlib of that packet where that is smaller still.
	private static byte[] encode(byte[] data) {
		byte[] best = join((byte) '5', data, data.length);
		PacketCodec[] codecs = { new HttpDefaults(), new MailProtocol() };
		for (int i = 0; i < codecs.length; i++) {
			ByteWriter coded = codecs[i].encode(data, data.length, 1);
			if (coded != null && coded.position + 1 < best.length)
				best = join((byte) (i == 0 ? '6' : '<'), coded.buffer, coded.position);
		}
		if (best.length >= 10) {
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
			deflater.setInput(best);
			deflater.finish();
			byte[] zipped = new byte[best.length];
			int count = deflater.deflate(zipped);
			if (deflater.finished() && count + 1 < best.length)
				best = join((byte) '7', zipped, count);
			deflater.end();
		}
		return best;
	}

	private synchronized void send(byte[] packet) throws IOException {
		if (outgoing != null)
			packet = join((byte) '>', outgoing.update(packet), packet.length);
		int n = packet.length;
		if (n < 127)
			out.write(-n);
		else if (n < 32768)
			out.write(new byte[] { (byte) (n >> 8), (byte) n });
		else {
			out.write(new byte[] { 0, 0 });
			out.write(IntBytes.toBytes(n));
		}
		out.write(packet);
		out.flush();
		sent += packet.length;
	}

	private static byte[] join(byte type, byte[] body, int length) {
		byte[] packet = new byte[length + 1];
		packet[0] = type;
		System.arraycopy(body, 0, packet, 1, length);
		return packet;
	}

	private static Cipher rc4(byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher;
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ex) {
		}
	}
}
