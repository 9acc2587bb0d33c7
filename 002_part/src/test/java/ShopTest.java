/*
 * Two ordered tests share one start with chapter 1, 80 hp and 50 money: the first buys, is
 * refused, saves and leaves the shop behind door 4200; the second changes hp and then continues,
 * showing that the save, not the live state, is restored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop behind the town's first door; in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 80, "00000", 50));
    }

    @Test
    public void a_buysWhatTheMoneyPaysForSavesAndLeaves() throws Exception
    {
        Duel.enterDoor(4200);
        assertEquals(2000, Duel.i("winOpen"));
        assertEquals(0, Duel.i("shopCursor"));
        Duel.key(Duel.SELECT);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Duel.bytes("items"));
        // Entry 0 cost 50 - 30 = 20 and put item 1 in slot 0.
        assertEquals(30, Duel.i("gMoney"));

        // entry 3 costs 100: refused
        for (int n = 0; n < 3; n++) Duel.key(Duel.DOWN);
        Duel.key(Duel.SELECT);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Duel.bytes("items"));
        assertEquals(30, Duel.i("gMoney"));

        // Three more steps from entry 3 reach entry 6, which saves.
        for (int n = 0; n < 3; n++) Duel.key(Duel.DOWN);
        Duel.key(Duel.SELECT);
        assertEquals(Duel.save(1, 80, "10000", 30), RecordStorage.loadRecord("duelsave.dat", ""));
        assertEquals("1", RecordStorage.loadRecord("duelCheck", ""));

        // Entry 7 leaves for the town.
        Duel.key(Duel.DOWN);
        Duel.key(Duel.SELECT);
        Duel.until("the town", () -> Duel.playing() && Duel.i("nLevel") == 409, 5000);
    }

    @Test
    public void b_continueRestoresWhatWasSaved() throws Exception
    {
        Duel.key(Duel.SOFT1);
        Duel.until("slot 0", () -> { if (Duel.i("nMenu") != 0) Duel.key(Duel.LEFT); return Duel.i("nMenu") == 0; }, 3000);
        Duel.key(Duel.SELECT);
        Duel.key(Duel.SOFT1);
        // Item 1 adds 10, so 80 becomes 90, which was not saved.
        assertEquals(90, Duel.i("hp"));

        Duel.restartAndContinue();
        assertEquals(1, Duel.i("chapter"));
        // Back to 80, as saved.
        assertEquals(80, Duel.i("hp"));
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Duel.bytes("items"));
        assertEquals(30, Duel.i("gMoney"));
    }
}
