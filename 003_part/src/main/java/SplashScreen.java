/*
 * Plays a timed intro animation on a full-screen canvas, then calls showLogo. startAnimation
 * starts a thread whose run loop repaints, advances a frame counter and sleeps 500 ms. paint maps
 * the counter to one of four images the constructor loads into a static array, and starts the
 * intro tone once. release drops that array for collection.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas implements Runnable {
	private static final int FRAME_DELAY_MS = 500;
	private static final int FRAME_COUNT = 6;

	private final ElevatorAction elevatorAction;
	private int height;
	private int width;
	private int reserved = 0;
	private Thread thread = null;
	private int frame = 0;
	/**
	 * With lastFrame 12 the loop paints frames 0 to 13, sleeping 13 times, about 6.5 seconds.
	 */
	private int lastFrame = 12;
	private Sound introSound = null;
	private boolean introPlayed = false;

	private static Image[] images;

	public SplashScreen(ElevatorAction elevatorAction) {
		this.elevatorAction = elevatorAction;

		width = getWidth();
		height = getHeight();

		try {
			images = elevatorAction.loadImages(4, "/dat/img_splash.dat");
			System.gc();
		} catch (Exception e) {
		}

		introSound = loadSound("ele00.ott");

	}

	// release image array so that gc can collect it
	public final void release() {
		images = null;
		System.gc();
	}

	public final void paint(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, width, height);

		// first frame
		if (frame >= 0 && frame < FRAME_COUNT) {
			g.drawImage(images[0], width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
			// second frame
		} else if (frame >= (FRAME_COUNT + 1) && frame < (FRAME_COUNT + 2)) {
			// The flag starts the tone only on the first paint of frame 7.
			if (introPlayed == false) {
				introPlayed = true;
				playIntro();
			}
			g.drawImage(images[1], width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
			// third frame
		} else if (frame >= (FRAME_COUNT + 2) && frame < (FRAME_COUNT + 3)) {
			g.drawImage(images[2], width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);

			// forth frame
		} else if (frame >= (FRAME_COUNT + 3)) {
			g.drawImage(images[3], width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		}

	}

	final void startAnimation() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Main animation loop controller asking for painting
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {

		boolean loop = true;

		while (loop) {
			repaint();
			// serviceRepaints waits for the pending paint, so each frame is drawn before the
			// counter moves on.
			serviceRepaints();

			if (frame <= lastFrame) {
				frame++;

				try {
					Thread.sleep(FRAME_DELAY_MS);
				} catch (Exception e) {
					elevatorAction.showLogo();
				}

			} else {
				loop = false;
			}

		}

		elevatorAction.showLogo();
	}

	private void playIntro() {
		// The catch also covers a null introSound left by a failed load.
		try {
			introSound.play(1);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the resource under /ott/ in 320-byte chunks and builds a tone-format Sound. It returns
	 * null when the resource is missing, reading fails or the data is rejected.
	 */
	private Sound loadSound(final String filename) {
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
