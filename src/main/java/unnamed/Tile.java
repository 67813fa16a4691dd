package unnamed;

/** One tile of the height map: its cells' signed heights, row by row, and its scenery. */
public final class Tile {

    /**
     * size cells, row by row; cells outside the level's area hold 0.
     */
    public byte[] pixels;
    public SpriteList sprites;

    public Tile(byte[] pixels, SpriteList sprites) {
        this.pixels = pixels;
        this.sprites = sprites;
    }
}
