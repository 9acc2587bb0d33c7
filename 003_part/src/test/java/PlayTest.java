import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emulator;

/** New game, pause, the moves of play on mission 1, and exit, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    private static ElevatorAction midlet;
    private static CanGame game;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        Emulator.waitFor(midlet, LogoScreen.class, 20000);
    }

    @Test
    public void test1NewGameStartsMissionOneInTheArrivalCab() throws Exception
    {
        game = Play.newGame(midlet);
        assertEquals(1, Play.get("mission"));
        assertEquals(3, Play.get("lives"));
        assertEquals(0, Play.get("score"));
        assertEquals(2, Play.get("standingOn"));
        assertEquals(Play.cabY() + 34, Play.get("playerY"));
    }

    @Test
    public void test2PauseShowsTheLogoWithContinueWhichResumesTheSameGame() throws Exception
    {
        int x = Play.get("playerX");
        Play.pause(midlet, game);
        assertEquals(ElevatorAction.modeResult, Play.field(Emulator.current(midlet), "state"));
        assertFalse(game.running);
        int cab = Play.cabY();
        Thread.sleep(600);
        assertEquals(cab, Play.cabY());
        Emulator.command(ElevatorAction.continueCommand);
        assertSame(game, Emulator.waitFor(midlet, CanGame.class, 5000));
        assertTrue(game.running);
        assertEquals(x, Play.get("playerX"));
        assertEquals(2, CanGame.state);
    }

    @Test
    public void test3PlayShootsTheLightRidesWalksCrouchesHitsAnEnemyJumpsAndCollectsADocument() throws Exception
    {
        // The light hangs at the top of row 1, right of the cab; the shot reaches it from the cab
        // on its way down from row 0.
        Play.waitUntil("the cab leaving row 0", 10000, () -> Play.cabY() >= 9);
        Emulator.key(53, 250);
        // the light's fall starts before the shot is paid
        Play.waitUntil("the light hit and paid", 3000, () -> Play.ints("doorState")[0] != 0 && Play.get("score") == 300);
        Play.waitUntil("the light down", 3000, () -> Play.ints("doorState")[0] >= 3);

        // Up held turns the cab back up, down held turns it down again; the player rides inside.
        int from = Play.cabY();
        Emulator.press(-1);
        Play.waitUntil("the cab driven up", 5000, () -> Play.cabY() <= from - 6);
        Emulator.release(-1);
        assertEquals(1, Play.ints("elevatorDir")[0]);
        Emulator.press(-2);
        Play.waitUntil("the cab driven down", 5000, () -> Play.cabY() >= from);
        Emulator.release(-2);
        assertEquals(2, Play.ints("elevatorDir")[0]);
        // the rider follows the cab later in the same tick
        Play.waitUntil("the cab at row 1 with the player", 3000, () -> Play.cabY() == 27 && Play.get("playerY") == 27 + 34);

        // Walks out left to the red door of row 1.
        Emulator.press(-3);
        // where he stands is worked out after the step
        Play.waitUntil("the walk out of the cab", 3000, () -> Play.get("playerX") <= 50 && Play.get("standingOn") == 4);
        Emulator.release(-3);
        assertEquals(61, Play.get("playerY"));

        // Crouched, the enemies' standing shots pass over; shoots until one is knocked out.
        Play.waitUntil("an enemy on row 1", 20000, () -> active() >= 0);
        int score = Play.get("score");
        long end = System.currentTimeMillis() + 30000;
        while (knockedOut() < 0 && System.currentTimeMillis() < end)
        {
            int e = Math.max(active(), 0);
            int crouch = Play.ints("enemyX")[e] < Play.get("playerX") ? 55 : 57;
            Emulator.press(crouch);
            Thread.sleep(250);
            assertEquals(5, Play.get("playerFrame") % 6);
            Emulator.key(53, 250);
            Thread.sleep(300);
            Emulator.release(crouch);
        }
        assertTrue("no enemy knocked out", knockedOut() >= 0);
        // the knockout is paid after the enemy falls
        int paid = score;
        Play.waitUntil("the knockout paid", 1000, () -> Play.get("score") > paid);
        assertEquals(2, CanGame.playerState);

        Emulator.key(48, 250);
        Play.waitUntil("the jump", 2000, () -> Play.get("playerY") < 61);
        Play.waitUntil("the landing", 3000, () -> Play.get("playerY") == 61 && Play.get("jumpStep") == 0);

        score = Play.get("score");
        Emulator.key(-1, 250);
        Play.waitUntil("inside the room", 3000, () -> CanGame.playerState == 8);
        Emulator.key(-2, 250);
        // the document is counted after the player steps out
        Play.waitUntil("out of the room with the document", 5000, () -> CanGame.playerState == 2 && Play.get("documentsLeft") == 3);
        assertEquals(score + 500, Play.get("score"));
    }

    @Test
    public void test4ExitSavesTheScoreAndEndsTheMidlet() throws Exception
    {
        Play.pause(midlet, game);
        int score = Play.get("score");
        assertNotEquals(0, score);
        Emulator.command(ElevatorAction.exitCommand);
        Play.waitUntil("the MIDlet ended", 5000, () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        RMSStore store = new RMSStore("taito.ea");
        assertEquals(0, store.loadSettings());
        assertEquals(score, store.getHighScore());
    }

    /** An active enemy on the player's row, or -1. */
    private static int active() throws Exception
    {
        for (int i = 0; i < Play.get("enemyCount"); i++)
            if (Play.ints("enemyMode")[i] == 2 && Play.ints("enemyY")[i] == Play.get("playerY")) return i;
        return -1;
    }

    private static int knockedOut() throws Exception
    {
        for (int i = 0; i < Play.get("enemyCount"); i++)
            if (Play.ints("enemyMode")[i] == 6) return i;
        return -1;
    }
}
