package unnamed;

/**
 * The frame the terrain view is drawn into: RGB pixels and a depth tag per pixel (the halved
 * distance of what was drawn there, 127 for nothing).
 */
public final class MapLayer {

    public int width;
    public int height;
    public int[] pixels;
    public byte[] tags;

    public MapLayer(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        // One byte per pixel, so depths are halved to fit.
        tags = new byte[width * height];
    }

    /** Sets every tag of the row to value. */
    public void fillRow(int row, byte value) {
        // row must be 0..height-1.
        for (int i = row * width; i < (row + 1) * width; i++) tags[i] = value;
    }

    /** Clears the frame for the next one: black pixels, no depth. */
    public void refresh() {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
            // 127 is the largest byte value, so any halved distance drawn compares as nearer.
            tags[i] = 127;
        }
    }

    /** The layer is always drawn whole, at the windscreen's place, so the viewport keeps nothing. */
    public void setViewport(int x, int y, int w, int h) {
    }

    /** Makes the layer ready for the first frame. */
    public void buildLayer() {
        refresh();
    }
}
