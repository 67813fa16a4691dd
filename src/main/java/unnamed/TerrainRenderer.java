/*
 * Renders heightmap terrain by marching one ray per two-pixel screen column away from the camera
 * through tiled height data. Each ray paints a vertical span wherever a sample rises above what
 * that column already shows, and the column can then be topped with a backdrop image. Tiles are
 * held in a square cache centred on the camera's tile: moveTo scrolls or flushes it,
 * updateVisibleTiles returns tiles that leave the view box, and drawColumns loads missing tiles on
 * demand. init must run before moveTo, and clampHeights must run before draw.
 */
package unnamed;

public final class TerrainRenderer
{
    /**
     * Camera position in 16.16 fixed point. cameraX/cameraY hold its integer part and tileX/tileY
     * the tile it lies in.
     */
    public int viewX;
    public int viewY;
    public int cameraX;
    public int cameraY;
    public int tileX;
    public int tileY;
    public int cameraHeight;
    public int headingDeg;
    public int rightHeadingDeg;
    public int lastAngleA;
    public int lastAngleB;
    /**
     * Edge ray directions for the first and last column. Each column's ray steps from dir toward
     * plane by dxPerColumn/dyPerColumn.
     */
    public int dirX;
    public int dirY;
    public int planeX;
    public int planeY;
    public int dxPerColumn;
    public int dyPerColumn;
    public int screenWidth;
    public int halfWidth;
    public int maxDistance;
    public int screenHeight;
    public int fovOffset;
    public int horizon;
    public int heightOffset;
    public int numRows;
    public int numRanges;
    /**
     * Ascending step counts that end each distance band. The last entry is the farthest step and
     * becomes numRows.
     */
    public int[] rangeLimits;
    public int detail = 3;
    private short[] floorHeights;
    private short[] ceilHeights;
    /**
     * Per-step shading multiplier (out of 16) and additive offset, both indexed by ray step.
     */
    private byte[] shadeLevels;
    private int[] shadeOffsets;
    public int brightness;
    /**
     * For each column, the screen row, counted up from the bottom, where a sample at camera height
     * lands. Set by setFov.
     */
    private int[] columnTops;
    private int[] rowOffsets;
    private int[] scaleTable;
    public int[] rowScale;
    public MapLayer screen;
    public TileSet tileSource;
    public BackdropImage settings;
    /**
     * Row-major grid of cacheSide by cacheSide tiles with the camera's tile at cacheCenter. Null
     * slots are loaded when a ray reaches them.
     */
    private Tile[] tileCache;
    private int cacheSide;
    private int cacheHalf;
    private int cacheSize;
    private int cacheCenter;
    public int worldWidth;
    public int tileShift;
    public int worldHeight;
    public int tileSize;
    public int rangeMinX;
    public int rangeMinY;
    public int rangeMaxX;
    public int rangeMaxY;
    /**
     * Starts as an empty box (min above max), so the first prune releases nothing.
     */
    public int prevMinX = 1;
    public int prevMaxX = 0;
    public int prevMinY = 1;
    public int prevMaxY = 0;

    public TerrainRenderer(TileSet tileSource, BackdropImage settings)
    {
        this.settings = settings;
        this.tileSource = tileSource;
        this.worldWidth = tileSource.width;
        this.tileShift = tileSource.shift;
        this.worldHeight = tileSource.height;
        this.tileSize = tileSource.size;
        // -100 never equals a normalized angle, so the first setHeading and setFov calls always
        // rebuild their tables.
        this.headingDeg = -100;
        this.lastAngleA = -100;
        this.lastAngleB = -100;
    }

