import javax.microedition.lcdui.Image;

/**
 * The dog runs along the ground from left to right when ducks have fallen, picks up each one it
 * reaches and carries them off the screen.
 */
class DogEngine {

	private final int STEP = 6;

	// Rows are {x, direction}; x -1 marks a free row.
	int[][] fallenDucksArray = new int[5][2];
	// The x of the first duck of a run; the canvas draws it carried once the dog has reached it.
	int carryDuck;

	private DucksCanvas canvas;
	private boolean running;
	private int x;
	private int frame;

	/**
	 * The canvas has no screen size yet; it is read in tick.
	 */
	DogEngine(DucksCanvas canvas) {
		this.canvas = canvas;
		init();
	}

	/**
	 * No fallen ducks and no dog.
	 */
	void init() {
		for (int i = 0; i < fallenDucksArray.length; i++) {
			fallenDucksArray[i][0] = -1;
		}
		running = false;
	}

	/**
	 * A run starts at the left edge for the leftmost fallen duck. The dog picks up every duck
	 * under it and stops once it is past the right edge.
	 */
	void tick() {
		int half = getImage().getWidth() / 2;
		if (!running) {
			carryDuck = -1;
			for (int i = 0; i < fallenDucksArray.length; i++) {
				if ((fallenDucksArray[i][0] > -1)
						&& ((carryDuck == -1) || (fallenDucksArray[i][0] < carryDuck))) {
					carryDuck = fallenDucksArray[i][0];
				}
			}
			if (carryDuck > -1) {
				running = true;
				x = -half;
				frame = 0;
			}
			return;
		}

		x += STEP;
		frame = (frame + 1) % canvas.midlet.dogImg.length;
		for (int i = 0; i < fallenDucksArray.length; i++) {
			if ((fallenDucksArray[i][0] >= x - half) && (fallenDucksArray[i][0] <= x + half)) {
				fallenDucksArray[i][0] = -1;
			}
		}
		if (x - half > canvas.screenWidth) {
			running = false;
		}
	}

	boolean isRunning() {
		return running;
	}

	Image getImage() {
		return canvas.midlet.dogImg[frame];
	}

	int getX() {
		return x;
	}
}
