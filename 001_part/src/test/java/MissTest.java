/*
 * Nine misses in a new game leave three lives. The tenth miss takes one life and sets the miss
 * count back to zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MissTest
{
    @Test
    public void theTenthMissCostsALife() throws Exception
    {
        Game game = new Game();
        game.play("New game");
        for (int i = 0; i < 9; i++)
        {
            game.miss();
        }
        assertEquals(9, game.get("missed"));
        assertEquals(3, game.get("lives"));
        game.miss();
        assertEquals(0, game.get("missed"));
        assertEquals(2, game.get("lives"));
    }
}
