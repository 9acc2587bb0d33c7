import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
    @Test
    public void continueBringsBackTheSavedGame() throws Exception
    {
        Duel.start();
        // the title shows its New game / Continue menu once the stores hold a save
        Duel.continueFrom(Duel.save(2, 57, "12050", 345));
        assertEquals(2, Duel.i("chapter"));
        assertEquals(57, Duel.i("hp"));
        assertArrayEquals(new byte[] {1, 2, 0, 5, 0}, Duel.bytes("items"));
        assertEquals(345, Duel.i("gMoney"));
        assertEquals(16, Duel.i("heroX"));
        assertEquals(72, Duel.i("heroY"));
    }
}
