/*
 * Checks two ways of pausing: the left soft key, and showing another screen, after which the main
 * list comes back. In each case the ducks stop moving. Continue then brings back the same canvas
 * with its score and catch count kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void aSoftKeyOrHidingTheCanvasPausesAndContinueResumesTheSameGame() throws Exception
    {
        Game game = new Game();
        DucksCanvas canvas = game.play("New game");
        int score = game.hit();

        List list = game.pause();
        assertEquals("Continue", list.getString(0));
        assertFrozen(canvas);
        assertSame(canvas, game.play("Continue"));
        assertSame(canvas, game.midlet.currentDisplayable);
        assertEquals(score, game.get("score"));
        game.hit();

        // Another screen hides the canvas, and the test expects that alone to bring back the main
        // list.
        Display.getDisplay(game.midlet).setCurrent(new Form("elsewhere"));
        Game.waitUntil("the main list", 5000, () -> Display.getDisplay(game.midlet).getCurrent() == game.midlet.mainList);
        assertFrozen(canvas);
        game.play("Continue");
        Game.waitUntil("play resuming", 5000, () -> canvas.ducksEngine.getLocations().length > 0);
        // There was one hit before each pause, so two ducks are caught in all.
        assertEquals(2, game.get("numDucksCaught"));
    }

    /** No duck moves while the game is paused. */
    private static void assertFrozen(DucksCanvas canvas) throws InterruptedException
    {
        // The first sleep lets a tick already under way finish before positions are taken; over
        // the second sleep nothing may change.
        Thread.sleep(200);
        String before = positions(canvas);
        Thread.sleep(400);
        assertEquals(before, positions(canvas));
    }

    private static String positions(DucksCanvas canvas)
    {
        StringBuilder s = new StringBuilder();
        for (DucksLocation d : canvas.ducksEngine.getLocations()) s.append(d.x).append(',').append(d.y).append(' ');
        return s.toString();
    }
}
