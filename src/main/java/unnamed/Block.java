package unnamed;

/**
 * An object standing on a path of cells (xs, ys); it starts at point startIndex. PathMover moves
 * it along the path; tileX/tileY are its cell and angle the way it faces.
 */
public class Block extends GameObject {

    public int tileX;
    public int tileY;
    public int angle;

    public Block(byte count, short[] xs, short[] ys, int startIndex) {
        // startIndex must lie within xs and ys; the object starts on that point's cell.
        tileX = xs[startIndex];
        tileY = ys[startIndex];
        posX = tileX;
        posY = tileY;
    }

    /** When moving, takes the cell the object has reached; Level runs explosions down. */
    public final void updateBase(int frames, int delta, boolean moving) {
        // Only a moving object takes its new cell; otherwise posX/posY stay where they were.
        if (moving) {
            posX = tileX;
            posY = tileY;
        }
    }
}
