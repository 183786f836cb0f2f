/*
 * Stand-in for the MultiME container, which runs several MIDlets in one VM. This build runs one
 * MIDlet, so classLoaded keeps nothing and openRecordStore opens the MIDP record store by name.
 */
package multime;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MultiME {

	public static void classLoaded(String id) {
	}

	public static RecordStore openRecordStore(String name, boolean create, String id)
			throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}
}