    public final void init(MapLayer screen, int fovAngle, int scaleAngle,
                           int horizon, int detailRows, int[] rangeLimits,
                           int zoomFactor, int spriteScale, int shadeMode)
    {
        this.screen = screen;
        this.screenWidth = screen.width;
        this.screenHeight = screen.height;
        this.fovOffset = fovAngle;
        this.horizon = horizon;
        this.detail = detailRows;
        this.rangeLimits = rangeLimits;
        this.halfWidth = this.screenWidth >> 1;
        // Equal to screenWidth plus half of it, so sprite culling allows a margin of halfWidth
        // past each screen edge.
        this.maxDistance = this.screenWidth * 3 >> 1;
        this.numRanges = rangeLimits.length;
        // rangeLimits must hold at least two entries, since the shading setup reads the first two.
        this.numRows = rangeLimits[(this.numRanges - 1)];
        this.brightness = shadeMode;
        this.shadeLevels = new byte[this.numRows];
        this.shadeOffsets = new int[this.numRows];
        int i;
        // Steps before the first limit are drawn unshaded: level 16 with no offset.
        for (i = 0; i < rangeLimits[0]; i++)
        {
            this.shadeLevels[i] = 16;
            this.shadeOffsets[i] = 0;
        }
        // Between the first two limits the level falls linearly from 15, in 16.16 fixed point,
        // losing 12 levels across the band. For example, limits 40 and 100 give a decrement of
        // 13107, so step 99 ends at level 3. Entries from rangeLimits[1] onward keep Java's
        // default of zero.
        int j = rangeLimits[1] != rangeLimits[0] ? 786432
                / (rangeLimits[1] - rangeLimits[0]) : 0;
        int k = 983040;
        for (i = rangeLimits[0]; i < rangeLimits[1]; i++)
        {
            this.shadeLevels[i] = (byte) (k >> 16);
            this.shadeOffsets[i] = (this.brightness * (16 - (k >> 16)));
            k -= j;
        }
        this.columnTops = new int[this.halfWidth];
        this.scaleTable = new int[this.numRows];
        this.rowOffsets = new int[this.screenHeight + 1];
        int scale = MathTable.fixedScale(scaleAngle);
        // Index 0 stays zero. The factor shrinks in inverse proportion to the step count i, so
        // farther samples rise less on screen.
        for (i = 1; i < this.numRows; i++)
        {
            this.scaleTable[i] = ((167772160 / (scale * i) << 6 >> 2) * spriteScale >> 4);
        }
        int kt = this.screenHeight - 1;
        for (i = this.screenHeight - 1; i >= 0; i--)
        {
            // Row offsets count upward from the bottom, so row 0 of the column is the last screen
            // line. The spare entry above the top row is read, not used, by the sky fill of a
            // column drawn to the top.
            this.rowOffsets[i] = ((kt - i) * this.screenWidth);
        }
        this.rowScale = new int[this.numRows];
        scale = MathTable.fixedScale(fovAngle);
        for (i = 1; i < this.numRows; i++)
        {
            // Horizontal projection factor per step for sprites, also inversely proportional to
            // distance.
            this.rowScale[i] = (this.halfWidth << 18) / (scale * i);
        }
        // The side is always odd (an even number plus 3), so the grid has a true centre. For
        // example, 100 rows and width 32 give 300 / 64 = 4, a side of 11, a size of 121, a half of
        // 5 and a centre of 60, which is row 5, column 5.
        this.cacheSide = (this.numRows * 3 / (this.worldWidth * 2) * 2 + 3);
        this.cacheHalf = (this.cacheSide >> 1);
        this.cacheSize = (this.cacheSide * this.cacheSide);
        this.tileCache = new Tile[this.cacheSize];
        this.tileSource.fillCache(this.tileCache, this.cacheSide);
        this.cacheCenter = (this.cacheSize >> 1);
    }

