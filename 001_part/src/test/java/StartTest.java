/*
 * Starts the DucksHunting MIDlet and follows its opening screens: once the splash canvas shows,
 * the loading form's first item must be the gauge, filled to its maximum, and the next List must
 * hold the four main menu entries in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

import testkit.Emulator;

public class StartTest
{
    @Test
    public void loadsWithItsGaugeThenShowsTheSplashThenTheMainList() throws Exception
    {
        DucksHunting midlet = Game.start();
        Emulator.waitFor(midlet, DucksHunting.SplashCanvas.class, 20000);
        assertSame(midlet.gauge, midlet.loadingForm.get(0));
        assertEquals(midlet.gauge.getMaxValue(), midlet.gauge.getValue());

        List list = Emulator.waitFor(midlet, List.class, 10000);
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) entries[i] = list.getString(i);
        assertArrayEquals(new String[] {"New game", "High score", "Sound: on", "Exit"}, entries);
    }
}
