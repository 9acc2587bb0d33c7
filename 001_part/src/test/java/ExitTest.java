/*
 * Starts a game, pauses it with the soft key and picks Exit, then expects the MIDlet to end and
 * the canvas's goOn flag to be false.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidletAndStopsItsGame() throws Exception
    {
        Game game = new Game();
        game.play("New game");
        game.pause();
        game.pick("Exit");
        Game.waitUntil("the MIDlet ending", 10000, () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertFalse((Boolean) Game.field(DucksCanvas.class, game.canvas, "goOn"));
    }
}