    public final void moveTo(int x, int y, int heading, int height,
                             int pitch, int roll)
    {
        this.viewX = x;
        this.viewY = y;
        // Positions are 16.16 fixed point, and the tile is the integer position shifted right by
        // tileShift.
        this.cameraX = (x >> 16);
        this.cameraY = (y >> 16);
        int newTileX = this.cameraX >> this.tileShift;
        int newTileY = this.cameraY >> this.tileShift;
        // The shift is old tile minus new tile. Moving one tile toward larger x gives shiftX -1
        // and a flat shift of -1, which pulls every cached tile one slot toward the start of the
        // array.
        int shiftX = this.tileX - newTileX;
        int shiftY = this.tileY - newTileY;
        int shiftIdx = shiftX + shiftY * this.cacheSide;
        this.tileX = newTileX;
        this.tileY = newTileY;
        this.tileSource.setCenter(this.tileX, this.tileY);
        // A jump of cacheHalf tiles or more on either axis empties the whole cache instead of
        // scrolling it. With a side of 11, a move of 5 tiles flushes.
        if ((shiftX >= this.cacheHalf) || (shiftX <= -this.cacheHalf)
                || (shiftY >= this.cacheHalf) || (shiftY <= -this.cacheHalf))
        {
            for (int i = 0; i < this.cacheSize; i++)
            {
                releaseTile(i);
            }
        } else if (shiftIdx != 0)
        {
            int j;
            if (shiftIdx > 0)
            {
                // Tiles that the copy is about to overwrite are released first, so tiles pushed
                // off the end go back to the tile source.
                for (j = this.cacheSize - shiftIdx; j < this.cacheSize; j++)
                {
                    releaseTile(j);
                }
                System.arraycopy(this.tileCache, 0, this.tileCache, shiftIdx, this.cacheSize - shiftIdx);
                // The slots the copy leaves behind still hold tiles that now sit in their new
                // slots too, so they are emptied, not released.
                for (j = 0; j < shiftIdx; j++) this.tileCache[j] = null;
            }
            if (shiftIdx < 0)
            {
                for (j = -shiftIdx - 1; j >= 0; j--)
                {
                    releaseTile(j);
                }
                System.arraycopy(this.tileCache, -shiftIdx, this.tileCache, 0, this.cacheSize + shiftIdx);
                for (j = this.cacheSize + shiftIdx; j < this.cacheSize; j++) this.tileCache[j] = null;
            }
            int k;
            int l;
            // The flat copy wraps across rows, carrying tiles from one row's edge into the
            // opposite edge of the next row, so those columns are released here. The shiftY loops
            // then clear whole rows that entered at the top or bottom.
            if (shiftX > 0)
            {
                j = 0;
                for (k = 0; k < this.cacheSide; k++)
                {
                    l = j;
                    for (int idx = 0; idx < shiftX; idx++)
                    {
                        releaseTile(l);
                        l++;
                    }
                    j += this.cacheSide;
                }
            }
            if (shiftX < 0)
            {
                j = this.cacheSide - 1;
                for (k = 0; k < this.cacheSide; k++)
                {
                    l = j;
                    for (int idx = 0; idx > shiftX; idx--)
                    {
                        releaseTile(l);
                        l--;
                    }
                    j += this.cacheSide;
                }
            }
            if (shiftY > 0)
            {
                for (j = this.cacheSide * shiftY - 1; j >= 0; j--)
                {
                    releaseTile(j);
                }
            }
            if (shiftY < 0)
            {
                for (j = this.cacheSide * (this.cacheSide + shiftY); j < this.cacheSize; j++)
                {
                    releaseTile(j);
                }
            }
        }
        this.cameraHeight = height;
        setHeading(heading);
        setFov(pitch, roll);
        // Baseline for placing the backdrop: the camera height projected at the farthest step,
        // negated.
        this.heightOffset = (-height * this.scaleTable[(this.numRows - 1)] >> 16);
    }

    private void setHeading(int angle)
    {
        // The angle is normalized into 0..359 because it indexes cosTable and sinTable directly.
        if ((angle %= 360) < 0)
        {
            angle += 360;
        }
        if (this.headingDeg == angle)
            return;
        this.headingDeg = angle;
        // Backdrop column for screen column 0. Each further column steps one degree back from it.
        this.rightHeadingDeg = (this.headingDeg + this.fovOffset);
        if (this.rightHeadingDeg >= 360)
        {
            this.rightHeadingDeg -= 360;
        }
        short cosA = MathTable.cosTable[this.headingDeg];
        short sinA = MathTable.sinTable[this.headingDeg];
        int scale = MathTable.fixedScale(this.fovOffset);
        // dir and plane are the heading vector pushed to either side along its perpendicular by
        // the fixedScale factor of fovOffset, shifted up by 6, with the Y components negated.
        this.dirX = (cosA - (sinA * scale >> 10) << 6);
        this.dirY = (-(sinA + (cosA * scale >> 10) << 6));
        this.planeX = (cosA + (sinA * scale >> 10) << 6);
        this.planeY = (-(sinA - (cosA * scale >> 10) << 6));
        // Integer division truncates, so the last column's ray can stop slightly short of plane.
        this.dxPerColumn = ((this.planeX - this.dirX) / this.halfWidth);
        this.dyPerColumn = ((this.planeY - this.dirY) / this.halfWidth);
    }

