/*
 * Works on one paused game shared by every test, calling scoreShot, DucksEngine.check, scoreBytes
 * and loadHighScore directly rather than through keys.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked on a paused game so that nothing moves meanwhile. */
public class RulesTest
{
    private static Game game;
    private static DucksCanvas canvas;

    @BeforeClass
    public static void startAndPause() throws Exception
    {
        game = new Game();
        canvas = game.play("New game");
        game.pause();
        Thread.sleep(300);
    }

    @Test
    public void streaksOfTenToNinetyHitsAddTenToNinetyAndAHundredAddsAThousandAndRestarts()
    {
        // A zero-point shot counts as a miss here, so the streak starts from none whatever earlier
        // tests left.
        canvas.scoreShot(0);
        int score = game.get("score");
        for (int i = 0; i < 9; i++) canvas.scoreShot(1);
        canvas.scoreShot(0);
        canvas.scoreShot(1);
        // Nine one-point hits, a miss and one more hit add only their ten points, so a streak cut
        // at nine earns no bonus.
        assertEquals(score + 10, game.get("score"));

        canvas.scoreShot(0);
        score = game.get("score");
        for (int i = 0; i < 100; i++) canvas.scoreShot(1);
        // A hundred hits add 100 points, plus 10+20+…+90 = 450 for the streaks of ten to ninety,
        // plus 1000 for the hundredth.
        assertEquals(score + 100 + 450 + 1000, game.get("score"));
        for (int i = 0; i < 10; i++) canvas.scoreShot(1);
        // Ten more hits add their 10 points and another bonus of 10, which shows the streak
        // started over after the hundredth.
        assertEquals(score + 110 + 450 + 1000 + 10, game.get("score"));
    }

    @Test
    public void aShotHitsTheDuckItsSquareOverlapsAndMissesOnceOtherwise()
    {
        // After init, nextDuck is 0, so a single tick brings in exactly one duck. The explosion
        // and dog state are cleared so that this hit lands at index 0.
        canvas.ducksEngine.init();
        canvas.ducksEngine.tick();
        canvas.explosionEngine.init();
        canvas.dogEngine.init();
        DucksLocation d = canvas.ducksEngine.getLocations()[0];
        Image img = game.image(d);
        int w = img.getWidth();
        int h = img.getHeight();
        int missed = game.get("missed");
        int lives = game.get("lives");
        int score = game.get("score");
        int caught = game.get("numDucksCaught");

        // Each square only touches the duck: to its right, to its left at its last row, and below
        // it. check compares strictly, so touching is no overlap and each shot is a miss.
        canvas.ducksEngine.check(d.x + w, d.y, canvas.diam);
        canvas.ducksEngine.check(d.x - canvas.diam, d.y + h - 1, canvas.diam);
        canvas.ducksEngine.check(d.x, d.y + h, canvas.diam);
        // A tenth miss could become a lost life and reset missed, so each lost life counts as ten
        // misses.
        assertEquals(missed + 3, game.get("missed") + 10 * (lives - game.get("lives")));
        assertEquals(1, canvas.ducksEngine.getLocations().length);
        assertEquals(score, game.get("score"));

        // This square overlaps the duck by one pixel at its top-right corner: d.x + w - 1 < d.x +
        // w, and d.y < d.y - diam + 1 + diam.
        canvas.ducksEngine.check(d.x + w - 1, d.y - canvas.diam + 1, canvas.diam);
        assertEquals(caught + 1, game.get("numDucksCaught"));
        assertEquals(score + (d.size == 0 ? 20 : 10), game.get("score"));
        assertEquals(0, canvas.ducksEngine.getLocations().length);
        assertEquals(d.size == 0, canvas.explosionEngine.isExplosionBehind(0));
        assertEquals(d.size == 1, canvas.explosionEngine.isExplosionInFront(0));
        assertEquals(d.x, canvas.explosionEngine.getX(0));
        assertEquals(d.y, canvas.explosionEngine.getY(0));
        int[] fallen = canvas.dogEngine.fallenDucksArray[0];
        int maxX = canvas.width - canvas.largeDucks[d.direction][4].getWidth();
        // Matches fall's clamp into the play area, with moveRight taken as 0.
        assertEquals(Math.max(0, Math.min(d.x, maxX)), fallen[0]);
        assertEquals(d.direction, fallen[1]);
    }

    @Test
    public void loadHighScoreReadsWhatScoreBytesWrites() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("highScores", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(3, store.getRecordSize(1));
        store.closeRecordStore();
        // Zero; one byte; 65538, which sets the top and low bytes with a zero between; a million;
        // and 16,777,215, the most that 3 bytes hold.
        for (int score : new int[] {0, 255, 65538, 1000000, 16777215})
        {
            store = RecordStore.openRecordStore("highScores", false);
            store.setRecord(1, DucksHunting.scoreBytes(score), 0, 3);
            store.closeRecordStore();
            game.midlet.loadHighScore();
            assertEquals(score, DucksHunting.highScores[0]);
        }
    }
}
