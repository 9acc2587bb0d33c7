/*
 * Checks RecordStorage: an unknown store gives the default, and each save returns true, the second
 * overwriting the first, so the store keeps a single record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStorageTest
{
    @Test
    public void oneRecordPerStoreFirstAddedThenOverwrittenDefaultWhenMissing() throws Exception
    {
        Duel.start();
        assertEquals("2", RecordStorage.loadRecord("missing", "2"));
        assertTrue(RecordStorage.saveRecord("test", "1050"));
        assertEquals("1050", RecordStorage.loadRecord("test", ""));
        assertTrue(RecordStorage.saveRecord("test", "7"));
        assertEquals("7", RecordStorage.loadRecord("test", ""));
        RecordStore store = RecordStore.openRecordStore("test", false);
        // Two saves, one record: the second save replaced the first rather than adding to it.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
