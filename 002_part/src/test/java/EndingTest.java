/*
 * Continues a chapter-8 save, walks through door 4191 and fights until the last boss's scene
 * starts, then steps through its lines to step 17, where characters 1 and 8 must walk, and on to
 * scene 11 with its credits, where only the right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest
{
    @Test
    public void beatingTheLastBossShowsTheEndingThenCreditsUntilTheRightSoftKey() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(8, 100, "44440", 0));
        Duel.enterDoor(4191);
        Duel.until("the last boss beaten", () -> { Duel.fightOrHeal(); return Duel.i("winOpen") == 4000; }, 120000);
        assertEquals(10, Duel.i("sceneId"));
        assertTrue(Duel.b("gameClear"));

        // at step 17 characters 1 and 8 walk off with the hero
        Duel.until("step 17", () ->
        {
            if (Duel.b("textShowing")) Duel.key(Duel.SELECT);
            return Duel.i("sceneStep") == 17 && !Duel.b("textShowing");
        }, 60000);
        Duel.until("1 and 8 walking", () -> Duel.ints("gState")[1] == 1 && Duel.ints("gState")[8] == 1, 2000);

        Duel.until("the ending and its credits", () ->
        {
            if (Duel.b("textShowing") && Duel.i("fadeOut") == 0) Duel.key(Duel.SELECT);
            return Duel.i("sceneId") == 11 && Duel.b("exitOnly") && Duel.i("creditIndex") >= 0;
        }, 60000);
        assertEquals(412, Duel.i("nLevel"));
        // With exitOnly set, select must leave the MIDlet running; the right soft key alone ends
        // it.
        Duel.key(Duel.SELECT);
        assertFalse(Duel.ended());
        Duel.key(Duel.SOFT2);
        Duel.until("the MIDlet ended", Duel::ended, 5000);
    }
}
