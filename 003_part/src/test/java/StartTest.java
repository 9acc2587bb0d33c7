/*
 * Starts the MIDlet once, capturing the intro Sound from the splash while it is the current
 * screen, then waits for the logo. The first test checks that start state. The others call into
 * the program directly: RMSStore on a store of its own name, loadImages on the data packs, and
 * CanGame's private loadMap by reflection. loadMap runs on a CanGame that is built but never
 * shown; the map data it loads lands in static fields that Play reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

import testkit.Emulator;

/** The start (splash, tune, logo) and the rules under it: the settings record, image packs, maps. */
public class StartTest
{
    private static ElevatorAction midlet;
    private static Sound intro;
    private static LogoScreen logo;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        SplashScreen splash = Emulator.waitFor(midlet, SplashScreen.class, 5000);
        // Read while the splash is still shown, since the later wait for the logo moves past it.
        intro = (Sound) Play.field(splash, "introSound");
        logo = Emulator.waitFor(midlet, LogoScreen.class, 20000);
    }

    @Test
    public void startsThroughTheSplashAndItsTuneToTheLogoWithResetSettingsAndTheHighScore() throws Exception
    {
        assertNotNull(intro);
        // In the Sound class shown, the state is SOUND_PLAYING only after play and before stop, so
        // the tune was started and is still going.
        assertEquals(Sound.SOUND_PLAYING, intro.getState());
        assertTrue(midlet.isSoundEnabled());
        assertEquals(1, midlet.getMissionProgress());
        logo.paint(Image.createImage(176, 176).getGraphics());
        assertEquals("High-score 0", Play.field(logo, "scoreText"));
    }

    @Test
    public void settingsRecordIsTwentyFourDigitsReadBackAndMissingWhenDeleted() throws Exception
    {
        // The "rules" store is separate from the game's own, so these writes leave the MIDlet's
        // settings alone. It does not exist yet, so loading fails with a nonzero result.
        RMSStore store = new RMSStore("rules");
        assertNotEquals(0, store.loadSettings());
        store.resetSettings();
        store.setSoundOn(false);
        store.setProgress(12);
        store.setHighScore(4321);
        assertEquals(0, store.saveSettings());
        // Saving a second time rewrites the same record rather than adding one, as the count of 1
        // below shows.
        store.setProgress(13);
        assertEquals(0, store.saveSettings());
        RecordStore rs = RecordStore.openRecordStore("rules", false);
        assertEquals(1, rs.getNumRecords());
        // The record is 24 digits. Its last twelve hold progress 13 and high score 4321, each
        // zero-padded to six digits.
        assertEquals("000000000001000013004321", new String(rs.getRecord(1)));
        rs.closeRecordStore();

        // A new RMSStore on the same name reads the saved values back.
        RMSStore again = new RMSStore("rules");
        assertEquals(0, again.loadSettings());
        assertFalse(again.isSoundOn());
        assertEquals(13, again.getProgress());
        assertEquals(4321, again.getHighScore());
        // After deleteStore, loading fails again as on a store never created.
        again.deleteStore();
        assertNotEquals(0, new RMSStore("rules").loadSettings());
    }

    @Test
    public void imagePacksLoadEverySlotAndAMissingPackNone() throws Exception
    {
        // loadImages returns an array of the given count, with one image per slot.
        Image[] doors = midlet.loadImages(35, "/dat/img_door.dat");
        Image[] chars = midlet.loadImages(45, "/dat/img_char.dat");
        for (Image i : doors) assertNotNull(i);
        for (Image i : chars) assertNotNull(i);
        assertEquals(16, doors[8].getWidth());
        assertEquals(128, chars[44].getHeight());
        // A pack that cannot be found still yields the requested four slots, each left null.
        for (Image i : midlet.loadImages(4, "/dat/none.dat")) assertNull(i);
    }

    /**
     * Sixteen map loads on the emulator's thread are bounded to a minute.
     */
    @Test(timeout = 60000)
    public void everyMapLoadsWithItsArrivalCabExitDocumentsEnemiesLightsAndDarkRows() throws Exception
    {
        // The game is built at 128 × 128 and never shown. loadMap is private, so it is invoked by
        // reflection, and each call overwrites the static map fields.
        CanGame game = new CanGame(midlet, Display.getDisplay(midlet), 128, 128);
        Method loadMap = CanGame.class.getDeclaredMethod("loadMap", int.class);
        loadMap.setAccessible(true);
        for (int m = 1; m <= 16; m++)
        {
            loadMap.invoke(game, m);
            byte[][] map = (byte[][]) Play.field(CanGame.class, "map");
            int documents = 0;
            // Tile value 2 marks a document, and documentsLeft must match that count.
            for (byte[] row : map) for (byte tile : row) if (tile == 2) documents++;
            assertTrue(documents > 0);
            assertEquals(documents, Play.get("documentsLeft"));
            int arrival = Play.get("playerElevator");
            // The arrival cab starts above the building, with its top at -27 and its upper bound
            // at -5; the player stands at its x + 8.
            assertEquals(-27, Play.ints("elevatorY")[arrival]);
            assertEquals(-5, Play.ints("elevatorTopY")[arrival]);
            assertEquals(Play.ints("elevatorX")[arrival] + 8, Play.get("playerX"));
            assertEquals(Play.get("goalX"), Play.ints("elevatorX")[exitCab()]);
            // The column comes from goalX: for example, goalX 40 gives (40 - 8) / 16 = 2. On row
            // 29, the tile in that column must be 4.
            assertEquals(4, map[29][(Play.get("goalX") - 8) / 16]);
            assertTrue(Play.get("enemyCount") > 0);
            assertTrue(Play.get("doorCount") > 0);
            int dark = 0;
            // Rows whose offset is 13 count as dark, and every map needs at least one.
            for (byte offset : (byte[]) Play.field(CanGame.class, "rowOffset")) if (offset == 13) dark++;
            assertTrue(dark > 0);
            assertEquals(3, CanGame.state);
        }
        // a test map whose two paired groups put two documents each on rows 0 and 1
        loadMap.invoke(game, 17);
        assertEquals(4, Play.get("documentsLeft"));
        loadMap.invoke(game, 1);
        // Reloading map 1 after map 17 replaces its document tables. The second document of map 1
        // is at x 40 and y 32, which is the top of row 1.
        assertEquals(4, Play.get("documentsLeft"));
        assertEquals(40, Play.ints("documentX")[1]);
        assertEquals(32, Play.ints("documentY")[1]);
    }

    private static int exitCab() throws Exception
    {
        // The exit cab is the one whose bottom is at 955, the same test that Play.nearTheExit
        // uses. If no cab matches, the map test fails with an AssertionError.
        int[] bottom = Play.ints("elevatorBottomY");
        for (int i = 0; i < bottom.length; i++) if (bottom[i] == 955) return i;
        throw new AssertionError("no exit cab");
    }
}
