/*
 * Continues a chapter-6 save in the town, where the chapter's boss is the one enemy left, fights
 * and heals until the scene window opens, then plays the scene and checks that chapter 7 begins
 * back in area 409 with no enemies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest
{
    @Test
    public void beatingTheBossPlaysItsSceneAndTheNextChapter() throws Exception
    {
        Duel.start();
        // chapter 6: its boss waits in the town; four +50 hp items at hand
        Duel.continueFrom(Duel.save(6, 100, "44440", 0));
        assertTrue(Duel.b("bossStage"));
        assertEquals(1, Duel.i("enemiesLeft"));
        Duel.until("the boss beaten", () ->
        {
            Duel.fightOrHeal();
            return Duel.i("winOpen") == 4000;
        }, 120000);
        assertEquals(8, Duel.i("sceneId"));
        Duel.playScene();
        assertEquals(7, Duel.i("chapter"));
        assertEquals(409, Duel.i("nLevel"));
        assertEquals(0, Duel.i("enemiesLeft"));
    }
}