    private void setFov(int angleA, int angleB)
    {
        // Skips the rebuild when both angles equal those of the previous call.
        if ((angleA == this.lastAngleA) && (angleB == this.lastAngleB))
            return;
        this.lastAngleA = angleA;
        this.lastAngleB = angleB;
        // Builds columnTops as a straight ramp: angleB sets the slope through fixedScale, and
        // angleA shifts the whole ramp around horizon plus mid-screen. For example, halfWidth 64
        // and a factor of 256 give k = 1024 and m = -32, so the last column sits 4 rows above the
        // centre line and column 0 sits 4 rows below it.
        int j = MathTable.fixedScale(this.lastAngleB);
        int k = this.halfWidth * j >> 4;
        int m = -(k * 2 / this.halfWidth);
        int n = -this.lastAngleA + this.horizon;
        for (int i1 = this.halfWidth - 1; i1 >= 0; i1--)
        {
            int top = (k >> 8) + n + (this.screenHeight >> 1);
            this.columnTops[i1] = top;
            k += m;
        }
    }

    /**
     * Keeps both arrays by reference and clamps them in place, so no span starts below row 0 or
     * ends above the last screen row. Each array needs at least halfWidth entries.
     */
    public final void clampHeights(short[] floor, short[] ceil)
    {
        this.floorHeights = floor;
        this.ceilHeights = ceil;
        for (int i = 0; i < this.halfWidth; i++)
        {
            if (floor[i] < 0)
            {
                floor[i] = 0;
            }
            if (ceil[i] >= this.screenHeight)
            {
                ceil[i] = ((short) (this.screenHeight - 1));
            }
        }
    }

    /**
     * Pruning sets the tile box that the sprite pass walks. Terrain is drawn before sprites so the
     * sprites paint over it.
     */
    public final void draw()
            throws Exception
    {
        updateVisibleTiles();
        drawColumns();
        drawObjectsInRange();
    }

