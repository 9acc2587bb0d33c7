/*
 * Plays one game across four tests run in name order, each leaving the game where the next expects
 * it. test0 checks a door spawn, test1 leaves the exit with a document still uncollected, test2
 * collects it and finishes mission 1, and test3 jumps to mission 16. The midlet and game are
 * shared statics, and test3 replaces the game with the one its mission start shows. The game's
 * state is read and set through reflection on CanGame's static fields, mostly while paused, so the
 * game loop does not race the writes.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emulator;

/**
 * The end of a mission: the exit cab with a document left, then with every one, then the ending
 * after mission 16. The ride down the building is skipped (Play.nearTheExit); its last row is
 * ridden as in play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest
{
    private static ElevatorAction midlet;
    /**
     * Reassigned in test3 when a new CanGame is shown for mission 16.
     */
    private static CanGame game;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        Emulator.waitFor(midlet, LogoScreen.class, 20000);
        // Leaves the player in the arrival cab of mission 1 with play under way, as test0 expects.
        game = Play.newGame(midlet);
    }

    @Test
    public void test0AnEnemyFromADoorTwentyRowsDownComesTwoLevelsAboveItsProfile() throws Exception
    {
        // the player on the floor of row 24, left of its spawn door (column 5); enemies left
        // behind go back to waiting and spawn from the doors near him
        Play.pause(midlet, game);
        // Rows are 32 pixels apart. Row 24 starts at 32 * 24 = 768, so playerY is 797 and the hit
        // tops are 780; x is 8 + 16 + 8 = 32.
        Play.set("standingOn", 4);
        Play.set("playerX", 8 + 16 + 8);
        Play.set("playerY", 32 * 24 + 29);
        Play.set("hitTop", 32 * 24 + 12);
        Play.set("prevHitTop", 32 * 24 + 12);
        Emulator.command(ElevatorAction.continueCommand);
        Emulator.waitFor(midlet, CanGame.class, 5000);
        // A one-element array lets the lambda record the index, since locals it captures must be
        // effectively final.
        int[] spawned = {-1};
        Play.waitUntil("a spawn from row 24", 20000, () ->
        {
            for (int i = 0; i < Play.get("enemyCount"); i++)
                if (Play.ints("enemyMode")[i] == 1 && Play.ints("enemyDoorY")[i] == 32 * 24) spawned[0] = i;
            return spawned[0] >= 0;
        });
        int i = spawned[0];
        assertEquals(Play.ints("enemyProfile")[i] + 2, Play.ints("enemyLevel")[i]);
        Play.pause(midlet, game);
    }

    @Test
    public void test1LeavingWithADocumentLeftShowsDocumentsNotCollectedAndGoesBackToIt() throws Exception
    {
        // false leaves the documents uncollected. nearTheExit ends by pressing and holding the
        // down arrow.
        Play.nearTheExit(midlet, game, false);
        Play.waitUntil("the exit ride", 10000, () -> CanGame.state == 8);
        Play.waitUntil("the warning", 10000, () -> CanGame.state == 5 && (Boolean) Play.field(game, "showDocumentsWarning"));
        // Releasing the down arrow, held since nearTheExit, ends the warning.
        Emulator.release(-2);
        // Back in front of the first document left: row 0, column 1.
        Play.waitUntil("play again", 30000, () -> CanGame.state == 2);
        // The same +29 offset as above: row 0 gives playerY 0 + 29 = 29.
        assertEquals(31, Play.get("playerX"));
        assertEquals(29, Play.get("playerY"));
        // Progress stays at 1 because the mission was not completed.
        assertEquals(1, midlet.getMissionProgress());
    }

    @Test
    public void test2TheExitCabWithEveryDocumentGivesTheBonusAndTheNextMissionAndSaves() throws Exception
    {
        // Tapping the up arrow enters the room in front of the player. The document pays 500,
        // taking the score from 0 to 500.
        Emulator.key(-1, 250);
        Play.waitUntil("the document", 10000, () -> CanGame.playerState == 2 && Play.get("score") == 500);
        Play.nearTheExit(midlet, game, true);
        Play.waitUntil("mission complete", 10000, () -> CanGame.state == 7);
        Emulator.release(-2);
        // The exit with every document collected adds 1000 to the 500 already earned.
        assertEquals(500 + 1000, Play.get("score"));
        Play.waitUntil("the next mission", 30000, () -> CanGame.state == 1);
        assertEquals(2, Play.get("mission"));
        // A fresh RMSStore reads what was saved on completion: progress 2 and high score 1500,
        // which is 500 + 1000.
        RMSStore store = new RMSStore("taito.ea");
        assertEquals(0, store.loadSettings());
        assertEquals(2, store.getProgress());
        assertEquals(1500, store.getHighScore());
    }

    @Test
    public void test3CompletingMissionSixteenShowsTheEnding() throws Exception
    {
        Play.pause(midlet, game);
        // Raising progress to 16 lists all sixteen missions. The highest is preselected, so the
        // start command launches mission 16, as the later assertion checks.
        midlet.setMissionProgress(16);
        Emulator.command(ElevatorAction.missionSelectCommand);
        List missions = Emulator.waitFor(midlet, SelectMissonScreen.class, 5000);
        assertEquals(16, missions.size());
        Emulator.command(ElevatorAction.startCommand);
        game = Emulator.waitFor(midlet, CanGame.class, 5000);
        // Up to a minute covers the mission title and the way in before play.
        Play.waitUntil("play", 60000, () -> CanGame.state == 2 && CanGame.playerState == 2);
        assertEquals(16, Play.get("mission"));
        Play.nearTheExit(midlet, game, true);
        Play.waitUntil("mission complete", 10000, () -> CanGame.state == 7);
        Emulator.release(-2);
        // After mission 16, the ending is shown instead of a next mission, and the mission number
        // stays 16.
        Play.waitUntil("the ending", 60000, () -> CanGame.state == 10);
        assertEquals(16, Play.get("mission"));
    }
}
