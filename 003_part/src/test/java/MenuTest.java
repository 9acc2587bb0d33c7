/*
 * Tests the logo menu by firing its commands through the emulator and waiting for a screen of the
 * expected class before checking what it shows. All tests share one MIDlet, started once, so state
 * set in one test stays: the mission progress raised to 3 is kept, and the sound setting is
 * toggled twice so it ends as it began. The settings test also reads the record store directly to
 * check that each change is saved at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import testkit.Emulator;

/** The logo menu's screens; each test starts and ends on the logo. */
public class MenuTest
{
    /**
     * Static so that every test drives the same running instance, started once in start().
     */
    private static ElevatorAction midlet;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        // The 20 seconds cover the splash and its tune before the logo appears.
        Emulator.waitFor(midlet, LogoScreen.class, 20000);
    }

    @Test
    public void missionSelectListsMissionsUpToTheProgressAndStartsTheOnePicked() throws Exception
    {
        Emulator.command(ElevatorAction.missionSelectCommand);
        List missions = Emulator.waitFor(midlet, SelectMissonScreen.class, 5000);
        // The in-memory record store starts empty, so progress is 1 and only one mission is
        // listed.
        assertEquals(1, missions.size());
        Emulator.command(ElevatorAction.backCommand);
        Emulator.waitFor(midlet, LogoScreen.class, 5000);

        // With progress 3, the list holds missions 1 to 3. It is zero-indexed, so "Mission 3" is
        // at index 2, and the highest mission reached is preselected.
        midlet.setMissionProgress(3);
        Emulator.command(ElevatorAction.missionSelectCommand);
        missions = Emulator.waitFor(midlet, SelectMissonScreen.class, 5000);
        assertEquals(3, missions.size());
        assertEquals("Mission 3", missions.getString(2));
        assertEquals(2, missions.getSelectedIndex());
        // Index 1 is the second entry, so SELECT starts mission 2. Play.get reads CanGame's static
        // mission field.
        missions.setSelectedIndex(1, true);
        Emulator.command(List.SELECT_COMMAND);
        CanGame game = Emulator.waitFor(midlet, CanGame.class, 5000);
        assertEquals(2, Play.get("mission"));
        // Pausing returns to the logo, so the next test starts there.
        Play.pause(midlet, game);
    }

    @Test
    public void settingsChangeTogglesTheSoundAndSavesItAtOnce() throws Exception
    {
        Emulator.command(ElevatorAction.settingsCommand);
        List settings = Emulator.waitFor(midlet, SettingsScreen.class, 5000);
        assertEquals("Sound on", settings.getString(0));
        // The list stays shown and its first string is updated in place, so the same List
        // reference shows the change.
        Emulator.command(ElevatorAction.changeCommand);
        assertEquals("Sound off", settings.getString(0));
        assertFalse(midlet.isSoundEnabled());
        // What the MIDlet reads when it starts again.
        RMSStore stored = new RMSStore("taito.ea");
        // loadSettings returns 0 when a record was read; a nonzero result means no settings were
        // found.
        assertEquals(0, stored.loadSettings());
        assertFalse(stored.isSoundOn());

        // SELECT toggles the setting too. Sound is back on, and it is saved at once again.
        Emulator.command(List.SELECT_COMMAND);
        assertEquals("Sound on", settings.getString(0));
        assertEquals(0, stored.loadSettings());
        assertTrue(stored.isSoundOn());
        Emulator.command(ElevatorAction.backCommand);
        Emulator.waitFor(midlet, LogoScreen.class, 5000);
    }

    @Test
    public void instructionsPageThroughFourteenPagesWithUpAndDown() throws Exception
    {
        Emulator.command(ElevatorAction.instructionsCommand);
        InstructionsScreen help = Emulator.waitFor(midlet, InstructionsScreen.class, 5000);
        // An offscreen image supplies a Graphics, so painting each page runs without a display.
        Image page = Image.createImage(176, 208);
        // Fifteen down presses go through fourteen pages. At i = 15, min(15, 14) = 14, so the last
        // press past the end keeps page 14.
        for (int i = 1; i <= 15; i++)
        {
            assertEquals(Math.min(i, 14), Play.field(help, "currentPage"));
            help.paint(page.getGraphics());
            Emulator.key(-2, 20);
        }
        // The up arrow steps back one page, from 14 to 13.
        Emulator.key(-1, 20);
        assertEquals(13, Play.field(help, "currentPage"));
        Emulator.command(ElevatorAction.backCommand);
        Emulator.waitFor(midlet, LogoScreen.class, 5000);
        // Leaving the screen clears its running flag.
        assertFalse((Boolean) Play.field(help, "running"));
    }

    @Test
    public void aboutShowsItsTextAndBackReturns() throws Exception
    {
        Emulator.command(ElevatorAction.aboutCommand);
        AboutScreen about = Emulator.waitFor(midlet, AboutScreen.class, 5000);
        // The first item of the about form holds the text from ElevatorAction.aboutText.
        assertEquals(ElevatorAction.aboutText, ((StringItem) about.get(0)).getText());
        Emulator.command(ElevatorAction.backCommand);
        Emulator.waitFor(midlet, LogoScreen.class, 5000);
    }
}
