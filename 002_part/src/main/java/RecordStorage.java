import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
    /**
     * Each store keeps one record, id 1: the first save adds it and later saves overwrite it.
     * Returns false if the store fails.
     */
    public static final boolean saveRecord(String recordName, String input)
    {
        try
        {
            byte[] data = input.getBytes();
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            // Relies on the first record added getting id 1.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
		    else store.setRecord(1, data, 0, data.length);
		    store.closeRecordStore();
	    } catch (RecordStoreException e) { System.out.println(e.getMessage()); return false; }
	    return true;
    }

    /**
     * Returns output unchanged if the store does not exist or record 1 cannot be read.
     */
    public static final String loadRecord(String recordName, String output)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            String loaded = new String(store.getRecord(1));
            store.closeRecordStore();
            return loaded;
        } catch (RecordStoreException e) { System.out.println(e.getMessage()); }
        return output;
    }
}
