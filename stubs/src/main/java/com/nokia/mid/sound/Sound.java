// Stand-in for the phone's Nokia UI API class of this name, which no registry serves.
package com.nokia.mid.sound;

/** A sound that keeps its playing state and tells its listener; it makes no noise. */
public class Sound
{
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private int state = SOUND_UNINITIALIZED;
    private SoundListener listener;

    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    public void init(byte[] data, int type)
    {
        if (data == null) throw new NullPointerException();
        if (type != FORMAT_TONE && type != FORMAT_WAV) throw new IllegalArgumentException("type " + type);
        setState(SOUND_STOPPED);
    }

    public void play(int loop)
    {
        if (loop < 0) throw new IllegalArgumentException("loop " + loop);
        setState(SOUND_PLAYING);
    }

    public void stop()
    {
        if (state == SOUND_PLAYING) setState(SOUND_STOPPED);
    }

    public int getState()
    {
        return state;
    }

    public void setSoundListener(SoundListener l)
    {
        listener = l;
    }

    private void setState(int newState)
    {
        state = newState;
        if (listener != null) listener.soundStateChanged(this, newState);
    }
}
