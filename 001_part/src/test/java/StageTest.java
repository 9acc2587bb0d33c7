/*
 * Forty-eight scoreShot calls of 10 points and one real hit leave stage 1 with the canvas still
 * shown. The fiftieth duck then brings the new-stage alert, stage 2, a fourth life, and delays of
 * 2 and 20. Once the alert is dismissed the canvas returns, and a further hit still scores at
 * stage 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import testkit.Emulator;

public class StageTest
{
    @Test
    public void theFiftiethDuckBringsTheStageAlertALifeAndFasterPlayThenPlayResumes() throws Exception
    {
        Game game = new Game();
        DucksCanvas canvas = game.play("New game");
        for (int i = 0; i < 48; i++)
        {
            canvas.scoreShot(10);
        }
        game.hit();
        Thread.sleep(300);
        assertEquals(1, game.get("stage"));
        assertSame(canvas, Emulator.current(game.midlet));

        game.hit();
        Alert alert = Emulator.waitFor(game.midlet, Alert.class, 5000);
        assertSame(canvas.newStageAlert, alert);
        assertEquals(2, game.get("stage"));
        assertEquals(4, game.get("lives"));
        assertEquals(2, game.get("repaintDelay"));
        assertEquals(20, game.get("delay"));
        // the sky was cleared: a tick before the pause may have brought one new duck in, no further
        // than a few steps past its entry edge
        DucksLocation[] sky = canvas.ducksEngine.getLocations();
        assertTrue(sky.length <= 1);
        for (DucksLocation d : sky)
        {
            int entry = d.direction == 1 ? canvas.moveRight - game.image(d).getWidth() : canvas.moveRight + canvas.width;
            // One tick moves a duck 3 pixels times size + 1, so at most 6; 24 allows four ticks
            // past the entry edge.
            assertTrue(Math.abs(d.x - entry) <= 24);
        }

        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.waitFor(game.midlet, DucksCanvas.class, 5000);
        Game.waitUntil("play resuming", 5000, () -> canvas.ducksEngine.getLocations().length > 0);
        assertTrue(game.hit() > 0);
        assertEquals(2, game.get("stage"));
    }
}
