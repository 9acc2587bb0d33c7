/**
 * Persists four ints as one record of 24 digit characters, 6 per value.
 */
public class RMSStore {

	/**
	 * Load and save both depend on this count, and the record length is 6 * recordCount.
	 */
	private final int recordCount = 4;

	private String storeName;
	private int[] values;

	// Constructor
	public RMSStore(String name) {
		storeName = name;
		// All values are 0 until resetSettings or loadSettings runs.
		values = new int[recordCount];
	}

	// set default values
	public final void resetSettings() {

		values[0] = 1; // sound on
		values[1] = 1; // vibrations on
		values[2] = 1; // progress
		values[3] = 0; // high score

	}

	// sound enabled/disabled
	public final void setSoundOn(boolean b) {
		if (b) {
			values[0] = 1;
		} else {
			values[0] = 0;
		}
	}

	public final boolean isSoundOn() {
		if (values[0] == 1) {
			return true;
		}
		return false;
	}

	public final boolean isVibrationOn() {
		if (values[1] == 1) {
			return true;
		}
		return false;
	}

	// Current mission
	public final void setProgress(int currentMission) {
		values[2] = currentMission;
	}

	public final int getProgress() {
		return values[2];
	}
	
	public final void setHighScore(int highScore) {
		values[3] = highScore;
	}

	public final int getHighScore() {
		return values[3];
	}
	
	public final void deleteStore() {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(storeName);
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
			// do nothing
		} catch (javax.microedition.rms.RecordStoreException e) {
			// do nothing
		} catch (Exception e) {
			// do nothing
		}
	}

	// Load values from rms
	public final int loadSettings() {
		javax.microedition.rms.RecordStore recordStore = null;

		String s = "";
		try {

			recordStore = javax.microedition.rms.RecordStore.openRecordStore(
					storeName, false);

			// Record id 1 is the first record added to a fresh store, which saveSettings
			// guarantees by deleting the store first.
			byte[] b = recordStore.getRecord(1);
			s = new String(b);
			recordStore.closeRecordStore();

			for (int i = 0; i < recordCount; i++) {
				// For example, "000001000001000003000007" gives 1, 1, 3, 7.
				values[i] = Integer.parseInt(s.substring(6 * i, (6 * i + 6)));
			}

		} catch (javax.microedition.rms.RecordStoreNotOpenException e) {
			// Load returns positive codes; a missing store also gives 2, since it is not created
			// here.
			return 1;
		} catch (javax.microedition.rms.RecordStoreException e) {
			closeStore(recordStore);
			return 2;
		}
		return 0;
	}

	// Save values to rms
	// Format: each value is stored as 6 chars
	public final int saveSettings() {

		String s;
		s = "";
		javax.microedition.rms.RecordStore recordStore = null;

		// remember to delete the old store.
		deleteStore();

		// build string, each value padded with leading 0 to 6 chars
		for (int i = 0; i < recordCount; i++) {
			String current = Integer.toString(values[i]);
			// Pads to 6 digits, for example 3 becomes "000003". Values must be 0..999999 to keep
			// the fixed width.
			for (int j = current.length(); j < 6; j++) {
				s += "0";
			}
			s += values[i];
		}

		byte[] b = s.getBytes();

		try {
			recordStore = javax.microedition.rms.RecordStore.openRecordStore(
					storeName, true);

			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(b, 0, b.length);
			} else {
				recordStore.setRecord(1, b, 0, b.length);
			}

			recordStore.closeRecordStore();
		}

		catch (javax.microedition.rms.RecordStoreNotOpenException e) {
			// Save returns negative codes; 0 means success.
			return -1;
		} catch (javax.microedition.rms.RecordStoreException e) {
			closeStore(recordStore);
			return -2;
		}

		return 0;
	}

	// Closes a store left open by a failed read or write
	private static void closeStore(javax.microedition.rms.RecordStore recordStore) {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (javax.microedition.rms.RecordStoreException e) {
			// do nothing
		}
	}

}