    private void drawColumns()
            throws Exception
    {
        int[] pixels = this.screen.pixels;
        int[] sky = this.settings.pixels;
        byte[] tags = this.screen.tags;
        Sampler nearSampler = this.tileSource.nearSampler;
        Sampler farSampler = this.tileSource.farSampler;
        // Mask for a 16.16 position inside one tile. fracX/fracY normally stay in 0..mask, and
        // leaving that range marks a tile crossing.
        int mask = (this.worldWidth << 16) - 1;
        int rayX = this.dirX;
        int rayY = this.dirY;
        for (int col = 0; col < this.halfWidth; col++)
        {
            // The march starts detail steps out, so nearer samples are never drawn. drawn tracks
            // the highest row filled so far in this column, starting at the floor.
            int dist = this.detail;
            int drawn = this.floorHeights[col];
            short ceil = this.ceilHeights[col];
            int top = this.columnTops[col];
            int px = this.viewX + dist * rayX;
            int py = this.viewY + dist * rayY;
            // The shift binds as 16 + tileShift, which turns the fixed-point position into a tile
            // coordinate. cell is that tile's slot, counted from the cache centre.
            int mapX = px >> 16 + this.tileShift;
            int mapY = py >> 16 + this.tileShift;
            int cell = this.cacheCenter + (mapX - this.tileX) + (mapY - this.tileY) * this.cacheSide;
            int fracX = px & mask;
            int fracY = py & mask;
            Tile tile;
            if ((tile = this.tileCache[cell]) == null)
            {
                this.tileCache[cell] = this.tileSource.loadTile(mapX, mapY);
                tile = this.tileCache[cell];
            }
            byte[] heights = tile.pixels;
            nearSampler.select(mapX, mapY);
            farSampler.select(mapX, mapY);
            int columnX = col << 1;
            int stepX = rayX;
            int stepY = rayY;
            for (int range = 0; range < this.numRanges; range++)
            {
                int limit = this.rangeLimits[range];
                while (dist < limit)
                {
                    // crossed into a neighbouring tile
                    if ((fracX > mask) || (fracX < 0) || (fracY > mask) || (fracY < 0))
                    {
                        // Each axis moves at most one tile here: the fraction is wrapped and the
                        // cell moves one slot sideways or one row.
                        if (fracX < 0)
                        {
                            fracX &= mask;
                            mapX--;
                            cell--;
                        }
                        if (fracY < 0)
                        {
                            fracY &= mask;
                            mapY--;
                            cell -= this.cacheSide;
                        }
                        if (fracX > mask)
                        {
                            fracX &= mask;
                            mapX++;
                            cell++;
                        }
                        if (fracY > mask)
                        {
                            fracY &= mask;
                            mapY++;
                            cell += this.cacheSide;
                        }
                        if ((tile = this.tileCache[cell]) == null)
                        {
                            this.tileCache[cell] = this.tileSource.loadTile(mapX, mapY);
                            tile = this.tileCache[cell];
                        }
                        heights = tile.pixels;
                        nearSampler.select(mapX, mapY);
                        farSampler.select(mapX, mapY);
                    }
                    // Sample index inside the tile, row-major, with rows tileShift bits apart.
                    int idx = (fracX >> 16) + (fracY >> 16 << this.tileShift);
                    int height;
                    // Projects the height difference to the camera using this step's scale and
                    // adds the column baseline, capped at the column ceiling. For example, a
                    // sample 20 above the camera with a scale of 32768 lands 10 rows above top.
                    if ((height = ((heights[idx] - this.cameraHeight) * this.scaleTable[dist] >> 16) + top) > ceil)
                    {
                        height = ceil;
                    }
                    int count;
                    // Only a sample reaching above everything drawn so far is visible. Because
                    // steps run front to back, nearer terrain hides farther samples.
                    if ((count = height - drawn) > 0)
                    {
                        // Per-pixel depth tag: half the step count, stored in a byte.
                        byte tag = (byte) (dist >> 1);
                        int color = heights[idx] > 0 ? nearSampler
                                .sample(idx) : farSampler.sample(idx);
                        // The first band keeps its full colour. Masking each channel to its top
                        // nibble keeps each product, at most 0xF00, from carrying into the
                        // neighbouring channel before the shift.
                        if (range != 0)
                        {
                            color = (color & 0xF0F0F0) * this.shadeLevels[dist]
                                    + this.shadeOffsets[dist] >> 4;
                        }
                        drawn = height;
                        // Fills count rows downward from row height, one screen line per pass and
                        // two pixels wide. For example, drawn 10 and height 14 paint rows 14, 13,
                        // 12 and 11.
                        int base = this.rowOffsets[height];
                        int add = columnX;
                        while (true)
                        {
                            int pos = base + add;
                            if (count-- <= 0)
                            {
                                break;
                            }
                            pixels[pos] = color;
                            pixels[(pos + 1)] = color;
                            tags[pos] = tag;
                            tags[(pos + 1)] = tag;
                            base = pos;
                            add = this.screenWidth;
                        }
                    }
                    dist++;
                    fracX += stepX;
                    fracY += stepY;
                }
            }
            rayX += this.dxPerColumn;
            rayY += this.dyPerColumn;
            if (this.settings.mode != 3)
                continue;
            // fill the rest of the column with the backdrop image
            int skyCol;
            // Backdrop columns run one degree per screen column, counted back from rightHeadingDeg
            // and wrapped.
            if ((skyCol = this.rightHeadingDeg - col) < 0)
            {
                skyCol += 360;
            }
            // Backdrop row at half vertical resolution, measured from the heightOffset baseline.
            // skyIdx starts that many rows below settings.offset and is raised by whole rows until
            // it lies inside the image.
            int skyRow = 1 + (drawn - (this.heightOffset + top) >> 1);
            int pos = this.rowOffsets[drawn + 1] + columnX;
            int skyIdx;
            for (skyIdx = (this.settings.offset - skyRow - 1) * 360 + skyCol; skyIdx >= sky.length; skyIdx -= 360)
            {
            }
            // Each image row covers two screen lines going up. Once the index runs past the first
            // image row, the remaining lines take the colour at index skyCol.
            while (skyIdx >= 0 && drawn++ < ceil)
            {
                pixels[pos] = sky[skyIdx];
                pixels[(pos + 1)] = sky[skyIdx];
                pos -= this.screenWidth;
                if (drawn++ < ceil)
                {
                    pixels[pos] = sky[skyIdx];
                    pixels[(pos + 1)] = sky[skyIdx];
                    pos -= this.screenWidth;
                    skyIdx -= 360;
                }
            }
            int fill = sky[skyCol];
            while (drawn++ < ceil)
            {
                pixels[pos] = fill;
                pixels[(pos + 1)] = fill;
                pos -= this.screenWidth;
            }
        }
    }

