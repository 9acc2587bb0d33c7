/*
 * Stores one string per named RMS record store, always in record 1. saveRecord creates the store
 * if needed and adds or overwrites that record; loadRecord returns it, or the caller's fallback
 * when reading fails.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
    public static final boolean saveRecord(String recordName, String input)
    {
        RecordStore store = null;
        try
        {
            // Encoded with the platform default charset, which loadRecord uses again when it
            // decodes.
            byte[] data = input.getBytes();
            store = RecordStore.openRecordStore(recordName, true);
            // A new store gets its first record, ID 1, from addRecord; afterwards record 1 is
            // overwritten, so only one value is kept.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
		    else store.setRecord(1, data, 0, data.length);
		    store.closeRecordStore();
	    } catch (RecordStoreException e) { System.out.println(e.getMessage()); close(store); return false; }
	    return true;
    }

    public static final String loadRecord(String recordName, String output)
    {
        RecordStore store = null;
        try
        {
            // With false, a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, so output is returned instead.
            store = RecordStore.openRecordStore(recordName, false);
            String loaded = new String(store.getRecord(1));
            store.closeRecordStore();
            return loaded;
        } catch (RecordStoreException e) { System.out.println(e.getMessage()); close(store); }
        return output;
    }

    /** Closes a store that a failed read or write left open. */
    private static void close(RecordStore store)
    {
        try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { }
    }
}
