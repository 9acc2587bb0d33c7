import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import testkit.Emulator;

public class PauseTest
{
    @Test
    public void sevenOrHidingPausesWithResumeRestartSoundAndExit() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));
        Duel.key(Duel.PAUSE);
        assertTrue(Duel.b("paused"));
        Duel.choose(0);
        assertFalse(Duel.b("paused"));

        // another screen over the game (a call, say) pauses it too; the right soft key resumes
        Display display = Display.getDisplay(Duel.midlet);
        display.setCurrent(new Form("call"));
        Duel.until("paused", () -> Duel.b("paused"), 3000);
        display.setCurrent(Duel.canvas);
        Duel.until("the game shown", () -> Emulator.current(Duel.midlet) == Duel.canvas, 3000);
        assertTrue(Duel.b("paused"));
        Duel.key(Duel.SOFT2);
        assertFalse(Duel.b("paused"));

        // sound off and on again, each kept in the "duels" store
        Duel.key(Duel.PAUSE);
        Duel.choose(2);
        assertFalse(Duel.b("sound"));
        assertEquals("1", RecordStorage.loadRecord("duels", ""));
        Duel.key(Duel.SELECT);
        assertTrue(Duel.b("sound"));
        assertEquals("2", RecordStorage.loadRecord("duels", ""));
        Duel.key(Duel.SELECT);
        assertFalse(Duel.b("sound"));

        // restart: the title, the sound still off as stored
        Duel.choose(1);
        Duel.until("the title", () -> Duel.i("winOpen") == 1001, 5000);
        assertEquals(410, Duel.i("nLevel"));
        assertFalse(Duel.b("sound"));

        // exit, from the intro of a new game
        Duel.key(Duel.SELECT);
        Duel.until("the intro", () -> Duel.i("winOpen") == 4000 && Duel.i("fadeIn") == 62, 10000);
        Duel.key(Duel.PAUSE);
        Duel.choose(3);
        Duel.until("the MIDlet ended", Duel::ended, 5000);
    }
}
