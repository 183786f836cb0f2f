package unnamed;

import multime.MultiME;

public final class ConnectionHandle {
    private StatsDisplay display;

    static {
        MultiME.classLoaded("ci");
    }

    public ConnectionHandle(StatsDisplay display) {
        this.display = display;
    }

    // A request whose Host header names the proxy itself is answered with the status text;
    // null sends any other request on to the relay.
    public final StringBuffer lookup(String request) {
        int start = request.toLowerCase().indexOf("\nhost:");
        if (start < 0) {
            return null;
        }
        int end = request.indexOf('\n', start + 6);
        final String host = request.substring(start + 6, end < 0 ? request.length() : end).trim();
        if (!host.equals("127.0.0.1:" + Settings.localPort) && !host.equals("localhost:" + Settings.localPort)) {
            return null;
        }
        final StringBuffer answer = new StringBuffer("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n");
        answer.append(display.display.getText());
        return answer;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ci");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
