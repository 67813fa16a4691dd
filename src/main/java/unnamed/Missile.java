package unnamed;

/**
 * A missile flying from a cell on a heading, sinking as it goes; range is its height. It explodes
 * (ignite) on the ground, at the level's edge or on an object, and is gone after the explosion.
 */
public final class Missile extends GameObject {

    public int cellX;
    public int cellY;
    public int range;
    public int heading;
    public byte type;
    private int fixedX;
    private int fixedY;
    private int sinkTime;

    public Missile(int cellX, int cellY, int heading, int z, byte type) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.heading = heading;
        this.range = z;
        this.type = type;
        fixedX = cellX << 16;
        // 16.16 fixed point, so movement below a cell accumulates between frames.
        fixedY = cellY << 16;
    }

    /** Flies one cell per 16 ms and sinks one unit per 25 ms; an explosion lasts its timer. */
    public void advance(int ms) {
        if (state == -1) {
            timer -= ms;
            if (timer <= 0) state = -2;
            return;
        }
        // 1024 * 4 = 4096 sixty-fourths of a thousand per ms, i.e. 1/16 cell per ms: one cell
        // every 16 ms.
        fixedX += (MathTable.cos(heading) * ms) << 2;
        // Minus because y grows downward.
        fixedY -= (MathTable.sin(heading) * ms) << 2;
        cellX = fixedX >> 16;
        cellY = fixedY >> 16;
        sinkTime += ms;
        range -= sinkTime / 25;
        // The remainder is kept: 40 ms sinks 1 unit and carries 15 ms.
        sinkTime %= 25;
        posX = cellX;
        posY = cellY;
        posZ = range;
    }
}
