import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest
{
    @Test
    public void noHpLeftIsGameOverAndAKeyReturnsToTheTitle() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 3, "00000", 0));
        Duel.enterDoor(4063);
        // standing still: the two fighters come and strike
        Duel.until("game over", () -> Duel.b("gameOver"), 30000);
        assertEquals(0, Duel.i("hp"));
        Thread.sleep(1100);
        Duel.key(Duel.SELECT);
        // the title can be drawn before reset clears the flag
        Duel.until("the title, no longer over", () -> Duel.i("winOpen") == 1001 && !Duel.b("gameOver"), 5000);
        assertEquals(410, Duel.i("nLevel"));
    }
}
