/*
 * Runs the game screen on one animation thread that paints a frame, checks for game end or a new
 * stage, scrolls the two sky images one pixel left, advances the explosion, duck and dog engines
 * every repaintDelay frames, then sleeps delay milliseconds. Keys only set the crosshair velocity
 * dX/dY, which paint applies after clamping to the play area, and FIRE hands the crosshair square
 * to the duck engine. Hits and misses come back through scoreShot, and checkIfGameIsOver turns
 * lives, score and the caught count into game over, a win or a paused new stage. goOn and goWait
 * are shared between the thread and the UI callbacks: pauseAnimation sets goWait, and
 * resumeAnimation clears it and notifies the waiting thread.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DucksCanvas extends FullCanvas implements Runnable {

	/**
	 * Free-heap threshold in bytes below which run, startAnimation and resumeAnimation first ask
	 * for a garbage collection.
	 */
	private final long MIN_MEMORY = 300000;
	/**
	 * Misses that cost one life; the miss count is reset only by losing a life or by a new stage,
	 * not by hits.
	 */
	private final int NUM_TO_DIE = 10;
	/**
	 * A new stage starts each time numDucksCaught reaches a positive multiple of this.
	 */
	private final int NUM_TO_NEW_STAGE = 50;
	/**
	 * Starting sleep per frame in milliseconds; each stage cuts it by 10 while it is above 9, so
	 * 30, 20, 10, 0.
	 */
	private final int INITIAL_DELAY = 30;
	/**
	 * Counts hideNotify calls while the new-stage alert is pending; showNotify resumes only when
	 * the count is odd.
	 */
	private int hideTimes;

	int screenWidth;
	int screenHeight;
	int width;
	int height;
	/**
	 * Left and top offset of the play area, nonzero only when a background image is missing.
	 */
	int moveRight;
	int moveDown;

	private int scoreStrY;

	private int imgHeight;
	private int imgWidth;
	private int ducksHeight;
	
	int catchX;
	int catchY;
	/**
	 * Per-frame crosshair velocity set by the arrow keys and applied in paint.
	 */
	int dX;
	int dY;

	int expX;
	int expY;

	int diam = 16;
	int step = 5;
	boolean doubleStep;
	private int repaintCounter;
	private int repaintDelay;

	/**
	 * Left x of the two sky images, which scroll together one screen width apart.
	 */
	private int skyX1;
	private int skyX2;
	private boolean moveLeft;
	private boolean million;
	private int missed;
	private int numDucksCaught;
	private int oneAfterAnother;
	private String ducksStr;
	private boolean showString;
	private int level;
	private int prevLevel;
	private int score;
	private int lives;
	private int stage;
	boolean exit;
	private Thread t = null;
	private int delay;
	private boolean goOn;
	private boolean goWait;
	private boolean firstTime;
	private boolean afterNewStage;
	private boolean bNewStageAlert;

	boolean newGame;

	boolean sound;

	private Font smallFont;
	private Font bigFont;
	private Font ducksFont;

	Alert newStageAlert;
	Alert gameOverAlert;
	Alert pauseAlert;
	private String resultStr;
	private String titleStr;

	Image[][] smallDucks;
	Image[][] largeDucks;
	private Image backBelow1;
	private Image backBelow2;
	private Image backOver;
	DucksLocation[] locations;
	DucksEngine ducksEngine;
	ExplosionEngine explosionEngine;
	SoundsEngine soundsEngine;
	DogEngine dogEngine;
	DucksHunting midlet;

	/**
	 * Copies images that the midlet has already loaded, so the midlet must load them before this
	 * canvas is built. With all three background images the play area is the full width and top
	 * three quarters of the screen; otherwise it is inset, e.g. a 128x128 screen gives width 118,
	 * height 96, moveRight 5 and moveDown 5.
	 */
	DucksCanvas(DucksHunting midlet) {
		this.midlet = midlet;

		backBelow1 = this.midlet.backBelow[0];
		backBelow2 = this.midlet.backBelow[1];
		backOver = this.midlet.backOver;

		smallDucks = this.midlet.smallDucks;
		largeDucks = this.midlet.largeDucks;

		explosionEngine = new ExplosionEngine(this.midlet.expImg);
		dogEngine = new DogEngine(this);
		soundsEngine = new SoundsEngine();

		ducksEngine = new DucksEngine(this);

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_LARGE);
		ducksFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);

		screenWidth = getWidth();
		screenHeight = getHeight();
		// resultStr is still null here; each alert gets its text later through setString.
		newStageAlert = new Alert("New stage", resultStr, smallDucks[0][5],
				AlertType.INFO);
		gameOverAlert = new Alert("Game over", resultStr, smallDucks[0][5],
				AlertType.INFO);

		if ((backBelow1 != null) && (backBelow2 != null) && (backOver != null)) {
			height = screenHeight - screenHeight / 4;
			width = screenWidth;
			moveRight = 0;
			moveDown = 0;
		} else {
			height = screenHeight - screenHeight / 4;
			width = (screenWidth - 10);
			moveRight = (screenWidth - width) / 2;
			moveDown = 5;
		}

		scoreStrY = screenHeight - 13;

		sound = true;

		prevLevel = 1;
		exit = false;
		firstTime = true;
	}

	/**
	 * Resets the crosshair to the play-area centre, the speeds and the counters, e.g. width 128
	 * and diam 16 give catchX 56. It starts a new thread on the first game or after a game ended,
	 * since checkIfGameIsOver sets firstTime again and drops the thread; otherwise it wakes the
	 * paused one.
	 */
	void init() {
		level = 1;
		catchX = moveRight + width / 2 - diam / 2;
		catchY = moveDown + height / 2 - diam / 2;

		skyX1 = 0;
		skyX2 = screenWidth;
		moveLeft = true;

		delay = INITIAL_DELAY;
		repaintDelay = 3;
		repaintCounter = -1;
		million = false;

		score = 0;
		lives = 3;
		stage = 1;
		missed = 0;
		numDucksCaught = 0;
		oneAfterAnother = 0;

		ducksEngine.init();
		dogEngine.init();

		if (firstTime) {
			firstTime = false;
			startAnimation();
		} else {
			resumeAnimation();
		}
	}

	public void run() {

		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}

		while (goOn) {

			if (goWait) {
				try {
					synchronized (this) {
						// Checked again under the lock, so a resume just before the wait is not missed.
						if (goWait) {
							wait();
						}
					}
				} catch (Exception e) {
				}
			}

			// serviceRepaints returns only after the pending paint has run, so each frame is drawn
			// before the state below advances.
			repaint();
			serviceRepaints();

			checkIfGameIsOver();

			// Once an image is more than a screen width off the left edge it jumps to one screen
			// width right of the other, so the two leapfrog endlessly.
			if (skyX1 < -1 * screenWidth) {
				skyX1 = skyX2 + screenWidth;
			} else {
				skyX1--;
			}

			if (skyX2 < -1 * screenWidth) {
				skyX2 = skyX1 + screenWidth;
			} else {
				skyX2--;
			}

			// The counter starts at -1, so the first tick comes one frame later than the following
			// ones; a repaintDelay of 1 or 0 ticks every frame.
			repaintCounter++;
			if (repaintCounter >= repaintDelay) {
				repaintCounter = 0;
				explosionEngine.tick();
				ducksEngine.tick();
				dogEngine.tick();
			}

			try {
				Thread.sleep(delay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a thread only when none exists; otherwise it just sets goOn again.
	 */
	void startAnimation() {
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
		goOn = true;
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Hidden while running by anything but the two alerts, the game pauses and returns to the main
	 * list.
	 */
	protected void hideNotify() {

		if (bNewStageAlert){
			hideTimes++;
		}
		if (!newStageAlert.isShown() && !gameOverAlert.isShown() && goOn && !goWait) {
			pauseAnimation();
			midlet.currentDisplayable = midlet.mainList;
			midlet.display.setCurrent(midlet.currentDisplayable);
		}
	}

	protected void showNotify() {
		// Resumes after the new-stage alert only once the canvas has been hidden an odd number of
		// times since the stage began.
		if (bNewStageAlert && goWait && (hideTimes % 2 == 1)){
			resumeAnimation();
			bNewStageAlert = false;
		}
	}

	void pauseAnimation() {
		goWait = true;
	}

	void resumeAnimation() {
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
		goWait = false;
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * The loop ends after its current pass; clearing t lets startAnimation create a fresh thread.
	 */
	void stopAnimation() {
		goOn = false;
		t = null;
	}

	/**
	 * Draws back to front: sky, size-0 ducks and layer-0 explosions, the foreground image or green
	 * border, size-1 ducks and layer-1 explosions, fallen ducks, the dog, the crosshair and the
	 * status line.
	 */
	public void paint(Graphics g) {

		if ((backBelow1 != null) && (backBelow2 != null)) {
			g
					.drawImage(backBelow1, skyX1, 0, Graphics.TOP
							| Graphics.LEFT);
			g
					.drawImage(backBelow2, skyX2, 0, Graphics.TOP
							| Graphics.LEFT);
		} else {
			g.setColor(0x64b87b);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

		locations = null;
		locations = ducksEngine.getLocations();

		for (int i = 0; i < locations.length; i++) {
			if ((locations[i].size == 0)
					&& (smallDucks[locations[i].direction][locations[i].frame] != null)) {
				g.drawImage(smallDucks[locations[i].direction][locations[i].frame],
						locations[i].x, locations[i].y, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		// Ten matches the fixed number of explosion slots.
		for (int i = 0; i < 10; i++) {
			if ((explosionEngine.isExplosionBehind(i))
					&& (explosionEngine.getImage(i) != null)) {
				g.drawImage(explosionEngine.getImage(i),
						explosionEngine.getX(i), explosionEngine.getY(i),
						Graphics.TOP | Graphics.LEFT);
			}
		}

		// Without a foreground image, the area outside the play rectangle is filled green and the
		// rectangle outlined.
		if (backOver == null) {
			g.setColor(0x64b87b);
			g.fillRect(0, 0, screenWidth, moveDown);
			g.fillRect(0, moveDown + height, screenWidth, screenHeight - moveDown
					- height);
			g.fillRect(0, 0, moveRight, screenHeight);
			g.fillRect(moveRight + width, 0, screenWidth - moveRight - width,
					screenHeight);
			g.setColor(0, 100, 0);
			g.drawRect(moveRight, moveDown, width, height);
		} else {
			g.drawImage(backOver, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i < locations.length; i++) {
			if ((locations[i].size == 1)
					&& (largeDucks[locations[i].direction][locations[i].frame] != null)) {
				g.drawImage(largeDucks[locations[i].direction][locations[i].frame],
						locations[i].x, locations[i].y, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		for (int i = 0; i < 10; i++) {
			if ((explosionEngine.isExplosionInFront(i))
					&& (explosionEngine.getImage(i) != null)) {
				g.drawImage(explosionEngine.getImage(i),
						explosionEngine.getX(i), explosionEngine.getY(i),
						Graphics.TOP | Graphics.LEFT);
			}
		}

		int direction;
		// Rows whose x is -1 are empty; others draw frame 4 of the large duck facing the stored
		// direction, on the ground line.
		for (int i = 0; i < dogEngine.fallenDucksArray.length; i++) {
			if (dogEngine.fallenDucksArray[i][0] > -1) {
				direction = dogEngine.fallenDucksArray[i][1];
				if (largeDucks[direction][4] != null) {

					g.drawImage(largeDucks[direction][4],
							dogEngine.fallenDucksArray[i][0], height + 3,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		if (dogEngine.isRunning()) {
			// Draws the carried duck only when carryDuck is at or left of the dog's horizontal
			// centre.
			if ((dogEngine.getImage() != null)
					&& (dogEngine.carryDuck <= dogEngine.getX()
							+ dogEngine.getImage().getWidth() / 2)
					&& (largeDucks[1][3] != null)) {
				g.drawImage(largeDucks[1][3], dogEngine.getX(), height + 3,
						Graphics.TOP | Graphics.LEFT);
			}

			if (dogEngine.getImage() != null) {
				g.drawImage(dogEngine.getImage(), dogEngine.getX(), height + 3,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		g.setColor(0xa00000);

		// repaints the circle etc.
		if ((dX < 0) && (catchX < moveRight)) {
			dX = 0;
			catchX = moveRight + 1;
		}
		if ((dX > 0) && (catchX > moveRight + width - diam)) {
			dX = 0;
			catchX = moveRight + width - diam - 1;
		}
		catchX += dX;
		if ((dY < 0) && (catchY < moveDown)) {
			dY = 0;
			catchY = moveDown + 1;
		}
		if ((dY > 0) && (catchY > moveDown + height - diam)) {
			dY = 0;
			catchY = moveDown + height - diam - 1;
		}
		catchY += dY;
		// An outer circle, an inner circle of half the diameter and four ticks a quarter diameter
		// long; with diam 16 the inner circle is 8 wide at offset 4.
		g.drawArc(catchX, catchY, diam, diam, 0, 360);
		g.drawArc(catchX + diam / 4, catchY + diam / 4, diam / 2, diam / 2, 0,
				360);
		g.drawLine(catchX + diam / 2, catchY, catchX + diam / 2, catchY + diam
				/ 4);
		g.drawLine(catchX + diam / 2, catchY + diam - diam / 4, catchX + diam
				/ 2, catchY + diam);
		g.drawLine(catchX, catchY + diam / 2, catchX + diam / 4, catchY + diam
				/ 2);
		g.drawLine(catchX + diam - diam / 4, catchY + diam / 2, catchX + diam,
				catchY + diam / 2);

		g.setFont(smallFont);
		g.setColor(0xffcc00);

		g.drawString("stage:" + String.valueOf(stage), moveRight + 1,
				scoreStrY, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(score), screenWidth / 2, scoreStrY,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString("lives:" + String.valueOf(lives), moveRight + width - 1,
				scoreStrY, Graphics.TOP | Graphics.RIGHT);

	}

	/**
	 * Only direction actions and keys 1, 3, 7 and 9 repeat; keyPressed decides what each does.
	 */
	protected void keyRepeated(int keyCode) {
		if (!goWait) {
			if ((getGameAction(keyCode) == RIGHT)
					|| ((getGameAction(keyCode) == LEFT))
					|| ((getGameAction(keyCode) == UP))
					|| (getGameAction(keyCode) == DOWN) || (keyCode == KEY_NUM1)
					|| (keyCode == KEY_NUM3) || (keyCode == KEY_NUM7)
					|| (keyCode == KEY_NUM9)) {
				keyPressed(keyCode);
			}
		}
	}

	/**
	 * Each arrow release stops only its own axis, so the other direction keeps moving.
	 */
	protected void keyReleased(int keyCode) {
		if (keyCode == KEY_LEFT_ARROW) {
			dX = 0;
		}
		if (keyCode == KEY_RIGHT_ARROW) {
			dX = 0;
		}
		if (keyCode == KEY_UP_ARROW) {
			dY = 0;
		}
		if (keyCode == KEY_DOWN_ARROW) {
			dY = 0;
		}
	}

	/**
	 * Arrow codes set one axis each, so holding left then up moves diagonally. Soft keys pause and
	 * show the main list; nothing reacts while paused.
	 */
	protected synchronized void keyPressed(int keyCode) {
		if (!goWait) {
			if ((keyCode != KEY_SOFTKEY1) && (keyCode != KEY_SOFTKEY2)) {
				if (keyCode == KEY_RIGHT_ARROW) { // right
					dX = +1 * step;
				} else {
					if (keyCode == KEY_LEFT_ARROW) { // left
						dX = -1 * step;
					} else {
						if (keyCode == KEY_UP_ARROW) { // up
							dY = -1 * step;
						} else {
							if (keyCode == KEY_DOWN_ARROW) { // down
								dY = +1 * step;
							} else {
								if (getGameAction(keyCode) == FIRE) { // hit

									if (sound){
										soundsEngine.playShot();
									}
									// The duck engine gets the crosshair's top-left corner and
									// size and reports back through scoreShot.
									ducksEngine.check(catchX, catchY, diam);
								}
							}
						}
					}
				}
			} else {
				// retract the menu
				pauseAnimation();
				midlet.currentDisplayable = midlet.mainList;
				midlet.display.setCurrent(midlet.currentDisplayable);
			}
		}
	}

	/**
	 * Positive points are a hit, zero or less a miss. At each multiple of 10 up to 90 consecutive
	 * hits, a bonus equal to the streak is added, and 1000 at 100, after which the streak
	 * restarts; e.g. the 30th hit worth 5 adds 35. A hit also clears afterNewStage so the next
	 * multiple of 50 can start a stage.
	 */
	void scoreShot(int points) {
		if (points > 0) {
			afterNewStage = false;
			numDucksCaught++;
			score += points;
			oneAfterAnother++;
			switch (oneAfterAnother) {
			case 10:
				score += 10;
				break;
			case 20:
				score += 20;
				break;
			case 30:
				score += 30;
				break;
			case 40:
				score += 40;
				break;
			case 50:
				score += 50;
				break;
			case 60:
				score += 60;
				break;
			case 70:
				score += 70;
				break;
			case 80:
				score += 80;
				break;
			case 90:
				score += 90;
				break;
			case 100:
				score += 1000;
				oneAfterAnother = 0;
				break;
			default:
				break;
			}
		} else {
			missed++;
			oneAfterAnother = 0;
			if (missed >= NUM_TO_DIE) {
				missed = 0;
				lives--;
				if (sound){
					soundsEngine.playMissedLife();
				}
			}
		}
	}

	/**
	 * level is set only by init, to 1, so this uses slot 0 and record 1 and writes 3 bytes.
	 * Returns true once the in-memory best changes, even if the record store cannot be opened or
	 * written.
	 */
	private boolean saveIfHighestScore() {
		if (score > DucksHunting.highScores[level - 1]) {
			DucksHunting.highScores[level - 1] = score;

			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore("highScores", false);
				store.setRecord(level, DucksHunting.scoreBytes(score), 0, 3);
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
			return true;
		}
		return false;
	}

	/**
	 * Runs on the animation thread after each paint. No lives left ends the game; otherwise a
	 * score of at least 1000000 wins; otherwise a positive multiple of 50 caught ducks starts a
	 * new stage.
	 */
	private void checkIfGameIsOver() {
		if (lives < 1) {
			stopAnimation();
			firstTime = true;
			if (saveIfHighestScore()) {
				resultStr = "Congratulations!\n" + "Best result!!!\n"
						+ "Your score is " + score + "!" + "\nYou shot "
						+ numDucksCaught + " ducks and reached stage " + stage
						+ "!";
			} else {
			resultStr = "You reached stage " + stage + "." + "\nYou shot "
					+ numDucksCaught + " ducks and your score is " + score
					+ "!";
			}
			gameOverAlert.setString(resultStr);
			gameOverAlert.setTimeout(Alert.FOREVER);

			midlet.mainList.delete(0);
			midlet.currentDisplayable = midlet.mainList;
			midlet.display.setCurrent(gameOverAlert, midlet.currentDisplayable);

		} else {
			if (score >= 1000000) {
				stopAnimation();
				firstTime = true;
				saveIfHighestScore();
				million = true;
				resultStr = "Congratulations!!!\n"
					+ "You are the best!\n"
						+ "You shot " + numDucksCaught + " ducks, scored million points and won the game on stage " + stage
						+ "!";
				gameOverAlert.setString(resultStr);
				gameOverAlert.setTimeout(Alert.FOREVER);

				midlet.mainList.delete(0);
				midlet.currentDisplayable = midlet.mainList;
				midlet.display.setCurrent(gameOverAlert, midlet.currentDisplayable);

			} else {
				// new stage
				if (!afterNewStage && (numDucksCaught > 0)
						&& (numDucksCaught % NUM_TO_NEW_STAGE == 0)) {
					afterNewStage = true;
					pauseAnimation();
					lives++;
					stage++;
					missed = 0;
					if (delay > 9) {
						delay -= 10;
					}
					if (repaintDelay > 0) {
						repaintDelay--;
					}
					// hideTimes starts at zero so that showNotify can tell when the alert has been
					// dismissed.
					bNewStageAlert = true;
					hideTimes = 0;

					explosionEngine.init();
					dogEngine.init();
					ducksEngine.init();

					resultStr = "Congratulations!!!\n" + "You shot "
							+ numDucksCaught + " ducks and reached stage "
							+ stage + "!!!\n" + "Your score is " + score
							+ " and you get a new life!";
					newStageAlert.setString(resultStr);
					newStageAlert.setTimeout(Alert.FOREVER);
					// No next screen is given, so after dismissal the display returns to the
					// canvas, where showNotify resumes play.
					midlet.display.setCurrent(newStageAlert);
				}
			}
		}
	}
}
