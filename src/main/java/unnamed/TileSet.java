package unnamed;

import java.io.DataInputStream;

/**
 * The level's height map in square tiles of width cells, tiles a side, the world wrapping at its
 * edges. The map file holds the level's area (shorts left, top, width, height in cells), its
 * signed heights row by row, then its scenery (a short count, then short x, short y, byte id).
 * Cells outside the area are sea to the eye and 128 high to the vehicle, which cannot pass them.
 */
public final class TileSet {

    public int width;
    public int height;
    public int shift;
    public int mask;
    public int size;
    public int maskX;
    public int maskY;
    public int baseHeight = 0;
    public int left, top, areaWidth, areaHeight;
    public Sampler nearSampler;
    public Sampler farSampler;
    private byte[] heights;
    private Tile[] tiles;
    private Tile sea;
    private int centerX, centerY;

    public TileSet(String path, int cellsPerTile, int tilesPerSide) throws Exception {
        width = height = cellsPerTile;
        shift = MathTable.scaleShift(cellsPerTile);
        // mask, shift and the tile wrap only work when cellsPerTile and tilesPerSide are powers of
        // two, with shift used as the base-2 logarithm.
        mask = cellsPerTile - 1;
        size = cellsPerTile * cellsPerTile;
        maskX = maskY = tilesPerSide - 1;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        left = in.readShort();
        top = in.readShort();
        areaWidth = in.readShort();
        areaHeight = in.readShort();
        heights = new byte[areaWidth * areaHeight];
        in.readFully(heights);
        int count = in.readShort();
        short[] xs = new short[count], ys = new short[count];
        byte[] ids = new byte[count];
        // Counting scenery per tile first lets each tile's SpriteList be made at exactly the size
        // the adds below fill.
        int[] perTile = new int[tilesPerSide * tilesPerSide];
        for (int i = 0; i < count; i++) {
            xs[i] = in.readShort();
            ys[i] = in.readShort();
            ids[i] = in.readByte();
            perTile[tileIndex(xs[i] >> shift, ys[i] >> shift)]++;
        }
        in.close();
        // One shared all-zero tile without scenery stands for every tile outside the area; scenery
        // placed there would overrun its empty list.
        sea = new Tile(new byte[size], new SpriteList(0));
        tiles = new Tile[tilesPerSide * tilesPerSide];
        // Only tiles overlapping the area are built: with 64-cell tiles, left 100 and width 60
        // give tx 1 and 2.
        for (int ty = top >> shift; ty <= (top + areaHeight - 1) >> shift; ty++) {
            for (int tx = left >> shift; tx <= (left + areaWidth - 1) >> shift; tx++) {
                byte[] pixels = new byte[size];
                for (int i = 0; i < size; i++) {
                    int h = heightAt((tx << shift) + (i & mask), (ty << shift) + (i >> shift));
                    // In-area heights are bytes, so 128 only marks outside cells; those draw at
                    // height 0 while heightAt still gives 128 to the vehicle.
                    pixels[i] = (byte) (h == 128 ? 0 : h);
                }
                tiles[tileIndex(tx, ty)] = new Tile(pixels, new SpriteList(perTile[tileIndex(tx, ty)]));
            }
        }
        for (int i = 0; i < count; i++) {
            // Scenery keeps its world height from heightAt, not the tile's copy.
            loadTile(xs[i] >> shift, ys[i] >> shift).sprites.add(xs[i] & mask, ys[i] & mask, heightAt(xs[i], ys[i]), ids[i]);
        }
    }

    private int tileIndex(int tx, int ty) {
        // Tile coordinates wrap: with 8 tiles a side, tx -1 is 7.
        return (ty & maskY) * (maskX + 1) + (tx & maskX);
    }

    /** The height of a world cell; 128 outside the level's area. */
    public int heightAt(int x, int y) {
        x -= left;
        y -= top;
        if (x < 0 || y < 0 || x >= areaWidth || y >= areaHeight) return 128;
        return heights[y * areaWidth + x];
    }

    /** The tile at tile coordinates, wrapped into the world. */
    public Tile loadTile(int tx, int ty) {
        Tile tile = tiles[tileIndex(tx, ty)];
        return tile == null ? sea : tile;
    }

    /** Tiles stay loaded for the whole level, so a released one needs nothing. */
    public void release(Tile tile) {
    }

    public void setCenter(int tx, int ty) {
        centerX = tx;
        centerY = ty;
    }

    /** Fills a side x side cache with the tiles around the centre. */
    public void fillCache(Tile[] cache, int side) {
        for (int i = 0; i < cache.length; i++) {
            // Row by row with the centre tile at (side >> 1, side >> 1); side 3 covers centre - 1
            // to centre + 1, and cache needs side * side slots.
            cache[i] = loadTile(centerX - (side >> 1) + i % side, centerY - (side >> 1) + i / side);
        }
    }

    public void setTiles(Sampler floor, Sampler wall) {
        nearSampler = floor;
        farSampler = wall;
        // Both samplers point back here, as their select loads tiles from this set.
        floor.tiles = this;
        wall.tiles = this;
    }
}
