// Stand-in for the phone's Nokia UI API type of this name, which no registry serves.
package com.nokia.mid.sound;

public interface SoundListener
{
    void soundStateChanged(Sound sound, int event);
}
