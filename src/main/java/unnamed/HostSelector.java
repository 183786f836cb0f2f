/*
 * Picks a relay connection. Within timeoutMs of the last successful choice it reopens the
 * remembered host and port without probing, and falls back to probing if that fails. Otherwise it
 * probes every host in turn and returns the best scorer's still-open connection. hosts and ports
 * are parallel arrays indexed together. The class-wide lock makes concurrent callers wait for one
 * selection, and staticClinitSuperClone restores the initial values that
 * staticSuperCleaningRoutine clears.
 */
package unnamed;

import multime.MultiME;

public final class HostSelector {
    static {
        MultiME.classLoaded("bv");
    }

    /**
     * Reuse window of 1800000 ms, that is 30 minutes; a lastPort of -1 means nothing is
     * remembered.
     */
    private static long timeoutMs = 1800000L;
    private static String lastHost = null;
    private static int lastPort = -1;
    private static long lastConnectTime = 0L;
    private static String[] hosts = new String[]{"relay-a.example", "relay-b.example", "relay-c.example", "relay-d.example"};
    private static int[] ports = new int[]{8080, 8081, 8081, 8080};

    private static HostProbe[] probes;

    public static final synchronized Connection connect(StatsDisplay display) {
        Connection connection;
        if (lastPort != -1 && System.currentTimeMillis() - lastConnectTime < timeoutMs) {
            try {
                connection = new Connection(HostProbe.openSocket(lastHost, lastPort));
            } catch (Exception ex) {
                connection = null;
            }
        } else {
            connection = null;
        }
        if (connection != null) {
            return connection;
        }
        probes = new HostProbe[hosts.length];
        int winner = -1;
        byte winnerScore = -1;
        // Ties keep the earlier host because the test is strictly greater. A failed probe (-1)
        // never beats the start value, and a score byte of 128 or more arrives negative and loses
        // as well.
        for (int i = 0; i < hosts.length; i++) {
            if (display != null) {
                display.append(".");
            }
            probes[i] = new HostProbe(hosts[i], ports[i]);
            probes[i].result = probes[i].probe();
            if (probes[i].result > winnerScore) {
                winnerScore = probes[i].result;
                // Only the current best keeps its connection open, so a displaced winner is closed
                // here.
                if (winner >= 0) {
                    probes[winner].disconnect();
                }
                winner = i;
            } else {
                probes[i].disconnect();
            }
        }
        if (winner >= 0) {
            lastHost = probes[winner].host;
            lastPort = probes[winner].port;
            lastConnectTime = System.currentTimeMillis();
            return probes[winner].getConnection();
        } else {
            return null;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bv");
        timeoutMs = 1800000L;
        lastHost = null;
        lastPort = -1;
        lastConnectTime = 0L;
        hosts = new String[]{"relay-a.example", "relay-b.example", "relay-c.example", "relay-d.example"};
        ports = new int[]{8080, 8081, 8081, 8080};
        probes = null;
    }

    public static void staticSuperCleaningRoutine() {
        timeoutMs = 0L;
        lastHost = null;
        lastPort = 0;
        lastConnectTime = 0L;
        hosts = null;
        ports = null;
        probes = null;
    }
}
