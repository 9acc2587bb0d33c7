/*
 * Continues a chapter-1 save in the town and drives the hero with the arrows: a held right walks
 * with heroDx 2, a release stops him, a tap then a held press runs at 3, a left tap stops him
 * facing left, and up then down steps 10 px and back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class WalkTest
{
    @Test
    public void arrowsWalkAndTwoQuickPressesRun() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));

        int x = Duel.i("heroX");
        Emulator.press(Duel.RIGHT);
        Duel.until("a walk to the right", () -> Duel.i("heroX") >= x + 20, 3000);
        assertEquals(1, Duel.i("heroAction"));
        assertEquals(2, Duel.i("heroDx"));
        assertTrue(Duel.b("heroFacingRight"));
        Emulator.release(Duel.RIGHT);
        Duel.until("a stop", () -> Duel.i("heroDx") == 0 && Duel.i("heroAction") == 0, 2000);

        // A 300 ms gap, so this tap and the earlier walk do not count as two quick presses.
        Thread.sleep(300);
        // A tap and then a press at once: two presses within 200 ms start a run.
        Emulator.key(Duel.RIGHT, 30);
        Emulator.press(Duel.RIGHT);
        Duel.until("a run", () -> Duel.i("heroAction") == 11 && Duel.i("heroDx") == 3, 2000);
        Emulator.release(Duel.RIGHT);

        Thread.sleep(300);
        Duel.key(Duel.LEFT);
        Duel.until("a stop facing left", () -> Duel.i("heroDx") == 0 && !Duel.b("heroFacingRight"), 2000);

        int y = Duel.i("heroY");
        Duel.hold(Duel.UP, "a step up", () -> Duel.i("heroY") <= y - 10, 2000);
        Duel.hold(Duel.DOWN, "a step down", () -> Duel.i("heroY") >= y, 2000);
        assertFalse(Duel.b("paused"));
    }
}
