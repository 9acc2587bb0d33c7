import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import testkit.Emulator;

/** Reads and, for the long rides, sets ElevatorAction's game state; waits for it to change. */
final class Play
{
    private Play() {}

    static Object field(Object owner, String name) throws Exception
    {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void set(String name, Object value) throws Exception
    {
        Field f = CanGame.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int get(String name) throws Exception
    {
        return ((Number) field(CanGame.class, name)).intValue();
    }

    static int[] ints(String name) throws Exception
    {
        return (int[]) field(CanGame.class, name);
    }

    /** The top of the cab the player arrives in; on map 1 it is also the exit cab. */
    static int cabY() throws Exception
    {
        return ints("elevatorY")[get("playerElevator")];
    }

    static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** New game from the logo, through the mission title and the way in, to play in the arrival cab. */
    static CanGame newGame(MIDlet midlet) throws Exception
    {
        Emulator.command(ElevatorAction.newGameCommand);
        CanGame game = Emulator.waitFor(midlet, CanGame.class, 5000);
        waitUntil("play", 60000, () -> CanGame.state == 2 && CanGame.playerState == 2);
        return game;
    }

    static void pause(MIDlet midlet, CanGame game) throws Exception
    {
        Emulator.command((Command) field(game, "pauseCommand"));
        Emulator.waitFor(midlet, LogoScreen.class, 5000);
        // The loop ends after the tick under way.
        Thread.sleep(500);
    }

    /**
     * Skips the long ride down the building: with the game paused, puts the player inside the exit
     * cab a row above the ground and, when asked, counts every document as collected. Continue,
     * then down held, takes the rest of the way as in play.
     */
    static void nearTheExit(MIDlet midlet, CanGame game, boolean documentsCollected) throws Exception
    {
        pause(midlet, game);
        int[] bottom = ints("elevatorBottomY");
        int exit = 0;
        while (bottom[exit] != 955) exit++;
        ints("elevatorY")[exit] = 915;
        ints("elevatorDir")[exit] = 2;
        set("standElevator", exit);
        set("standingOn", 2);
        set("playerX", ints("elevatorX")[exit] + 8);
        set("playerY", 915 + 34);
        if (documentsCollected) set("documentsLeft", 0);
        Emulator.command(ElevatorAction.continueCommand);
        Emulator.waitFor(midlet, CanGame.class, 5000);
        Emulator.press(-2);
    }
}
