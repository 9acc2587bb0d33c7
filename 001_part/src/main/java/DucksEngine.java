import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Up to MAX_DUCKS ducks fly across the play area, each from one side to the other, and leave it.
 * Small ducks are far away: they fly higher and slower and score more.
 */
class DucksEngine {

	private final int MAX_DUCKS = 4;
	// Frames 0..2 flap the wings; frame 3 is the carried and frame 4 the fallen duck.
	private final int FLY_FRAMES = 3;
	private final int[] POINTS = { 20, 10 };

	private DucksCanvas canvas;
	private DucksLocation[] ducks;
	private int[] dY;
	private int count;
	private int nextDuck;
	private Random random = new Random();

	/**
	 * The canvas has no screen size yet; it is read in the other methods.
	 */
	DucksEngine(DucksCanvas canvas) {
		this.canvas = canvas;
		ducks = new DucksLocation[MAX_DUCKS];
		for (int i = 0; i < MAX_DUCKS; i++) {
			ducks[i] = new DucksLocation();
		}
		dY = new int[MAX_DUCKS];
	}

	/**
	 * Clears the sky.
	 */
	synchronized void init() {
		count = 0;
		nextDuck = 0;
	}

	/**
	 * Moves and flaps every duck, lets the ones that crossed the play area go, and brings in a new
	 * one now and then. Ducks drift up or down and turn at the top and bottom of the area.
	 */
	synchronized void tick() {
		int i = 0;
		while (i < count) {
			DucksLocation d = ducks[i];
			Image img = getImage(d);
			d.frame = (d.frame + 1) % FLY_FRAMES;
			d.x += (d.direction == 1 ? 3 : -3) * (d.size + 1);
			d.y += dY[i];
			if ((d.y < canvas.moveDown)
					|| (d.y > canvas.moveDown + canvas.height - img.getHeight())) {
				dY[i] = -dY[i];
				d.y += 2 * dY[i];
			}
			if (((d.direction == 1) && (d.x >= canvas.moveRight + canvas.width))
					|| ((d.direction == 0) && (d.x <= canvas.moveRight - img.getWidth()))) {
				remove(i);
			} else {
				i++;
			}
		}

		if (nextDuck > 0) {
			nextDuck--;
		} else if (count < MAX_DUCKS) {
			DucksLocation d = ducks[count];
			d.size = random.nextInt(2);
			d.direction = random.nextInt(2);
			d.frame = 0;
			Image img = getImage(d);
			// Small ducks keep to the upper half.
			int range = (d.size == 0 ? canvas.height / 2 : canvas.height) - img.getHeight();
			d.y = canvas.moveDown + random.nextInt(range);
			d.x = (d.direction == 1) ? canvas.moveRight - img.getWidth()
					: canvas.moveRight + canvas.width;
			dY[count] = random.nextInt(3) - 1;
			count++;
			nextDuck = 5 + random.nextInt(15);
		}
	}

	/**
	 * The ducks in the sky, in a new array each call.
	 */
	synchronized DucksLocation[] getLocations() {
		DucksLocation[] locations = new DucksLocation[count];
		System.arraycopy(ducks, 0, locations, 0, count);
		return locations;
	}

	/**
	 * A shot at the crosshair square. The first duck that overlaps it is hit: it scores, explodes
	 * on its own layer and falls to the ground for the dog. A shot that hits nothing is one miss.
	 */
	synchronized void check(int catchX, int catchY, int diam) {
		for (int i = 0; i < count; i++) {
			DucksLocation d = ducks[i];
			Image img = getImage(d);
			if ((catchX < d.x + img.getWidth()) && (d.x < catchX + diam)
					&& (catchY < d.y + img.getHeight()) && (d.y < catchY + diam)) {
				canvas.scoreShot(POINTS[d.size]);
				canvas.explosionEngine.add(d.x, d.y, d.size);
				fall(d);
				remove(i);
				return;
			}
		}
		canvas.scoreShot(0);
	}

	/**
	 * Lays the duck in a free row of the dog's array, inside the play area. With every row taken
	 * the duck is lost.
	 */
	private void fall(DucksLocation d) {
		int[][] fallen = canvas.dogEngine.fallenDucksArray;
		int maxX = canvas.moveRight + canvas.width
				- canvas.largeDucks[d.direction][4].getWidth();
		for (int i = 0; i < fallen.length; i++) {
			if (fallen[i][0] == -1) {
				fallen[i][1] = d.direction;
				fallen[i][0] = Math.max(canvas.moveRight, Math.min(d.x, maxX));
				return;
			}
		}
	}

	private void remove(int i) {
		DucksLocation d = ducks[i];
		ducks[i] = ducks[count - 1];
		ducks[count - 1] = d;
		dY[i] = dY[count - 1];
		count--;
	}

	private Image getImage(DucksLocation d) {
		return (d.size == 0) ? canvas.smallDucks[d.direction][d.frame]
				: canvas.largeDucks[d.direction][d.frame];
	}
}
