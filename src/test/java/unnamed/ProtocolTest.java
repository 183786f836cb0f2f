/*
 * Checks the packet decoder, the token trie, server-line parsing and the setting rules directly,
 * without sockets. Shared static settings changed here are restored in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class ProtocolTest {
	/**
	 * Common response headers give HttpDefaults something to shorten, which the test asserts.
	 */
	private static final String PAGE = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: keep-alive\r\n\r\n<html>Hello</html>";

	/**
	 * Prefixes the type byte to the first length bytes of body, so a ByteWriter's buffer can be
	 * passed up to its position.
	 */
	private static byte[] packet(char type, byte[] body, int length) {
		byte[] packet = new byte[length + 1];
		packet[0] = (byte) type;
		System.arraycopy(body, 0, packet, 1, length);
		return packet;
	}

	private static String decode(byte[] packet) {
		Frame frame = new PacketDecoder().filter(new ByteWriter(packet, packet.length), 65536);
		return frame == null ? null : new String(frame.data, frame.offset, frame.length);
	}

	@Test
	public void decoderTakesEachPacketType() throws Exception {
		byte[] page = PAGE.getBytes();
		assertEquals(PAGE, decode(packet('5', page, page.length)));
		ByteWriter http = new HttpDefaults().encode(page, page.length, 1);
		assertTrue(http.position < page.length);
		byte[] httpPacket = packet('6', http.buffer, http.position);
		assertEquals(PAGE, decode(httpPacket));
		byte[] mail = "+OK POP3 server ready\r\n".getBytes();
		ByteWriter pop = new MailProtocol().encode(mail, mail.length, 1);
		assertEquals("+OK POP3 server ready\r\n", decode(packet('<', pop.buffer, pop.position)));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream zlib = new DeflaterOutputStream(zipped);
		// The zlib input is the whole '6' packet, type byte included, so a '7' packet must unwrap
		// to that packet and decode it as well.
		zlib.write(httpPacket);
		zlib.close();
		assertEquals(PAGE, decode(packet('7', zipped.toByteArray(), zipped.size())));
		// A body that is not zlib data, and an unknown type byte, both give null rather than an
		// exception.
		assertNull(decode(packet('7', page, page.length)));
		assertNull(decode(packet('X', page, page.length)));
	}

	@Test
	public void trieTakesTheLongestToken() {
		ByteTrie trie = new ByteTrie(HttpStrings.tokens);
		// Both tokens match the start of "Accept-Language: "; the longer one wins only where the
		// input goes on with "en".
		assertEquals("Accept-Language: en", HttpStrings.tokens[trie.matchToken("Accept-Language: en-GB".getBytes(), 0)]);
		assertEquals("Accept-Language: ", HttpStrings.tokens[trie.matchToken("Accept-Language: fr".getBytes(), 0)]);
		assertEquals(-1, trie.matchToken("Accept-X".getBytes(), 0));
	}

	@Test
	public void serverLinesParseAndSerialize() throws Exception {
		ServerEntry ssl = ServerEntry.parse("110; mail.example ;995;ssl");
		assertEquals("mail.example", ssl.host);
		assertTrue(ssl.ssl);
		assertEquals("110;mail.example;995;ssl", ssl.serialize());
		try {
			ServerEntry.parse("8000;localhost;8001");
			// Parsing this line sets the shared Settings.localPort to 8000, so finally restores
			// 7998, the port the other tests use.
			assertEquals(8000, Settings.localPort);
		} finally {
			Settings.localPort = 7998;
		}
		try {
			ServerEntry.parse("25 SMTP 25");
			fail();
		} catch (Exception ex) {
			assertEquals("Input format error in line:\n25 SMTP 25\nMissing delimiter.\n", ex.getMessage());
		}
		assertFalse(ServerEntry.parse("25;Outgoing mail SMTP;25").connect(null));
	}

	@Test
	public void settingsRules() {
		byte[] key = Settings.randomKey;
		try {
			Settings.setPictureQuality("80%");
			assertEquals(80, Settings.getPictureQuality());
			Settings.setPictureQuality("abc");
			assertEquals(100, Settings.getPictureQuality());
			Settings.setGifCompression("7");
			// 7 lies outside the 0-3 range and comes back as 0.
			assertEquals(0, Settings.getGifCompression());
			Settings.randomKey = IntBytes.toBytes(-5);
			// A negative seed must survive the trip through its string form.
			assertTrue(Settings.setSeed(Settings.getSeedString()));
			assertEquals(-5, IntBytes.readInt(Settings.randomKey, 0));
		} finally {
			Settings.setPictureQuality("75");
			Settings.setGifCompression("1");
			Settings.randomKey = key;
		}
	}
}
