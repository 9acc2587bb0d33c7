/**
 * Where a duck is and how it is drawn: top-left corner, size 0 (small, behind the foreground) or
 * 1 (large, in front of it), direction 0 (left) or 1 (right) and animation frame, which index
 * smallDucks or largeDucks.
 */
class DucksLocation {
	int x;
	int y;
	int size;
	int direction;
	int frame;
}
