import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class StartTest
{
    @Test
    public void startsThroughTheSplashToTheLogoWithResetSettings() throws Exception
    {
        ElevatorAction midlet = (ElevatorAction) Emulator.start("ElevatorAction");
        Emulator.waitFor(midlet, LogoScreen.class, 20000);
        assertTrue(midlet.isSoundEnabled());
        assertEquals(1, midlet.getMissionProgress());
    }
}