    private void updateVisibleTiles()
            throws Exception
    {
        // Bounding box, in tiles, of the camera tile and the two edge rays extended numRows steps.
        // The shift binds as 16 + tileShift.
        int maxR = this.numRows;
        int xNear = (this.viewX + this.dirX * maxR >> 16 + this.tileShift);
        int yNear = (this.viewY + this.dirY * maxR >> 16 + this.tileShift);
        int xFar = (this.viewX + this.planeX * maxR >> 16 + this.tileShift);
        int yFar = (this.viewY + this.planeY * maxR >> 16 + this.tileShift);
        int xViewer = this.cameraX >> this.tileShift;
        int yViewer = this.cameraY >> this.tileShift;
        this.rangeMinX = xNear;
        this.rangeMaxX = xNear;
        if (!(xFar < this.rangeMinX)) this.rangeMaxX = xFar; else this.rangeMinX = xFar;

        if (xViewer < this.rangeMinX) this.rangeMinX = xViewer; if (xViewer > this.rangeMaxX) this.rangeMaxX = xViewer;
        this.rangeMinY = yNear;
        this.rangeMaxY = yNear;
        if (!(yFar < this.rangeMinY)) this.rangeMaxY = yFar; else this.rangeMinY = yFar;

        if (yViewer < this.rangeMinY) this.rangeMinY = yViewer; if (yViewer > this.rangeMaxY) this.rangeMaxY = yViewer;

        // Tiles inside last frame's box but outside the new one are returned, but only while they
        // still lie in the cache window around the camera tile. The new box is then kept for the
        // next frame.
        for(int tx = this.prevMinX; tx <= this.prevMaxX; ++tx) for(int ty = this.prevMinY; ty <= this.prevMaxY; ++ty) if(tx < this.rangeMinX || tx > this.rangeMaxX || ty < this.rangeMinY || ty > this.rangeMaxY) { int dx = tx - this.tileX; int dy = ty - this.tileY; if(dx < this.cacheHalf && dx > -this.cacheHalf && dy < this.cacheHalf && dy > -this.cacheHalf) this.releaseTile(this.cacheCenter + dx + dy * this.cacheSide); }

        this.prevMinX = this.rangeMinX;
        this.prevMaxX = this.rangeMaxX;
        this.prevMinY = this.rangeMinY;
        this.prevMaxY = this.rangeMaxY;
    }

    /**
     * Empty slots are skipped, so releasing a slot twice does nothing more.
     */
    private void releaseTile(int idx)
    {
        if (this.tileCache[idx] != null)
        {
            this.tileSource.release(this.tileCache[idx]);
            this.tileCache[idx] = null;
        }
    }

