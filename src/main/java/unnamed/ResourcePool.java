/*
 * Keeps a fixed set of ProxyHandler objects and hands them out under the pool's monitor; each
 * handler is given its slot index and this pool through bindTask. freeFlags and freeCount track
 * the free slots. acquire claims a slot, and release(index) returns it and wakes one waiting
 * caller.
 */
package unnamed;

import multime.MultiME;

final public class ResourcePool {

	protected int size, freeCount = 0;

	private int lastIndex = 0;

	/**
	 * The lowest free count recorded after an acquire, which marks the peak number of slots in
	 * use.
	 */
	private int lowestFree;

	private long waitMillis = 10000;

	public ProxyHandler[] items;

	private boolean[] freeFlags;

	static {
		MultiME.classLoaded("co");
	}

	public ResourcePool(int size) {
		initialize(size);
	}

	private synchronized boolean isConsistent() {
		int count = 0;
		for (int i = 0; i < this.size; i++)
			if (freeFlags[i])
				count++;

		if (count == freeCount)
			return true;
		return false;
	}

	/**
	 * Tries the most recently released slot first, then scans from slot 0. If no slot is free it
	 * waits up to waitMillis (10 seconds) or until release notifies, retries once, and returns
	 * null if nothing is free then.
	 */
	public final synchronized ProxyHandler acquire() throws InterruptedException {
		for (int pass = 0; pass < 2; pass++) {
			if (freeFlags[lastIndex]) {
				freeFlags[lastIndex] = false;
				freeCount--;
				updateLowWater();
				return items[lastIndex];
			}
			for (int i = 0; i < size; i++) {
				if (freeFlags[i]) {
					freeFlags[i] = false;
					freeCount--;
					updateLowWater();
					return items[i];
				}
			}
			wait(waitMillis);
		}
		return null;
	}

	public final synchronized void release(int index) {
		if (index == -1)
			return;
		freeFlags[index] = true;
		freeCount++;
		this.lastIndex = index;
		notify();
	}

	private synchronized boolean initialize(int count) {

		this.size = count;
		this.lowestFree = count;
		items = new ProxyHandler[count];
		freeFlags = new boolean[count];

		for (int i = 0; i < this.size; i++) {
			items[i] = new ProxyHandler();
			items[i].bindTask(i, this);
			freeFlags[i] = true;
		}

		freeCount = this.size;
		lastIndex = 0;

		return isConsistent();
	}

	public final int getInUseCount() {
		return size - freeCount;
	}

	private void updateLowWater() {
		if (freeCount <= lowestFree) {
			lowestFree = freeCount;
		}
	}

	// MultiME hook: runs the static initialisation again
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("co");
	}

	public static void staticSuperCleaningRoutine() {}
}
