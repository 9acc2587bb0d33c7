import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * class to provide audio effects
 * a sound playback priority system has been implemented:
 * each sound has a priority (lower numbers are less important) which decides if a new sound
 * can interrupt an ongoing playback
 */

class NokiaGameEffects implements SoundListener {
	/**
	 * enableSounds sets it false to allow playback, stopAll sets it true to block it.
	 */
	private volatile boolean muted = true; // no sound effects playing would be
	// started when true
	private volatile int priority = 0; // current sound priority, standby = 0
	/**
	 * Every public playSoundN uses this value, so with the >= check any new sound may interrupt
	 * another.
	 */
	private static final int PRIORITY = 3; // standard priority
	private static final int REPEAT = 1; // standard repetition setting

	// sounds used
	private Sound sound1 = null;
	/**
	 * sound1 is never started in this class; every playSoundN stops it first, and stopSound1 stops
	 * it on its own.
	 */
	private Sound sound2 = null;
	private Sound sound3 = null;
	private Sound sound4 = null;
	private Sound sound5 = null;
	private Sound sound6 = null;
	private Sound sound7 = null;
	private Sound sound8 = null;
	private Sound sound9 = null;

	// constructor
	public NokiaGameEffects() {

		// load the sounds
		this.sound1 = loadSound("ele01a.ott");

		this.sound2 = loadSound("ele02.ott");
		this.sound3 = loadSound("ele03.ott");
		this.sound4 = loadSound("ele04.ott");
		this.sound5 = loadSound("ele05.ott");
		this.sound6 = loadSound("ele06.ott");
		this.sound7 = loadSound("ele07.ott");
		this.sound8 = loadSound("ele08.ott");
		this.sound9 = loadSound("ele09.ott");

		// All nine files must load, because loadSound returns null on failure and these calls need
		// non-null sounds.
		this.sound1.setSoundListener(this);
		this.sound2.setSoundListener(this);
		this.sound3.setSoundListener(this);
		this.sound4.setSoundListener(this);
		this.sound5.setSoundListener(this);
		this.sound6.setSoundListener(this);
		this.sound7.setSoundListener(this);
		this.sound8.setSoundListener(this);
		this.sound9.setSoundListener(this);

	}

	/**
	 * Called by a sound when its playback state changes.
	 */

	public final void soundStateChanged(Sound sound, int event) {
		// Any state change of any sound, start or stop, resets priority to 0, so a priority only
		// holds until the next event.
		if (muted == false) {
			// reset the priority on every state change
			priority = 0;

			if (sound != sound2 && sound != sound6 && sound != sound8
					&& sound != sound9 && sound != sound1
					&& event == Sound.SOUND_STOPPED) {
			}
		}
	}

	/**
	 * Blocks new playback until enableSounds is called, then stops every playing sound and the
	 * vibra.
	 */
	public final void stopAll() {
		setMuted(true);

		if (sound1.getState() == Sound.SOUND_PLAYING) {
			sound1.stop();
		}

		if (sound2.getState() == Sound.SOUND_PLAYING) {
			sound2.stop();
		}

		if (sound3.getState() == Sound.SOUND_PLAYING) {
			sound3.stop();
		}

		if (sound4.getState() == Sound.SOUND_PLAYING) {
			sound4.stop();
		}

		if (sound5.getState() == Sound.SOUND_PLAYING) {
			sound5.stop();
		}

		if (sound6.getState() == Sound.SOUND_PLAYING) {
			sound6.stop();
		}

		if (sound7.getState() == Sound.SOUND_PLAYING) {
			sound7.stop();
		}

		if (sound8.getState() == Sound.SOUND_PLAYING) {
			sound8.stop();
		}

		if (sound9.getState() == Sound.SOUND_PLAYING) {
			sound9.stop();
		}

		com.nokia.mid.ui.DeviceControl.stopVibra();
	}

	public final void enableSounds() {
		// allows sound playback again
		setMuted(false);
		priority = 0; // set priority back to lowest
	}

	// public methods to play specific sounds
	// to stop a sound without changing priority, call stop() directly or
	// stopAll()

	public final void stopSound1() {

		if (sound1.getState() == Sound.SOUND_PLAYING) {
			sound1.stop();
		}
	}

	public final void playSound2() {
		playSound2(PRIORITY);
	}

	/**
	 * Synchronized so the priority check, the play and the priority update are not interleaved
	 * with another playSound call. A request below the current priority is silently dropped.
	 */
	private synchronized void playSound2(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				// REPEAT of 1 plays the tune once.
				sound2.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				// A failed start resets priority so it cannot block later sounds.
				priority = 0;
			}
		}
	}

	public final void playSound3() {
		playSound3(PRIORITY);
	}

	private synchronized void playSound3(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound3.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound4() {
		playSound4(PRIORITY);
	}

	private synchronized void playSound4(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound4.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound5() {
		playSound5(PRIORITY);
	}

	private synchronized void playSound5(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound5.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound6() {
		playSound6(PRIORITY);
	}

	private synchronized void playSound6(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound6.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound7() {
		playSound7(PRIORITY);
	}

	private synchronized void playSound7(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound7.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound8() {
		playSound8(PRIORITY);
	}

	private synchronized void playSound8(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound8.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void playSound9() {
		playSound9(PRIORITY);
	}

	private synchronized void playSound9(int soundPriority) {
		if (muted == false && // sound effects enabled?
				soundPriority >= priority) // sufficient priority?
		{
			try {
				if (sound1.getState() == Sound.SOUND_PLAYING) {
					sound1.stop();
				}

				sound9.play(REPEAT);
				priority = soundPriority; // set new priority
			} catch (Exception ex) {
				priority = 0;
			}
		}
	}

	public final void vibrateShort() {
		try {
			// 50 is the vibra strength and 100 the duration in milliseconds (500 in vibrateLong).
			// Errors are ignored, so devices without a vibra keep running.
			DeviceControl.startVibra(50, 100);
		} catch (Exception e) {
		}
	}

	public final void vibrateLong() {
		try {
			DeviceControl.startVibra(50, 500);
		} catch (Exception e) {
		}
	}

	private synchronized void setMuted(boolean x) {
		muted = x;
	}

	// convenient sound loading method
	// expects .ott sound files
	private synchronized Sound loadSound(final String filename) {
		Sound retSound = null;
		InputStream in = null;
		ByteArrayOutputStream bOut = null;
		try {
			in = this.getClass().getResourceAsStream("/ott/" + filename);

			bOut = new ByteArrayOutputStream(320);

			final byte[] minibuf = new byte[320];
			int read = 0;
			while ((read = in.read(minibuf)) > 0) {
				bOut.write(minibuf, 0, read);
			}

			// close the used streams
			bOut.close();
			in.close();
		} catch (final Exception ex) {
			return null;
		}

		final byte[] buf = bOut.toByteArray();

		try {
			retSound = new Sound(buf, Sound.FORMAT_TONE);

		} catch (final Exception ex) {
			retSound = null;
		}

		return retSound;

	}

}