    /**
     * Tiles that are not cached, or whose slot falls outside the flat array, are skipped without
     * being loaded.
     */
    private void drawSpritesAt(int mapX, int mapY)
            throws Exception
    {
        int idx;
        Sprite sprite;
        if ((idx = this.cacheCenter + (mapX - this.tileX) + (mapY - this.tileY) * this.cacheSide) < 0)
        {
            return;
        }
        if (idx >= this.cacheSize)
        {
            return;
        }
        if (this.tileCache[idx] == null)
        {
            return;
        }
        // Rotates world offsets into view space: p is the sideways offset and q the depth, and q
        // >> 10 gives the step row used by the projection tables.
        int cosA = MathTable.cos(90 - this.headingDeg);
        int sinA = MathTable.sin(90 - this.headingDeg);
        SpriteList objects;
        for (int i = (objects = this.tileCache[idx].sprites).count - 1; i >= 0; i--)
        {
            if ((sprite = ResourceLoader.loadSprite(objects.spriteIds[i])) == null)
            {
                continue;
            }
            int worldX = objects.offsetX[i] + (mapX << this.tileShift);
            int worldY = objects.offsetY[i] + (mapY << this.tileShift);
            int dx = worldX - this.cameraX;
            int dy;
            int p = (dy = worldY - this.cameraY) * sinA + dx * cosA;
            int q = -(dy * cosA - dx * sinA);
            int row;
            int h;
            // Rows of 5 or less, and rows at or beyond numRows, are skipped, which also keeps the
            // table lookups in range.
            if (((row = q >> 10) <= 5) || (row >= this.numRows))
            {
                continue;
            }
            // Screen x comes from the row's horizontal scale, centred on halfWidth. Centres more
            // than halfWidth past either edge are culled.
            if ((h = (p * this.rowScale[row] >> 18) + this.halfWidth) < -this.halfWidth)
            {
                continue;
            }
            if (h > this.maxDistance)
            {
                continue;
            }
            int spriteW = sprite.width * this.scaleTable[row] >> 16;
            int colIdx;
            // The baseline column is h halved, since columns are two pixels wide, then clamped
            // into the table.
            if ((colIdx = h >> 1) < 0)
            {
                colIdx = 0;
            }
            if (colIdx >= this.halfWidth)
            {
                colIdx = this.halfWidth - 1;
            }
            // Converts the bottom-up row of the projected height into a top-down screen y.
            int drawY = this.screenHeight - (((objects.heights[i] - this.cameraHeight) * this.scaleTable[row] >> 16) + this.columnTops[colIdx]);
            int blockSize;
            // Block size grows with distance and is at least 1.
            if ((blockSize = row / 2 - 4) <= 0)
            {
                blockSize = 1;
            }
            sprite.draw(this.screen, h, drawY, spriteW, blockSize, 0, 0, this.shadeOffsets[row], this.shadeLevels[row]);
        }
    }

    private void drawObjectsInRange()
            throws Exception
    {
        // Walks every tile of the current view box, wrapping each coordinate with the tile source
        // masks before the lookup.
        for(int tx = this.rangeMinX; tx <= this.rangeMaxX; ++tx) for(int ty = this.rangeMinY; ty <= this.rangeMaxY; ++ty) { int mx = tx & this.tileSource.maskX; int my = ty & this.tileSource.maskY; this.drawSpritesAt(mx, my); }

    }

    /**
     * Uses the same culling and projection as tile sprites, but with a given frame id and a block
     * size two smaller. Any exception, including a row outside the tables, is logged with the
     * arguments and swallowed.
     */
    public final void drawSprite(Sprite s, int row, int h, int drawY, int frameId)
            throws Exception
    {
        try
        {
            if (s == null)
            {
                return;
            }
            if (h < -this.halfWidth)
            {
                return;
            }
            if (h > this.maxDistance)
            {
                return;
            }
            int spriteW = s.width * this.scaleTable[row] >> 16;
            int colIdx;
            if ((colIdx = h >> 1) < 0)
            {
                colIdx = 0;
            }
            if (colIdx >= this.halfWidth)
            {
                colIdx = this.halfWidth - 1;
            }
            int spriteY = this.screenHeight - (((drawY - this.cameraHeight) * this.scaleTable[row] >> 16) + this.columnTops[colIdx]);
            int blockSize;
            if ((blockSize = row / 2 - 6) <= 0)
            {
                blockSize = 1;
            }
            s.draw(this.screen, h, spriteY, spriteW, blockSize, frameId, 0, this.shadeOffsets[row], this.shadeLevels[row]);
            return;
        } catch (Exception e)
        {
            Util.log(e, "Narysuj Obiekt " + row + " " + h + " " + drawY + " " + frameId);
        }
    }
}
