// Stand-in for the phone's Nokia UI API class of this name, which no registry serves.
package com.nokia.mid.ui;

/** Backlight and vibra: the emulator has neither, so these do nothing. */
public class DeviceControl
{
    public static void setLights(int num, int level) {}

    public static void startVibra(int freq, long duration) {}

    public static void stopVibra() {}
}
