package testkit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator without a window, as its users start it, and drives it. */
public final class Emulator
{
    private Emulator() {}

    /** Starts the MIDlet class by name, with an empty record store in memory, and waits for it. */
    public static MIDlet start(final String midletClass) throws InterruptedException
    {
        System.setProperty("java.awt.headless", "true");
        new Thread(new Runnable()
        {
            public void run()
            {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
            }
        }, "emulator").start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals(midletClass)) return m;
            Thread.sleep(20);
        }
        throw new AssertionError(midletClass + " did not start");
    }

    /**
     * The screen shown, or null before the MIDlet has its display. Display.getDisplay is not
     * called here: it is not thread-safe, and a test thread calling it first would make a second
     * Display that never shows anything.
     */
    public static Displayable current(MIDlet midlet)
    {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return da == null ? null : da.getCurrent();
    }

    /** Waits until the screen shown is of the given class, and returns it. */
    public static <T> T waitFor(MIDlet midlet, Class<T> type, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            Displayable d = current(midlet);
            if (type.isInstance(d)) return type.cast(d);
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " shown; showing " + current(midlet));
    }

    /** Fires a command on the screen shown, as a user picking it from the menu. */
    public static void command(Command c)
    {
        display().commandAction(c, display().getCurrent());
    }

    /** Presses and releases a key on the screen shown, holding it for the given time. */
    public static void key(int keyCode, long holdMillis) throws InterruptedException
    {
        press(keyCode);
        Thread.sleep(holdMillis);
        release(keyCode);
    }

    public static void press(int keyCode)
    {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode)
    {
        display().keyReleased(keyCode);
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
