/*
 * One hit scores its points, starts an explosion on one of the two layers and leaves a fallen duck
 * that the dog runs for and carries off. Nine more hits make ten in a row, which earns the bonus
 * of 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootTest
{
    @Test
    public void aHitScoresExplodesFallsAndIsFetchedAndTenInARowEarnTheBonus() throws Exception
    {
        Game game = new Game();
        DucksCanvas canvas = game.play("New game");

        int points = game.hit();
        assertEquals(points, game.get("score"));
        boolean exploding = false;
        for (int i = 0; i < 10; i++)
        {
            exploding |= canvas.explosionEngine.isExplosionBehind(i) || canvas.explosionEngine.isExplosionInFront(i);
        }
        assertTrue(exploding);
        Game.waitUntil("the dog running", 5000, () -> canvas.dogEngine.isRunning());
        // The dog sets each row it passes to -1, so an empty array after its run means the duck
        // was fetched.
        Game.waitUntil("the dog gone with the duck", 10000, () -> !canvas.dogEngine.isRunning() && fallen(canvas) == 0);

        int expected = points;
        for (int i = 2; i <= 10; i++)
        {
            expected += game.hit();
        }
        assertEquals(expected + 10, game.get("score"));
    }

    private static int fallen(DucksCanvas canvas)
    {
        int n = 0;
        for (int[] row : canvas.dogEngine.fallenDucksArray)
        {
            if (row[0] > -1) n++;
        }
        return n;
    }
}
