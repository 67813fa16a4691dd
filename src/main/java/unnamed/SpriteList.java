package unnamed;

/** The scenery of a tile: each item's cell inside the tile, the ground height there and its sprite id. */
public final class SpriteList {

    public byte count;
    public short[] offsetX;
    public short[] offsetY;
    public short[] heights;
    public byte[] spriteIds;

    public SpriteList(int capacity) {
        offsetX = new short[capacity];
        offsetY = new short[capacity];
        heights = new short[capacity];
        spriteIds = new byte[capacity];
    }

    /**
     * Holds at most capacity items; one more overruns the arrays. Ids are cut to bytes,
     * coordinates and height to shorts.
     */
    public void add(int x, int y, int height, int id) {
        offsetX[count] = (short) x;
        offsetY[count] = (short) y;
        heights[count] = (short) height;
        spriteIds[count] = (byte) id;
        count++;
    }
}
