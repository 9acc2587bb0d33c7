/*
 * Checks that a duck's x changes as it flies and that the crosshair follows the arrow keys and
 * stops when they are released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class PlayTest
{
    @Test
    public void ducksFlyAndTheCrosshairMovesWithTheArrowsAndStopsOnRelease() throws Exception
    {
        Game game = new Game();
        DucksCanvas canvas = game.play("New game");
        Game.waitUntil("a duck", 10000, () -> canvas.ducksEngine.getLocations().length > 0);
        DucksLocation duck = canvas.ducksEngine.getLocations()[0];
        int x = duck.x;
        Game.waitUntil("the duck flying", 5000, () -> duck.x != x);

        int catchX = canvas.catchX;
        Emulator.press(DucksCanvas.KEY_RIGHT_ARROW);
        Game.waitUntil("the crosshair moving right", 5000, () -> canvas.catchX > catchX + 10);
        Emulator.release(DucksCanvas.KEY_RIGHT_ARROW);
        // The first sleep lets any movement already under way settle. catchX must then stay put
        // for 300 ms, which shows the release stopped it.
        Thread.sleep(200);
        int stopped = canvas.catchX;
        Thread.sleep(300);
        assertEquals(stopped, canvas.catchX);

        int catchY = canvas.catchY;
        Emulator.key(DucksCanvas.KEY_UP_ARROW, 200);
        Thread.sleep(200);
        assertTrue(canvas.catchY < catchY);
        // Moving up alone must leave catchX where the right arrow left it.
        assertEquals(stopped, canvas.catchX);
    }
}
