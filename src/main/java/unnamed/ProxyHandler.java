/*
 * Carries one session's traffic in one direction, chosen by the filter's getMode. Mode 1 reads raw
 * client bytes, opens a relay through HostSelector when needed, sends a handshake and writes each
 * filtered frame behind a writeLength prefix. Mode 2 reads those length-prefixed packets and
 * writes the filtered payloads out. Opening the relay dispatches a second handler for the return
 * direction, with a PacketDecoder and the same RsaCrypto, through which the modulus reaches
 * negotiateKey. Handlers are reused: setup must precede each session, which runs when the thread
 * starts and again after each notify.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import multime.MultiME;

public final class ProxyHandler extends Thread {
    protected TrafficStats counter;
    protected int sessionId;
    protected ResourcePool pool;
    /**
     * Shared with the paired handler: it holds the cipher and session key, and the modulus that
     * the return direction fills in from an '@' packet.
     */
    protected RsaCrypto relayState;
    protected Connection clientConn;
    protected Connection serverConn;
    protected ProxyServer proxy;
    protected InputStream input;
    protected OutputStream output;
    protected PacketFilter filter;
    protected String host;

    static {
        MultiME.classLoaded("bs");
    }

    private boolean isReady() {
        if (counter != null && clientConn != null && proxy != null) {
            return true;
        }
        return false;
    }

    public ProxyHandler() {
        this.counter = null;
        this.sessionId = -1;
        this.pool = null;
        this.relayState = null;
        this.serverConn = null;
        this.clientConn = null;
        this.proxy = null;
        this.input = null;
        this.output = null;
        this.filter = null;
        this.host = null;
    }

    public final void setup(Connection client, Connection server,
                            ProxyServer proxy, PacketFilter filter,
                            String host, RsaCrypto relayState) {
        this.counter = proxy.stats;
        this.clientConn = client;
        this.serverConn = server;
        this.proxy = proxy;
        this.filter = filter;
        this.host = host;
        this.relayState = relayState;
    }

    private void reset() {
        this.clientConn = null;
        this.serverConn = null;
        this.output = null;
        this.input = null;
        this.relayState = null;
    }

    public final void bindTask(int sessionId, ResourcePool pool) {
        this.sessionId = sessionId;
        this.pool = pool;
    }

    // Short lengths go out as one negative byte, up to 32767 as two bytes, else as a two-byte zero marker and four bytes.
    private static void writeLength(final int value, OutputStream relay, TrafficStats counter) throws IOException {
        // Example: 5 goes out as the single byte -5, 300 as 0x01 0x2C, and 40000 as 0, 0 followed
        // by its four big-endian bytes.
        if (value < 127) {
            relay.write((byte) (-1 * (value & 0xFF)));
            if (counter != null) {
                counter.addBytesSent(1);
            }
        } else if (value < 32768) {
            relay.write((byte) (value >> 8 & 0xFF));
            relay.write((byte) (value & 0xFF));
            if (counter != null) {
                counter.addBytesSent(2);
            }
        } else {
            relay.write(0);
            relay.write(0);
            relay.write((byte) (value >> 24 & 0xFF));
            relay.write((byte) (value >> 16 & 0xFF));
            relay.write((byte) (value >> 8 & 0xFF));
            relay.write((byte) (value & 0xFF));
            if (counter != null) {
                counter.addBytesSent(6);
            }
        }
    }

    /**
     * Because run is synchronized, it holds this handler's monitor for the whole loop, which both
     * this wait and the wait in negotiateKey require.
     */
    public synchronized void run() {
        while (true) {
            runSession();
            finishSession();
            try {
                this.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void runSession() {
        if (isReady()) {
            try {
                // Mode 1 reads raw client bytes in relayLoop and mode 2 reads framed packets in
                // readPackets; any other mode only closes the streams.
                final boolean relayMode = filter.getMode() == 1;
                input = clientConn.openInputStream(relayMode);
                if (serverConn != null) {
                    output = serverConn.openOutputStream();
                }
                if (filter.getMode() == 1) {
                    relayLoop();
                } else if (filter.getMode() == 2) {
                    readPackets();
                }
            } catch (IOException ioe) {
            } catch (OutOfMemoryError oome) {
            } catch (ArrayIndexOutOfBoundsException aioobe) {
            } finally {
                // I/O errors, memory exhaustion and out-of-range indexes from malformed data all
                // end the session quietly, after which input, output and the client connection are
                // closed.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ex) {
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ex) {
                }
                try {
                    if (clientConn != null) {
                        clientConn.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Inverse of writeLength. A negative first byte is the length negated, two zero bytes
     * introduce a four-byte length, and anything else starts a two-byte big-endian length. Returns
     * -1 at end of stream or for a length of zero or less. Example: 0xFB reads as 5 and 0x01 0x2C
     * as 300.
     */
    private int readLength() throws IOException {
        int first = input.read();
        if (first == -1) return -1;
        byte b1 = (byte) (first & 0xFF);
        if (b1 < 0) {
            return -1 * b1;
        } else {
            int b2 = input.read();
            int length;
            if (b2 == 0 && b1 == 0) {
                byte b3 = (byte) (input.read());
                byte b4 = (byte) (input.read());
                byte b5 = (byte) (input.read());
                int b6 = input.read();
                if (b6 == -1) return -1;
                length = b3 << 24 & ~0xFFFFFF | b4 << 16 & 0xFF0000 | b5 << 8 & 0xFF00 | b6 & 0xFF;
            } else if (b2 == -1) {
                return -1;
            } else {
                length = b1 << 8 & 0xFF00 | b2 & 0xFF;
            }
            if (length == 0 || length < 0) {
                return -1;
            } else {
                return length;
            }
        }
    }

    /**
     * Loops because read may return fewer bytes than asked; -1 means the stream ended first.
     */
    private int readFully(int length, byte[] frame) throws IOException {
        int len = 0;
        int readSoFar = 0;
        while (readSoFar < length && (len = input.read(frame, readSoFar, length - readSoFar)) != -1) {
            readSoFar += len;
        }
        if (readSoFar < length) {
            return -1;
        } else {
            return readSoFar;
        }
    }

    /**
     * Packets of type '>' are deciphered first, but only once a session key and a cipher exist,
     * and the filter then unwraps the packet. Returns false when the filter rejects the packet,
     * which ends readPackets.
     */
    private boolean relayPacket(int len, byte[] frame) throws IOException {
        ByteWriter rawPacket = new ByteWriter(frame, len);
        if (frame[0] == '>' && relayState != null && relayState.sessionKey != null && relayState.cipher != null) {
            rawPacket = relayState.cipher.transform(rawPacket);
        }
        final Frame decodedPacket = filter.filter(rawPacket, Settings.initialMemoryBytes);
        if (decodedPacket == null) {
            return false;
        }
        output.write(decodedPacket.data, decodedPacket.offset, decodedPacket.length);
        counter.addBytesWritten(decodedPacket.length);
        decodedPacket.data = null;
        return true;
    }

    private void finishSession() {
        reset();
        filter = null;
        if (pool != null) {
            pool.release(sessionId);
            counter.setStatus(pool.getInUseCount());
        }
    }

    /**
     * The relay receives the four platform prefix bytes and the 'Z' random-key packet first. With
     * a host it then gets the host packet, and if the proxy is enabled the '?' packet with the
     * RSA-encrypted session key. An 'A' settings packet comes last, and only when a setting
     * differs from the values tested below.
     */
    private void sendHandshake() throws IOException {
        this.output.write(Settings.platformPrefix);
        this.counter.addBytesSent(4);
        this.sendPreamble();
        if (this.host != null) {
            this.sendHostHeader();
            if (this.proxy.enabled) {
                // Without relay state the handshake stops here, so neither the key packet nor the
                // settings packet is sent.
                if (this.relayState == null) return;
                this.output.flush();
                this.negotiateKey();
                final byte[] encryptedKey = this.relayState.encrypt(this.relayState.sessionKey);
                this.sendKey(encryptedKey);
            }
        }
        // Sent as writeLength(4), which is the single byte -4, then 'A' and three single bytes;
        // the memory figure is in units of 1024 bytes, and only its low eight bits go out.
        if (Settings.getPictureQuality() != 100 || Settings.getGifCompression() != 0 || Settings.memoryBytes != Settings.bufferSize) {
            writeLength(4, this.output, this.counter);
            this.output.write('A');
            this.output.write(Settings.getPictureQuality());
            this.output.write(Settings.getGifCompression());
            this.output.write(Settings.memoryBytes / 1024);
        }
        if (this.host != null) {
            this.output.flush();
        }
    }

    /**
     * Returns false when no relay is reachable or the return-direction handler cannot be
     * dispatched. That handler must be dispatched before sendHandshake, because negotiateKey waits
     * for the modulus it reads.
     */
    private boolean connect() throws IOException {
        serverConn = HostSelector.connect(null);
        if (serverConn == null) {
            return false;
        }
        output = serverConn.openOutputStream();
        final PacketDecoder decoder = new PacketDecoder();
        if (proxy.dispatch(serverConn, clientConn, decoder, null, relayState) == false) {
            serverConn.close();
            clientConn.close();
            return false;
        }
        this.sendHandshake();
        return true;
    }

    private void relayLoop() throws IOException {
        int readyByte = 0;
        int length = 0;
        byte[] frame = null;
        boolean open = false;
        // An enabled proxy or a fixed host connects at once. Otherwise the relay is opened only
        // after the first data, so a request answered from the session cache needs no relay.
        if (this.proxy != null && (this.proxy.enabled == true || this.host != null)) {
            if (!connect()) return;
            open = true;
        }
        while (true) {
            frame = null;
            // Blocks for one byte, then takes whatever is already available. frame[0] is the '5'
            // type byte and frame[1] the first client byte, so the rest starts at index 2, and the
            // frame size is capped at Settings.initialMemoryBytes.
            readyByte = input.read();
            Thread.yield();
            if (readyByte != -1) {
                if ((length = input.available()) > 0) {
                    frame = new byte[(2 + length > Settings.initialMemoryBytes ? Settings.initialMemoryBytes : 2 + length)];
                    length = input.read(frame, 2, frame.length - 2);
                } else {
                    // For one fixed platform prefix nothing more is read when no bytes are
                    // pending, giving a frame of only the type byte and the first byte. Otherwise
                    // the read blocks for up to 2048 more bytes.
                    if (Settings.platformPrefix[0] == 110 && Settings.platformPrefix[1] == 111 && Settings.platformPrefix[2] == 107 && Settings.platformPrefix[3] == 105) {
                        frame = new byte[2];
                        length = 0;
                    } else {
                        frame = new byte[2050];
                        length = input.read(frame, 2, 2048);
                    }
                }
                frame[0] = '5';
                frame[1] = (byte) readyByte;
            }
            // A read returning -1 makes length negative and ends the loop, as does end of stream
            // on the first byte.
            if (length >= 0 && readyByte >= 0) {
                // A request starting with GET and longer than 15 bytes is looked up in
                // Settings.session. On a hit the stored text goes straight to the client, pending
                // client bytes are drained once, and the session ends without touching the relay.
                if (length > 15 && frame[1] == 'G' && frame[2] == 'E' && frame[3] == 'T' && frame[4] == ' ') {
                    final String matchString = new String(frame, 1, length - 1);
                    final StringBuffer content = Settings.session.lookup(matchString);
                    if (content != null) {
                        final PrintStream printStream = new PrintStream(clientConn.openOutputStream());
                        printStream.print(new String(content));
                        printStream.flush();
                        Thread.yield();
                        if (this.input.available() > 0) {
                            this.input.read(frame);
                        }
                        printStream.close();
                        return;
                    }
                }
                if (open == false) {
                    if (!connect()) {
                        return;
                    } else {
                        open = true;
                    }
                }
                // From here length also counts the type byte: for example, 1 first byte plus 10
                // more gives 12, of which 11 are counted as read from the client.
                length += 2;
                this.counter.addBytesRead(length - 1);
                if (this.filter != null) {
                    Frame packet = this.filter.filter(new ByteWriter(frame, length), frame.length);
                    if (this.proxy.enabled == true && packet != null && this.relayState != null) {
                        packet = this.relayState.cipher.transform(packet);
                    }
                    if (packet == null) return;
                    else if (packet.length > Settings.initialMemoryBytes) return;
                    else {
                        writeLength(packet.length, this.output, this.counter);
                        this.output.write(packet.data, packet.offset, packet.length);
                        this.counter.addBytesSent(packet.length);
                        packet.data = null;
                    }
                }
                this.output.flush();
                Thread.yield();
            } else {
                return;
            }
        }
    }

    /**
     * Writes 0, then the key length plus one, then 'Z', which is the two-byte form of a length
     * prefix covering the type byte and the key; the key itself follows.
     */
    private void sendPreamble() throws IOException {
        final byte[] request = new byte[3];
        request[0] = 0;
        request[1] = (byte) (Settings.randomKey.length + 1);
        request[2] = 'Z';
        this.output.write(request, 0, request.length);
        this.output.write(Settings.randomKey, 0, Settings.randomKey.length);
        this.counter.addBytesSent(4);
    }

    /**
     * Draws a random number of up to 127 bits as the session key and installs it in the cipher. It
     * then waits in one-second steps until the paired handler stores the relay's modulus, and an
     * interrupt gives up with the key already set.
     */
    private void negotiateKey() {
        final BigInteger keyNumber = new BigInteger(127, new SecureRandom());
        final byte[] key = keyNumber.toByteArray();
        this.relayState.cipher.setKey(key);
        this.relayState.sessionKey = key;
        while (this.relayState.modulus == null) {
            try {
                wait(1000);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * Each packet is a writeLength prefix followed by its bytes, the first of which is the type.
     * '@' carries the relay's RSA modulus as a two's-complement number, and 'B' carries a
     * four-byte count added to the written bytes. Any other type is payload handed to relayPacket.
     */
    private void readPackets() throws IOException {
        int packetLength = 0;
        int frameLength = 0;
        byte[] packetData = null;
        while (true) {
            packetLength = readLength();
            if (packetLength == -1) {
                return;
            }
            packetData = new byte[packetLength];
            frameLength = readFully(packetLength, packetData);
            if (frameLength == -1) {
                return;
            } else if (packetData[0] == '@') {
                if (this.relayState == null) continue;
                final byte[] mod = new byte[frameLength - 1];
                System.arraycopy(packetData, 1, mod, 0, frameLength - 1);
                this.relayState.modulus = new BigInteger(mod);
            } else if (packetData[0] == 'B') {
                this.counter.addBytesWritten(IntBytes.readInt(packetData, 1));
            } else {
                // Counts the payload plus the prefix size writeLength would have used: 1, 2 or 6
                // bytes.
                this.counter.addBytesReceived(frameLength + (packetLength < 127 ? 1 : packetLength < 32768 ? 2 : 6));
                if (filter != null) {
                    if (this.relayPacket(frameLength, packetData) == false) {
                        return;
                    }
                }
                this.output.flush();
            }
            Thread.yield();
        }
    }

    /**
     * Sends the host packet as 0, the length plus one, then '/' when the proxy is enabled or '1'
     * otherwise, then the host bytes; the leading 0 comes from the fresh array. Hosts of 127
     * characters or more are skipped.
     */
    private void sendHostHeader() throws IOException {
        int addressLength = this.host.length();
        if (addressLength < 127 && this.output != null) {
            final byte[] hostPackage = new byte[addressLength + 3];
            final byte[] addressBytes = this.host.getBytes();
            System.arraycopy(addressBytes, 0, hostPackage, 3, addressBytes.length);
            hostPackage[1] = (byte) (addressLength + 1);
            hostPackage[2] = this.proxy.enabled ? (byte) '/' : (byte) '1';
            this.output.write(hostPackage, 0, hostPackage.length);
            this.counter.addBytesSent(hostPackage.length);
        }
    }

    /**
     * The key packet uses the same two-byte framing with type '?'; keys of 127 bytes or more are
     * not sent.
     */
    private void sendKey(byte[] encryptedKey) throws IOException {
        if (encryptedKey.length < 127 && this.output != null) {
            this.output.write(0);
            this.output.write(encryptedKey.length + 1);
            this.output.write('?');
            this.output.write(encryptedKey, 0, encryptedKey.length);
            this.counter.addBytesSent(encryptedKey.length + 3);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bs");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
