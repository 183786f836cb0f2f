/*
 * Starts a session for each incoming socket. handleConnection wraps the socket in a Connection and
 * dispatches it with a PassThroughFilter, no server connection and the host set by setHost. When
 * the server is enabled it also passes a fresh RsaCrypto. If dispatch refuses the session, the
 * socket is closed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

public final class SocketRelay extends ProxyServer {
    private String host;

    static {
        MultiME.classLoaded("bt");
    }

    public SocketRelay(final String name, int port, int maxThreads, TrafficStats counter)
            throws ConnectionNotFoundException, IOException {
        super(port, maxThreads, true, counter);
        this.host = null;
    }

    public final void handleConnection(SocketConnection requestSocket) throws ConnectionNotFoundException, IOException {
        final PassThroughFilter passThrough = new PassThroughFilter();
        // Each session gets its own key state.
        final RsaCrypto relayState = (super.enabled) ? (new RsaCrypto()) : null;
        if (!super.dispatch(new Connection(requestSocket), null, passThrough, this.host, relayState)) {
            requestSocket.close();
        }
    }

    public final synchronized void setHost(String host) {
        this.host = host;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bt");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
