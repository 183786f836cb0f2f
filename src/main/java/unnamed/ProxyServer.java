/*
 * Accepts socket connections on a thread and passes each one to a subclass, and dispatches
 * sessions to pooled ProxyHandler threads. The constructor stores the port and builds the pool;
 * the server socket is opened only when run starts. run loops on accept until shutdown sets
 * stopping and closes the socket. Subclasses call dispatch from handleConnection to attach a
 * pooled handler to a session and report the pool's in-use count through stats.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

public abstract class ProxyServer extends Thread {
	
	static {
		MultiME.classLoaded("ce");
	}

	public static String VERSION = "0.73 (may 2007)";
	private ServerSocketConnection serverSocket = null;

	public boolean enabled = false;

	public ResourcePool pool = null;

	protected boolean stopping = false;

	public TrafficStats stats = null;

	public int port = -1;
	
	/**
	 * stats is used at once, so it must not be null. port is only stored here and is used when run
	 * opens the socket.
	 */
	public ProxyServer(int port, int maxThreads, boolean debug, TrafficStats stats) throws IOException {
		this.stats = stats;
		this.stats.log(" Initializing pools...\n");
		// Initialize the client thread pool
		pool = new ResourcePool(maxThreads);
		// Initialize member
		this.port = port;
	}
	
	/*------------------------------------------------------------------
	// PRIVATE. Opens the server socket. Only called at run()
	------------------------------------------------------------------*/
	private void openSocket(int port) throws IOException {
		stats.log(" Obtaining socket connection (port " + port + ")...\n");
		// allocate sockets
		String URI = "socket://:" + port;
		// The address has an empty host part and only a port, which asks Connector for a server
		// socket on this device.
		serverSocket = (ServerSocketConnection) Connector.open( URI );
	}

	public ProxyServer() {
	}
	
	public void run()
	{

		SocketConnection clientSocket = null;

		// we need to obtain sockets. return on exception here
		try {
			// With the no-argument constructor, port stays -1 and stats stays null.
			openSocket(port);
		}
		catch (IOException e) {
			// get out, no point continuing
			stopping = false;
			e.printStackTrace();
			return;
		}
		// init
		stopping = false;
		stats.log(": Waiting for connections...\n");

		// Loop while we have not been killed.
		while ( !stopping ) {
			try {
				// acceptAndOpen blocks until a client arrives. handleConnection runs on this
				// thread, so a slow handler delays the next accept.
				clientSocket = (SocketConnection) serverSocket.acceptAndOpen();
				handleConnection(clientSocket);
			}
			catch ( InterruptedIOException ex ) {
				// An interrupted accept is only logged, and the loop goes on if stopping is still
				// false.
				stats.log("msg: : " + ex.getMessage() + "\n");
			}
			catch (IOException e) {
				// This includes the failure seen when shutdown closes the socket during a blocked
				// accept; the while test then sees stopping and ends the loop. Any other failure is
				// printed, and the loop goes on.
				if (!stopping)
					e.printStackTrace();
				continue;
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any other exception ends the accept loop; the server socket is then closed
				// below.
				break;
			}
		}
		// Close server socket if still open
		if (serverSocket !=  null)
			this.shutdown();
		// re-init for possible restart
		stopping = false;
	} // ProxyServer.run

	public abstract void handleConnection( SocketConnection clientSocket ) throws IOException;
	
	public final synchronized void shutdown() {
		if (stopping)
			return;
		// The flag is set before closing, so the loop exits instead of retrying the accept, and a
		// second call returns early.
		stopping = true;
		stats.log(": Shutting down...\n");
		if ( serverSocket != null ) {
			try {
				serverSocket.close();
			}
			catch (IOException ste) {
			}
			Thread.yield();
		}
	} // shutdown

	/**
	 * Obtain a handler from the pool, set it up for the session
	 * and start or wake it.
	 * Returns false if no handler was available.
	 **/
	public final boolean dispatch(Connection clientSock, Connection serverSock, PacketFilter packetFilter,
			String hostHeader, RsaCrypto relayState)
	{
		ProxyHandler proxyHandler = null;

		// Try to obtain a proxy handler from the allocated pool.
		try {
			// An interrupt while waiting is treated the same as an empty pool: the method returns
			// false.
			proxyHandler = pool.acquire();
		}
		catch (InterruptedException ire) {
		}
		if (proxyHandler == null) {
			return false;
		}
		/**
		 * Initialize the proxy handler with the client socket
		 * and init thread.
		 **/
		proxyHandler.setup(clientSock, serverSock, this, packetFilter, hostHeader, relayState);

		// update status before launch
		stats.setStatus(pool.getInUseCount());

		// Jolt the thread back to life!
		if (proxyHandler.isAlive()) {
			// notify is called while holding the handler's monitor, as Java requires, to wake a
			// handler thread waiting on itself. setup has already run, so the woken thread sees
			// the new session.
			synchronized (proxyHandler) {
				proxyHandler.notify();
			}
		}
		else { // Fresh start
			proxyHandler.start();
		}
		return true;
	} // ProxyServer.dispatch
	public static void staticSuperCleaningRoutine() {
		// Clears the static version string; staticClinitSuperClone below sets it again.
		VERSION = null;
		
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ce");
		VERSION = "0.73 (may 2007)";
		
	}
} // class (ProxyServer)
