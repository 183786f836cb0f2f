/*
 * Base class that holds running byte totals and a status value for the proxy, and pushes totals to
 * a StatsDisplay when the status changes. Subclasses supply only log. The counters have no
 * locking; only setStatus is synchronized.
 */
package unnamed;

import multime.MultiME;

/**
 * TrafficStats - Abstract traffic statistics and logging for the proxy.
 */

public abstract class TrafficStats
{
	static {
		MultiME.classLoaded("cd");
	}

	/*------------
	    Api
	------------*/
	// Implemented in subclasses
	public abstract void log(String msg);

	/*------------
	    Data
	------------*/
	private long bytesRead = 0;
	/**
	 * The totals are long because they only grow for the life of the object, while each add call
	 * passes an int increment.
	 */
	private long bytesWritten = 0;
	private long bytesReceived = 0;
	private long bytesSent = 0;

	/**
	 * ProxyServer.dispatch stores the pool's in-use count here.
	 */
	private int status = 0;

	// Handler for showing byte counts
	StatsDisplay listener = null;

	/**
	 * Empty constructor
	 **/
	public TrafficStats() {
	}

	/*------------------------------------------------------------------
	    Return the total bytes read
	------------------------------------------------------------------*/
	final public long getBytesRead() {
		return bytesRead;
	}

	/*------------------------------------------------------------------
	    Return the total bytes written
	------------------------------------------------------------------*/
	final public long getBytesWritten() {
		return bytesWritten;
	}

	/*------------------------------------------------------------------
	    Return the total bytes received from the relay
	------------------------------------------------------------------*/
	final public long getBytesReceived() {
		return bytesReceived;
	}

	final public long getBytesSent() {
		return bytesSent;
	}

	/**
	 * Add the byte value to the total quantity read.
	 * @param value Increment read total
	 **/
	final public void addBytesRead(int value) {
		bytesRead += value;
	}

	/**
	 * Add the byte value to the total quantity written.
	 * @param value Increment write total
	 **/
	final public void addBytesWritten(int value) {
		// No check is made on the sign, so a negative value lowers the total.
		bytesWritten += value;
	}

	/**
	 * Add the byte value to the total quantity sent to the relay.
	 * @param value Increment sent total
	 **/
	final public void addBytesSent(int value) {
		bytesSent += value;
	}

	/**
	 * Add the byte value to the total quantity received from the relay.
	 * @param value Increment received total
	 **/
	final public void addBytesReceived(int value) {
		bytesReceived += value;
	}

	/**
	 * Return the currently set status value.
	 **/
	final public int getStatus() {
		// While setStatus is notifying the listener, this still returns the previous value.
		return status;
	}

	/**
	 * Set the status value and report the byte totals to the listener, if any.
	 * @param value new state
	 **/
	final public synchronized void setStatus(int value) {
		// Shoot off a message to listener at change of value
		if (listener !=  null)
			listener.showStats(this.getBytesReceived()+this.getBytesSent(), this.getBytesWritten()+this.getBytesRead(), value);
		// ACTUALLY SET IT
		status = value;
	}

	/**
	 * set the 'current' listener for status values.
	 * Overwrites existing reference
	 **/
	final public void setListener(StatsDisplay newListener) {
		// A single listener is kept; passing null turns notification off.
		this.listener = newListener;
	}

	public static void staticSuperCleaningRoutine() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cd");
	}
} // TrafficStats
