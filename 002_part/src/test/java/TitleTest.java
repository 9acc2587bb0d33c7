/*
 * One start serves three ordered tests on the title, in area 410 with no save: its demo walks the
 * hero in and then back, star adds money without leaving the title, and the right soft key exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title, one MIDlet start for its three jobs, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Duel.start();
    }

    @Test
    public void a_walksItsDemoAndHasNoMenuWithoutASave() throws Exception
    {
        assertEquals(410, Duel.i("nLevel"));
        assertFalse(Duel.b("hasSave"));
        int x = Duel.i("heroX");
        Duel.until("the hero walking in", () -> Duel.i("heroX") > x + 30, 5000);
        Duel.until("the hero running back", () -> Duel.i("sceneStep") == 3, 10000);
    }

    @Test
    public void b_starAddsMoney() throws Exception
    {
        int money = Duel.i("gMoney");
        Duel.key(Duel.STAR);
        Duel.key(Duel.STAR);
        // Two presses for 20 more: 10 each.
        Duel.until("20 more", () -> Duel.i("gMoney") == money + 20, 2000);
        assertEquals(1001, Duel.i("winOpen"));
    }

    @Test
    public void c_rightSoftKeyExitsWithoutASave() throws Exception
    {
        // Relies on a_ having found no save and on the title still being open after b_.
        Duel.key(Duel.SOFT2);
        Duel.until("the MIDlet ended", Duel::ended, 5000);
    }
}
