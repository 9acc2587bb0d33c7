import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The midlet. LoadingThread fills its fields; it then shows the splash and the main list, and
 * answers the list and the high-score screen.
 */
public class DucksHunting extends MIDlet implements CommandListener {

	private final int SPLASH_TIME = 2000;

	// One best score per level; the canvas only plays level 1.
	static int[] highScores = new int[1];

	final String APP_NAME = "Ducks Hunting";
	// "Continue" is inserted before these while a game exists.
	String[] mainStr = { "New game", "High score", "Sound: on", "Exit" };

	Display display;
	Form loadingForm;
	Displayable currentDisplayable;
	Gauge gauge;
	int iGauge;
	Command backCommand;

	Image splashImg;
	Image[] backBelow;
	Image backOver;
	Image[] expImg;
	Image[] dogImg;
	Image[][] smallDucks;
	Image[][] largeDucks;

	DucksCanvas ducksCanvas;
	List mainList;
	SplashCanvas splashCanvas;

	private LoadingThread loadingThread;

	/**
	 * startApp runs again after pauseApp, so the game is loaded only once. When loading is done
	 * the splash is shown for a while, then the main list.
	 */
	public void startApp() {
		if (loadingThread == null) {
			loadingThread = new LoadingThread(this);
			loadingThread.start();
			new Thread() {
				public void run() {
					try {
						loadingThread.join();
						if (splashCanvas != null) {
							display.setCurrent(splashCanvas);
							Thread.sleep(SPLASH_TIME);
							display.setCurrent(currentDisplayable);
						}
					} catch (InterruptedException e) {
					}
				}
			}.start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (ducksCanvas != null) {
			ducksCanvas.stopAnimation();
			ducksCanvas.resumeAnimation();
		}
	}

	/**
	 * Opens the "highScores" store, creating one 3-byte record per level when it is empty, and
	 * reads the records into highScores.
	 */
	void loadHighScore() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("highScores", true);
			if (store.getNumRecords() == 0) {
				for (int i = 0; i < highScores.length; i++) {
					store.addRecord(scoreBytes(0), 0, 3);
				}
			}
			for (int i = 0; i < highScores.length; i++) {
				byte[] b = store.getRecord(i + 1);
				highScores[i] = ((b[0] & 0xff) << 16) | ((b[1] & 0xff) << 8)
						| (b[2] & 0xff);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * The score as 3 bytes, highest first, so up to 16,777,215 fits.
	 */
	static byte[] scoreBytes(int score) {
		return new byte[] { (byte) (score >> 16), (byte) (score >> 8), (byte) score };
	}

	/**
	 * The list's entries are told apart by their place among mainStr, since "Continue" shifts
	 * them down by one while a game exists.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			currentDisplayable = mainList;
			display.setCurrent(currentDisplayable);
		} else if (c == List.SELECT_COMMAND) {
			int offset = mainList.size() - mainStr.length;
			switch (mainList.getSelectedIndex() - offset) {
			case -1: // Continue
				currentDisplayable = ducksCanvas;
				display.setCurrent(currentDisplayable);
				ducksCanvas.resumeAnimation();
				break;
			case 0: // New game
				if (offset == 0) {
					mainList.insert(0, "Continue", null);
				}
				currentDisplayable = ducksCanvas;
				display.setCurrent(currentDisplayable);
				ducksCanvas.init();
				break;
			case 1: // High score
				Form form = new Form("High score");
				form.append("Best score: " + highScores[0]);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				display.setCurrent(form);
				break;
			case 2: // Sound
				ducksCanvas.sound = !ducksCanvas.sound;
				mainList.set(offset + 2, ducksCanvas.sound ? "Sound: on"
						: "Sound: off", null);
				break;
			case 3: // Exit
				destroyApp(true);
				notifyDestroyed();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the splash image in the middle of a white screen.
	 */
	static class SplashCanvas extends Canvas {

		private final DucksHunting midlet;

		SplashCanvas(DucksHunting midlet) {
			this.midlet = midlet;
		}

		protected void paint(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(midlet.splashImg, getWidth() / 2, getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
