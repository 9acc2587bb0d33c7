/*
 * From the title with no save, select starts the intro in area 413, where each line waits for
 * select before the scene steps on; once it is played, chapter 0 starts in that area with 100 hp,
 * 100 money, one item and three foes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void newGamePlaysTheIntroThenTheFirstChapter() throws Exception
    {
        Duel.start();
        Duel.key(Duel.SELECT);
        Duel.until("the intro", () -> Duel.i("winOpen") == 4000 && Duel.i("sceneId") == 1 && Duel.i("fadeOut") == 0, 5000);
        assertEquals(413, Duel.i("nLevel"));

        // a line waits for select, then the scene goes on
        Duel.until("the first line", () -> Duel.b("textShowing"), 15000);
        int step = Duel.i("sceneStep");
        // A second's wait shows the line does not close by itself.
        Thread.sleep(1000);
        assertTrue(Duel.b("textShowing"));
        Duel.until("the line closed", () -> { Duel.key(Duel.SELECT); return !Duel.b("textShowing"); }, 3000);
        Duel.until("the next step", () -> Duel.i("sceneStep") != step, 3000);

        Duel.playScene();
        assertEquals(413, Duel.i("nLevel"));
        assertEquals(0, Duel.i("chapter"));
        assertEquals(100, Duel.i("hp"));
        assertEquals(100, Duel.i("gMoney"));
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, Duel.bytes("items"));
        // at the arrival point 4131, (2, 4) in tiles; two fighters and the chapter's boss
        assertEquals(16, Duel.i("heroX"));
        assertEquals(72, Duel.i("heroY"));
        assertEquals(3, Duel.i("enemiesLeft"));
        assertTrue(Duel.b("bossStage"));
    }
}
