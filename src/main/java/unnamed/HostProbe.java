/*
 * Probes one relay host: handshake opens a socket, sends a single '[' byte, requires '\\' back and
 * returns the byte after it as the host's score, with -1 for any failure. The Connection made by
 * handshake stays in the connection field whatever the score, so the caller either takes it with
 * getConnection or closes it with disconnect.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

final class HostProbe extends Thread {
    private Connection connection;
    public String host;
    public int port;
    /**
     * Probe score, starting at -1; the caller assigns it from probe() as a signed byte.
     */
    public byte result;

    static {
        MultiME.classLoaded("bu");
    }

    public HostProbe(String host, int port) {
        this.result = -1;
        this.host = host;
        this.port = port;
        this.disconnect();
    }

    public final Connection getConnection() {
        return this.connection;
    }

    public final void disconnect() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException ex) {
            }
        }
        this.connection = null;
    }

    static SocketConnection openSocket(final String host, final int port) throws IOException {
        return (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(host)
                .append(":").append(port).toString());
    }

    public final byte probe() {
        try {
            return handshake(openSocket(host, port));
        } catch (Exception ex) {
        }
        return -1;
    }

    private byte handshake(SocketConnection targetSocket) {
        try {
            this.connection = new Connection(targetSocket);
            InputStream input = this.connection.openInputStream(false);
            OutputStream output = this.connection.openOutputStream();
            output.write('[');
            output.flush();
            // read() returns an int, so end of stream (-1) also fails this test.
            if (input.read() != (byte) '\\') {
                return -1;
            }
            return (byte) input.read();
        } catch (Exception ex) {
            return -1;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bu");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
