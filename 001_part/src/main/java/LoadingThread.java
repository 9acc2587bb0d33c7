/*
 * Loads the game's resources on its own thread while a form with a ten-step gauge shows progress,
 * storing each result in the midlet's fields. It reads the splash, two scrolling background images
 * and a foreground, 15 explosion frames, 7 dog frames, and 2 by 8 small and large duck frames from
 * fixed resource paths. The canvas is built only after the images, because its constructor copies
 * them from the midlet. Any exception stops loading at that point and is only printed, leaving
 * later fields unset.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class LoadingThread extends Thread {

	private final DucksHunting midlet;

	LoadingThread(DucksHunting midlet) {
		this.midlet = midlet;
	}

	public void run() {
		try {

			midlet.display = Display.getDisplay(midlet);

			// Display gauge when loading the game
			midlet.loadingForm = new Form("Loading...");
			midlet.currentDisplayable = midlet.loadingForm;
			midlet.gauge = new Gauge("Please wait", false, 10, 0);
			midlet.loadingForm.append(midlet.gauge);
			midlet.gauge.setValue(0);
			midlet.display.setCurrent(midlet.loadingForm);


			midlet.backCommand = new Command("Back", Command.BACK, 2);

			midlet.loadHighScore();


			// Load splash screen
			midlet.iGauge = 0;
			midlet.gauge.setValue(++midlet.iGauge);
			midlet.gauge.setValue(++midlet.iGauge);
			midlet.splashImg = Image.createImage("/DucksSplash.png");

			midlet.gauge.setValue(++midlet.iGauge);

			// Load the sky image and clouds image
			midlet.backBelow = new Image[2];
			midlet.backBelow[0] = Image.createImage("/backBelow1.png");
			midlet.backBelow[1] = Image.createImage("/backBelow2.png");

			midlet.backOver = Image.createImage("/backOver.png");

			midlet.gauge.setValue(++midlet.iGauge);

			// Load explosion image
			midlet.expImg = new Image[15];
			for (int i  = 0; i < midlet.expImg.length; i++){
				midlet.expImg[i] = Image.createImage("/e"+ i + ".png");
			}

			midlet.gauge.setValue(++midlet.iGauge);

			// Load dog image
			midlet.dogImg = new Image[7];
			for (int i  = 0; i < midlet.dogImg.length; i++){
				midlet.dogImg[i] = Image.createImage("/d"+ i + ".png");
			}

			midlet.gauge.setValue(++midlet.iGauge);

			// Load small ducks image
			midlet.smallDucks = new Image[2][8];
			for (int i  = 0; i < midlet.smallDucks.length; i++){
				for (int j = 0; j < 8; j++){
					// Names join both indexes, e.g. i 1 and j 3 load "/sd13.png".
					midlet.smallDucks[i][j] = Image.createImage("/sd" + i + "" + j + ".png");
				}
			}

			midlet.gauge.setValue(++midlet.iGauge);

			// Load large ducks image
			midlet.largeDucks = new Image[2][8];
			for (int i  = 0; i < midlet.largeDucks.length; i++){
				for (int j = 0; j < 8; j++){
					midlet.largeDucks[i][j] = Image.createImage("/ld" + i + "" + j + ".png");
				}
			}

			midlet.gauge.setValue(++midlet.iGauge);

			midlet.ducksCanvas = new DucksCanvas(midlet);
			midlet.gauge.setValue(++midlet.iGauge);
			midlet.mainList = new List(midlet.APP_NAME, Choice.IMPLICIT,
					midlet.mainStr, null);
			midlet.mainList.setCommandListener(midlet);
			midlet.gauge.setValue(++midlet.iGauge);
			midlet.currentDisplayable = midlet.mainList;

			midlet.splashCanvas = new DucksHunting.SplashCanvas(midlet);

		} catch (Exception e) {
			e.printStackTrace();
		}

	} // run()

} // Loading Thread
