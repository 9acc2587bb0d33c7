/*
 * On the town field after Continue, the right soft key must end the MIDlet.
 */
import org.junit.Test;

public class ExitTest
{
    @Test
    public void rightSoftKeyOnTheFieldExits() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));
        Duel.key(Duel.SOFT2);
        Duel.until("the MIDlet ended", Duel::ended, 5000);
    }
}
