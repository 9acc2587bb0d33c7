import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import testkit.Emulator;

public class DeathTest
{
    @Test
    public void aShotCostsALifeAndRetriesAndWithNoLivesGameOverKeepsTheHighScore() throws Exception
    {
        ElevatorAction midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        Emulator.waitFor(midlet, LogoScreen.class, 20000);
        Play.newGame(midlet);

        // Down to row 1, where the enemies walk, and out of the cab; standing, not crouching.
        Emulator.press(-2);
        Play.waitUntil("the cab going down", 10000, () -> Play.cabY() >= 15);
        Emulator.release(-2);
        Play.waitUntil("the cab at row 1", 3000, () -> Play.cabY() == 27);
        Emulator.press(-3);
        Play.waitUntil("the walk", 3000, () -> Play.get("playerX") <= 44);
        Emulator.release(-3);
        Play.waitUntil("a shot", 120000, () -> CanGame.playerState == 6);
        // the life is taken after the retry screen is set
        Play.waitUntil("the retry screen, a life less", 10000, () -> CanGame.state == 4 && Play.get("lives") == 2);
        assertEquals(0, Play.get("endState"));
        // Back at the checkpoint row 0, first column, with the same documents.
        Play.waitUntil("play again", 10000, () -> CanGame.state == 2);
        assertEquals(15, Play.get("playerX"));
        assertEquals(29, Play.get("playerY"));
        assertEquals(4, Play.get("documentsLeft"));

        // A document for the score, then the lives run out.
        Emulator.press(-4);
        Play.waitUntil("the walk", 3000, () -> Play.get("playerX") >= 28);
        Emulator.release(-4);
        Emulator.key(-1, 250);
        Play.waitUntil("the document", 10000, () -> CanGame.playerState == 2 && Play.get("score") == 500);
        long end = System.currentTimeMillis() + 150000;
        // the game over is marked after the last life is taken
        while (CanGame.state != 4 || Play.get("lives") > 0 || Play.get("endState") != 1)
        {
            // Into the shaft while the cab is two rows down: a fall.
            if (CanGame.state == 2 && CanGame.playerState == 2 && Play.get("playerY") == 29 && Play.cabY() >= 59)
            {
                Emulator.press(-4);
                Play.waitUntil("the fall", 5000, () -> CanGame.playerState != 2);
                Emulator.release(-4);
            }
            assertTrue("no game over", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals(500, midlet.getHighScore());

        Emulator.key(53, 100);
        LogoScreen logo = Emulator.waitFor(midlet, LogoScreen.class, 5000);
        assertEquals(ElevatorAction.modeNormal, Play.field(logo, "state"));
        logo.paint(Image.createImage(176, 176).getGraphics());
        assertEquals("High-score 500", Play.field(logo, "scoreText"));
    }
}
