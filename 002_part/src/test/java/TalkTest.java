/*
 * After Continue, a 30 ms tap right sets the hero beside person 24, whose note select opens and
 * who pays 500 once in chapter 1; the hero stays still meanwhile, and an arrow closes the fully
 * shown note without turning him.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class TalkTest
{
    @Test
    public void selectBesideAPersonShowsTheirNoteAndAnyKeyClosesIt() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));
        // person 24 stands just right of the arrival point; in chapter 1 they pay 500, once
        Emulator.key(Duel.RIGHT, 30);
        Thread.sleep(250);
        Duel.key(Duel.SELECT);
        Duel.until("the note", () -> Duel.b("textShowing"), 2000);
        assertEquals("Note 13.", Duel.get("text"));
        assertEquals(500, Duel.i("gMoney"));
        assertEquals(0, Duel.i("heroAction"));
        Duel.until("the whole note", () -> Duel.i("textPos") == Duel.i("textLength"), 2000);
        Duel.key(Duel.LEFT);
        assertFalse(Duel.b("textShowing"));
        assertTrue(Duel.b("heroFacingRight"));

        Duel.key(Duel.SELECT);
        Duel.until("the note again", () -> Duel.b("textShowing"), 2000);
        // A second talk shows the note again but pays nothing more.
        assertEquals(500, Duel.i("gMoney"));
    }
}
