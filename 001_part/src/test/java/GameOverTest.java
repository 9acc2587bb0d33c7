/*
 * Plays two games to their end and checks the result alert, a main list without Continue and the
 * best score on the High score form. The first game ends after one hit and thirty misses. The
 * second uses scoreShot to push the score close to a million and ends on the next hit. Zeroing
 * highScores and calling loadHighScore shows that the best score was written to the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import testkit.Emulator;

public class GameOverTest
{
    @Test
    public void noLivesOrAMillionPointsEndTheGameAndTheBestScoreIsKept() throws Exception
    {
        Game game = new Game();
        game.play("New game");
        int score = game.hit();
        for (int i = 0; i < 30; i++)
        {
            game.miss();
        }
        String result = endAndReturnToTheList(game);
        assertTrue(result, result.contains("Best result") && result.contains("score is " + score));
        assertEquals(score, shownHighScore(game));

        // a restart reads the best score back from the store
        DucksHunting.highScores[0] = 0;
        game.midlet.loadHighScore();
        assertEquals(score, DucksHunting.highScores[0]);

        game.canvas = game.play("New game");
        // 999990 plus the hit's 10 or 20 points reaches at least 1,000,000, which the test expects
        // to end the game with a message naming a million.
        game.canvas.scoreShot(999990);
        game.hit();
        result = endAndReturnToTheList(game);
        assertTrue(result, result.contains("million"));
        assertTrue(shownHighScore(game) >= 1000000);
    }

    /** Waits for the result alert, dismisses it and checks the list has no Continue. */
    private static String endAndReturnToTheList(Game game) throws InterruptedException
    {
        Alert alert = Emulator.waitFor(game.midlet, Alert.class, 10000);
        assertSame(game.canvas.gameOverAlert, alert);
        Emulator.command(Alert.DISMISS_COMMAND);
        List list = game.list();
        // Four entries, with New game first, show that Continue was taken out once the game ended.
        assertEquals(4, list.size());
        assertEquals("New game", list.getString(0));
        return alert.getString();
    }

    private static int shownHighScore(Game game) throws InterruptedException
    {
        game.pick("High score");
        Form form = Emulator.waitFor(game.midlet, Form.class, 5000);
        String text = ((StringItem) form.get(0)).getText();
        Emulator.command(game.midlet.backCommand);
        game.list();
        // The form reads "Best score: N", so the number after the last space is the score.
        return Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
    }
}
