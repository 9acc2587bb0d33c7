// Stand-in for the phone's Nokia UI API class of this name, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A canvas that covers the whole screen, soft key rows included. */
public abstract class FullCanvas extends Canvas
{
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas()
    {
        // Here and not later: the emulator keeps the first height it reports.
        setFullScreenMode(true);
    }
}
