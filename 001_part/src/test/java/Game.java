import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import testkit.Emulator;

/** DucksHunting started headless to its main list, played through its list and keys. */
class Game
{
    static final int FIRE = -5;
    static final int SOFTKEY1 = -6;

    final DucksHunting midlet;
    DucksCanvas canvas;

    Game() throws Exception
    {
        midlet = start();
        list();
        canvas = midlet.ducksCanvas;
    }

    /**
     * Starts the MIDlet and waits until its LoadingThread has its Display: Display.getDisplay is
     * not thread-safe, and a test thread calling it first would get a Display of its own.
     */
    static DucksHunting start() throws InterruptedException
    {
        DucksHunting midlet = (DucksHunting) Emulator.start("DucksHunting");
        waitUntil("the display", 20000, () -> midlet.display != null);
        return midlet;
    }

    List list() throws InterruptedException
    {
        return Emulator.waitFor(midlet, List.class, 20000);
    }

    /** Picks the main list's entry with this text, as a user selecting it. */
    void pick(String entry) throws InterruptedException
    {
        List list = list();
        for (int i = 0; i < list.size(); i++)
        {
            if (list.getString(i).equals(entry))
            {
                list.setSelectedIndex(i, true);
                Emulator.command(List.SELECT_COMMAND);
                return;
            }
        }
        fail("no entry " + entry);
    }

    DucksCanvas play(String entry) throws InterruptedException
    {
        pick(entry);
        return Emulator.waitFor(midlet, DucksCanvas.class, 10000);
    }

    /** Pauses with the left soft key and returns the main list. */
    List pause() throws InterruptedException
    {
        Emulator.key(SOFTKEY1, 20);
        return Emulator.waitFor(midlet, List.class, 10000);
    }

    /** A private counter of the canvas (score, lives, stage, missed, ...). */
    int get(String name)
    {
        return (Integer) field(DucksCanvas.class, canvas, name);
    }

    static Object field(Class<?> type, Object owner, String name)
    {
        try
        {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    Image image(DucksLocation d)
    {
        return (d.size == 0 ? canvas.smallDucks : canvas.largeDucks)[d.direction][d.frame];
    }

    /** Puts the crosshair on a duck well inside the sky, as a player aims, and returns it. */
    DucksLocation aim() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            for (DucksLocation d : canvas.ducksEngine.getLocations())
            {
                if (d.x > 20 && d.x < 130 && d.y > 10 && d.y < 130)
                {
                    canvas.catchX = d.x + image(d).getWidth() / 2 - canvas.diam / 2;
                    canvas.catchY = d.y + image(d).getHeight() / 2 - canvas.diam / 2;
                    return d;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no duck to aim at");
    }

    /** Aims at a duck, shoots it and waits for the hit; returns the points it is worth. */
    int hit() throws InterruptedException
    {
        int caught = get("numDucksCaught");
        DucksLocation d = aim();
        Emulator.key(FIRE, 10);
        waitUntil("the hit", 5000, () -> get("numDucksCaught") == caught + 1);
        scored();
        return d.size == 0 ? 20 : 10;
    }

    /** Puts the crosshair where no duck is near, shoots and waits for the miss. */
    void miss() throws InterruptedException
    {
        int missed = get("missed");
        int lives = get("lives");
        waitUntil("a clear spot", 20000, () -> clearSpot());
        Emulator.key(FIRE, 10);
        waitUntil("the miss", 5000, () -> get("missed") == missed + 1 || get("lives") == lives - 1);
        scored();
    }

    /**
     * The shot is scored under the ducks engine's lock, counter by counter: taking the lock waits
     * until the score, streak, misses and lives are all set.
     */
    private void scored()
    {
        synchronized (canvas.ducksEngine)
        {
        }
    }

    private boolean clearSpot()
    {
        for (int x = 20; x < 150; x += 50)
        {
            for (int y = 20; y < 140; y += 50)
            {
                boolean clear = true;
                for (DucksLocation d : canvas.ducksEngine.getLocations())
                {
                    clear &= Math.abs(d.x - x) > 45 || Math.abs(d.y - y) > 40;
                }
                if (clear)
                {
                    canvas.catchX = x;
                    canvas.catchY = y;
                    return true;
                }
            }
        }
        return false;
    }
}
