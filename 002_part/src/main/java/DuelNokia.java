/*
 * MIDlet entry point: the constructor builds the one DuelCanvas, and startApp fetches the Display
 * once, sets the backlight through the Nokia UI API and shows the canvas.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DuelNokia extends MIDlet
{
    private Display display     = null;

    private DuelCanvas canvas   = null;

    public DuelNokia()
    {
	canvas = new DuelCanvas(this);
    }

    public final void startApp()
    {
        if (display == null) display = Display.getDisplay(this);

        DeviceControl.setLights(0, 100);
        setScreen(canvas);
    }

    public final void pauseApp() {}
    public final void destroyApp(boolean unconditional) {}

    /**
     * Requires startApp to have run first, because display is only assigned there.
     */
    public final void setScreen(Displayable d) { display.setCurrent(d); }
}
