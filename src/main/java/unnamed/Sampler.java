package unnamed;

/**
 * Colours a tile's cells from a palette of colours entries: by the cell's height (its depth for
 * water), size height units spanning the palette, with mode steps of texture between neighbours.
 */
public final class Sampler {

    public TileSet tiles;
    private int mode;
    private int size;
    private int colours;
    private int[] palette;
    private byte[] heights;

    public Sampler(int mode, int size, int colours, int[] palette) {
        this.mode = mode;
        this.size = size;
        this.colours = colours;
        this.palette = palette;
    }

    public void select(int tileX, int tileY) {
        heights = tiles.loadTile(tileX, tileY).pixels;
    }

    public int sample(int cellIndex) {
        int h = heights[cellIndex];
        if (h < 0) h = -h;
        // Height 50 with size 128 and colours 16 gives 6, plus 0..mode-1 of texture from the cell
        // index; mode must not be 0.
        int i = h * colours / size + (cellIndex ^ (cellIndex >> 4)) % mode;
        // Indexes past the palette clamp to its last colour.
        return palette[i < colours ? i : colours - 1];
    }
}
