import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * handles saving and loading of game from RMS<br>
 * automatically save and load data from record stores
 * 
 */
public class SaveStore {

	/**
	 * save the data into the named RecordStore
	 * 
	 * @param data
	 *            the data to save
	 * @param name
	 *            the name of the record store
	 * @throws RecordStoreException
	 *             RMS exception
	 */
	public static void saveRecord(byte[] data, String name)
			throws RecordStoreException {
		RecordStore rs = null;
		// Each store holds one record with id 1. In a newly created store setRecord(1) throws
		// InvalidRecordIDException, and the catch below adds the record. RMS gives the first added
		// record id 1, so later saves overwrite it.
		try {
			// open the records store with create flag
			// will have no records if it was just created
			rs = RecordStore.openRecordStore(name, true);

			// try to replace data
			rs.setRecord(1, data, 0, data.length);

			rs.closeRecordStore();
		} catch (InvalidRecordIDException e) {
			try {
				// no data found so add new
				rs = RecordStore.openRecordStore(name, true);

				rs.addRecord(data, 0, data.length);

				rs.closeRecordStore();
			} catch (RecordStoreFullException e1) {
				throw new RecordStoreException(
						"RecordStore full trying to save " + name + "\n\n"
								+ e1.toString());
			} catch (RecordStoreNotFoundException e1) {
				throw new RecordStoreException(
						"RecordStore not found trying to save " + name + "\n\n"
								+ e1.toString());
			} catch (RecordStoreNotOpenException e1) {
				throw new RecordStoreException(
						"RecordStore not open trying to save " + name + "\n\n"
								+ e1.toString());
			} finally {
				try {
					// RMS counts opens, so this extra close matches the open left over from the
					// failed setRecord.
					rs.closeRecordStore();
				} catch (Exception e1) {
					// can ignore as this is a 'last resort' attempt to close
					// records
					// store
					e1.printStackTrace();
				}
			}
		} catch (RecordStoreFullException e) {
			// RMS failures other than a missing record are rethrown as RecordStoreException with
			// the store name added.
			throw new RecordStoreException(
					"RecordStore full trying to update " + name + "\n\n"
							+ e.toString());
		} catch (RecordStoreNotFoundException e) {
			throw new RecordStoreException(
					"RecordStore not found trying to update " + name + "\n\n"
							+ e.toString());
		} catch (RecordStoreNotOpenException e) {
			throw new RecordStoreException(
					"RecordStore not open trying to update " + name + "\n\n"
							+ e.toString());
		}
	}

	/**
	 * writeLong stores the value as 8 big-endian bytes, which parseLong reads back.
	 */
	public static void saveLong(long data, String name) throws IOException, RecordStoreException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {

			dos.writeLong(data);
			// save the data
			saveRecord(baos.toByteArray(), name);
		} catch (RecordStoreException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

	}

	/**
	 * Returns null when the store has no records. Opening with create set to true means that
	 * loading a missing name creates an empty store, so exists() returns true for it afterwards.
	 */
	public static byte[] loadRecord(String name) throws RecordStoreException {
		byte[] data = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				// load the data
				data = rs.getRecord(1);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			try {
				// the store is null if opening it failed
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e1) {
				throw e1;
			}
			throw e;
		}

		return data;
	}

	/**
	 * listRecordStores returns null when the MIDlet has no record stores, which counts as not
	 * found.
	 */
	public static boolean exists(String name) {
		String[] records = RecordStore.listRecordStores();
		if (records == null) {
			return false;
		}
		for (int i = 0; i < records.length; i++) {
			if (records[i].equals(name)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * parses a long from byte[]
	 * 
	 * @param data the stored bytes
	 * @return the parsed value, or 0 if no bytes were given
	 * @throws IOException 
	 */
	public static long parseLong(byte[] data) throws IOException {
		// A null array, such as loadRecord's result for an empty store, parses as 0. Fewer than 8
		// bytes makes readLong throw an EOFException.
		long value = 0;
		if (data == null) {
			return 0;
		}

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				data));

		try {
			value = dis.readLong();

			return value;
		} catch (IOException e) {
			throw e;
		}
	}

}
