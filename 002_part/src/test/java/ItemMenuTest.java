/*
 * Continues with 50 hp and two items, opens the item menu with the left soft key and uses slots 0
 * and 1, then selects an empty slot, and checks that the soft key closes the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemMenuTest
{
    @Test
    public void leftSoftKeyOpensTheItemsToUseOne() throws Exception
    {
        Duel.start();
        // slot 0: item 1 (+10 hp), slot 1: item 5 (+8 fp)
        Duel.continueFrom(Duel.save(1, 50, "15000", 0));
        Duel.key(Duel.SOFT1);
        assertTrue(Duel.b("itemMenu"));
        Duel.until("slot 0", () -> { if (Duel.i("nMenu") != 0) Duel.key(Duel.LEFT); return Duel.i("nMenu") == 0; }, 3000);
        Duel.key(Duel.SELECT);
        // 50 hp plus item 1's 10 gives 60.
        assertEquals(60, Duel.i("hp"));
        Duel.key(Duel.RIGHT);
        Duel.key(Duel.SELECT);
        assertEquals(8, Duel.i("fp"));
        Duel.key(Duel.RIGHT);
        Duel.key(Duel.SELECT);
        assertEquals(60, Duel.i("hp"));
        assertEquals(8, Duel.i("fp"));
        // Each used item leaves its slot at 0, so all five slots end empty.
        assertArrayEquals(new byte[5], Duel.bytes("items"));
        Duel.key(Duel.SOFT1);
        assertFalse(Duel.b("itemMenu"));
    }
}
