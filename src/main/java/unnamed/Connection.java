/*
 * Wraps one MIDP socket connection: the first request for either stream opens it from the socket,
 * later requests get that same stream back, and close shuts the socket itself.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import multime.MultiME;

public final class Connection {
    private SocketConnection socket;
    private InputStream input;
    private OutputStream output;

    static {
        MultiME.classLoaded("bp");
    }

    public Connection(SocketConnection socket) {
        this.socket = socket;
        this.input = null;
        this.output = null;
    }

    // Each stream is opened once; the probe opens both, and the session's handlers get the same
    // streams back later.
    public final synchronized InputStream openInputStream(boolean relayMode) throws IOException {
        // The check and the open both run under the object's lock, so two threads asking at once
        // still share one stream.
        if (this.input == null) {
            this.input = this.socket.openInputStream();
        }
        return this.input;
    }

    public final synchronized OutputStream openOutputStream() throws IOException {
        if (this.output == null) {
            this.output = this.socket.openOutputStream();
        }
        return this.output;
    }

    /**
     * The cached stream fields are not cleared here, so an open call after close returns the old
     * stream objects.
     */
    public final void close() throws IOException {
        this.socket.close();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bp");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
