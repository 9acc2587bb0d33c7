/*
 * Walks through door 4063 into area 406 and checks the canvas against the raw /data/406 map:
 * width, object places and codes, three tile rows, and the hero placed at the object whose code
 * matches the door; door 4095 then leads to area 409.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class DoorTest
{
    @Test
    public void doorsLeadToOtherAreasWhichLoadFromTheirMaps() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));
        Duel.enterDoor(4063);
        assertEquals(406, Duel.i("nLevel"));

        // the loader: width, objects and the three tile rows of /data/406
        byte[] map = new byte[1024];
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/data/406"));
        int length = in.read(map);
        in.close();
        int w = map[0], count = map[2];
        assertEquals(w * 16, Duel.i("mapWidth"));
        assertEquals(count, Duel.i("nTable"));
        char[] x = (char[]) Duel.get("tX"), y = (char[]) Duel.get("tY"), code = (char[]) Duel.get("tCode");
        int arrival = -1;
        for (int n = 0; n < count; n++)
        {
            // Tiles are 16 px and counted from 1, so tile 2 gives 16.
            assertEquals(map[3 + n * 4] * 16 - 16, x[n]);
            // Y adds 24 more: tile 4 gives 4*16-16+24 = 72.
            assertEquals(map[4 + n * 4] * 16 - 16 + 24, y[n]);
            // Codes take two bytes, low first; masking the low byte makes 0xDF read 223, not -33,
            // so 0xDF and 0x0F give 4063.
            assertEquals(map[5 + n * 4] & 0xff | map[6 + n * 4] << 8, code[n]);
            if (code[n] == 4063) arrival = n;
        }
        byte[][] rows = (byte[][]) Duel.get("mapData");
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < w; c++) assertEquals(map[3 + count * 4 + r * w + c], rows[r][c]);
        assertEquals(3 + count * 4 + 3 * w, length);
        // the hero stands where the door's code arrives
        assertEquals(x[arrival], Duel.i("heroX"));
        assertEquals(y[arrival], Duel.i("heroY"));

        Duel.enterDoor(4095);
        assertEquals(409, Duel.i("nLevel"));
        assertEquals(16, Duel.i("heroX"));
    }
}
