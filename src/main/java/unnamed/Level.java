package unnamed;

import java.util.Vector;

/**
 * A mission's world, from its rows in TimetableLoader's table: "L level startX startY nextX nextY
 * altitude ammo viewOffset time0 time1 time2", then "C x y" checkpoints (at most 3), "E x y"
 * enemies, "W x y" walls, "B speed turnRate x y x y ..." moving blocks with their waypoints,
 * "M x y" mines and "F x y" fuel canisters, all in world cells.
 */
public final class Level {

    /** Sprites of the objects: enemy, wall, block, mine, fuel, missile, explosion (2 frames). */
    public static Sprite[] sprites;

    /**
     * Static, so only one level's counts are held; each constructor overwrites them.
     */
    public static int segmentCount;
    public static int segmentIndex;
    public static int timeLeft;
    public static int enemyCount, wallCount, blockCount;
    public static int enemiesDestroyed, wallsDestroyed, blocksDestroyed;

    public MainCanvas canvas;
    public int difficulty;
    public String heightMapPath;
    public String levelName;
    public int startX, startY, nextX, nextY;
    public int startAltitude, startAmmo, viewOffset;
    public int left, top;
    public int[] timeLimits = new int[3];
    /**
     * The order enemies, walls, blocks, pickups matters: the list index picks the sprite and the
     * destroyed counter.
     */
    public GameObject[] enemies, walls, blocks, pickups;
    /** The four lists above; an object gone from the world leaves a null in its list. */
    private GameObject[][] lists;
    /** Enemies, walls and blocks the player has destroyed and that are gone. */
    private int[] destroyed = new int[3];
    /**
     * Room for 3 checkpoints only; a fourth C row throws ArrayIndexOutOfBoundsException.
     * segmentState: 0 waiting, 1 next, 2 reached.
     */
    public int[] segmentX = new int[3], segmentY = new int[3], segmentState = new int[3];
    public int distanceToCheckpoint;

    public static void loadSprites() {
        try {
            sprites = new Sprite[]{new Sprite("/wrog.png", 1), new Sprite("/mur.png", 1),
                    new Sprite("/blok.png", 1), new Sprite("/mina.png", 1), new Sprite("/kanister.png", 1),
                    new Sprite("/rakieta.png", 1), new Sprite("/wybuch.png", 2)};
        } catch (Exception e) {
            // On failure sprites stays null, and the first object drawn throws
            // NullPointerException.
            Util.logError(e, "Sprites");
        }
    }

    public Level(MainCanvas canvas, int level, int difficulty) {
        this.canvas = canvas;
        this.difficulty = difficulty;
        heightMapPath = "/mapa" + level + ".bin";
        levelName = Strings.levelDescriptions[level];
        Vector rows = TimetableLoader.levels[level];
        Vector enemyList = new Vector(), wallList = new Vector(), blockList = new Vector(), pickupList = new Vector();
        // Reset because the field is static; it counts this level's C rows.
        segmentCount = 0;
        for (int i = 0; i < rows.size(); i++) {
            int[] row = (int[]) rows.elementAt(i);
            // row[0] holds the row letter as a character code.
            switch (row[0]) {
                case 'L':
                    startX = row[2];
                    startY = row[3];
                    nextX = row[4];
                    nextY = row[5];
                    startAltitude = row[6];
                    startAmmo = row[7];
                    viewOffset = row[8];
                    timeLimits[0] = row[9];
                    timeLimits[1] = row[10];
                    timeLimits[2] = row[11];
                    break;
                case 'C':
                    segmentX[segmentCount] = row[1];
                    segmentY[segmentCount] = row[2];
                    segmentState[segmentCount++] = 0;
                    break;
                case 'E':
                    // Kinds: wall 0, enemy 1, mine 4, fuel 6, moving block 7; touchPlayer and the
                    // sprite choice rely on them.
                    enemyList.addElement(place(1, row[1], row[2]));
                    break;
                case 'W':
                    wallList.addElement(place(0, row[1], row[2]));
                    break;
                case 'M':
                    pickupList.addElement(place(4, row[1], row[2]));
                    break;
                case 'F':
                    pickupList.addElement(place(6, row[1], row[2]));
                    break;
                case 'B':
                    // Waypoints start at row[3]; an odd trailing value is left out. The short and
                    // byte casts cut values outside their ranges.
                    int points = (row.length - 3) / 2;
                    short[] xs = new short[points], ys = new short[points];
                    for (int p = 0; p < points; p++) {
                        xs[p] = (short) row[3 + 2 * p];
                        ys[p] = (short) row[4 + 2 * p];
                    }
                    GameObject block = new PathMover((byte) points, xs, ys, row[2], 0, (byte) row[1]);
                    block.kind = 7;
                    blockList.addElement(block);
                    break;
            }
        }
        enemies = toArray(enemyList);
        walls = toArray(wallList);
        blocks = toArray(blockList);
        pickups = toArray(pickupList);
        lists = new GameObject[][]{enemies, walls, blocks, pickups};
        enemyCount = enemies.length;
        wallCount = walls.length;
        blockCount = blocks.length;
        segmentIndex = 0;
        // The first checkpoint is the target from the start.
        segmentState[0] = 1;
        // difficulty must be 0..2; the limits are in seconds, the clock in ms.
        timeLeft = timeLimits[difficulty] * 1000;
    }

    private static GameObject place(int kind, int x, int y) {
        GameObject object = new GameObject();
        object.kind = kind;
        object.posX = x;
        object.posY = y;
        return object;
    }

    private static GameObject[] toArray(Vector list) {
        GameObject[] array = new GameObject[list.size()];
        list.copyInto(array);
        return array;
    }

    /** Takes the area's corner and each object's ground height from the loaded height map. */
    public void updateHeights() {
        TileSet tiles = MainCanvas.tileSet;
        left = tiles.left;
        top = tiles.top;
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                // Reads every entry without a null check, so it must run before any object has
                // left its list.
                int h = tiles.heightAt(lists[l][i].posX, lists[l][i].posY);
                // 128 marks a cell beyond the level; objects there sit at height 0.
                lists[l][i].posZ = h == 128 ? 0 : h;
            }
        }
    }

    /**
     * One frame: the clock, moving objects and explosions, the player's missiles against enemies,
     * walls and blocks, the objects against the player at cell x, y, then everything drawn.
     */
    public void updateAndDraw(TerrainRenderer renderer, int x, int y, int z) throws Exception {
        GameConfig input = MainCanvas.gameInput;
        int delta = MainCanvas.frameTime;
        // Derived from the elapsed time, so it goes negative once the limit has passed.
        timeLeft = timeLimits[difficulty] * 1000 - MainCanvas.elapsedTime;
        Missile[] shots = input.getShots();
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                GameObject o = lists[l][i];
                if (o == null) continue;
                // Only enemies, walls and blocks can be shot; pickups never.
                if (shots != null && l < 3) hitByShots(o, shots);
                touchPlayer(input, o, x, y, delta);
                // A moving block advances only while active; an exploding object counts its timer
                // down instead.
                if (o instanceof PathMover && o.state == 1) {
                    ((PathMover) o).advance(1, delta);
                } else if (o.state == -1 && (o.timer -= delta) <= 0) {
                    finishExplosion(l, i);
                }
                // Mines (kind 4) use sprite 3, fuel sprite 4; other lists use their own index.
                if (o.state == 1) draw(renderer, sprites[l == 3 ? (o.kind == 4 ? 3 : 4) : l], o.posX, o.posY, o.posZ, 0);
                // The frame flips every 100 ms: timer 350 gives frame 1, 250 frame 0.
                if (o.state == -1) draw(renderer, sprites[6], o.posX, o.posY, o.posZ, o.timer / 100 & 1);
                // Removed after drawing; the null keeps the other objects' indexes stable.
                if (o.state == -2 || o.state == -3) lists[l][i] = null;
            }
        }
        for (int i = 0; shots != null && i < shots.length; i++) {
            Missile m = shots[i];
            // A missile is drawn at its height (range); once exploded it uses the explosion
            // sprite.
            draw(renderer, sprites[m.state == 1 ? 5 : 6], m.cellX, m.cellY, m.range, m.timer / 100 & 1);
        }
    }

    private static void hitByShots(GameObject o, Missile[] shots) {
        // Stops once o has ignited, so one object takes at most one missile per frame.
        for (int i = 0; i < shots.length && o.state == 1; i++) {
            int dx = shots[i].cellX - o.posX, dy = shots[i].cellY - o.posY;
            // Squared distance under 25: within 5 cells.
            if (shots[i].state == 1 && dx * dx + dy * dy < 25) {
                o.ignite();
                shots[i].ignite();
            }
        }
    }

    /**
     * Hands the object to GameConfig.applyPickup when it reaches the player: an enemy fires every
     * 2 s within 24 cells, a mine, a fuel canister or a moving block within 8 cells, an explosion
     * within 16 cells once. Distances go in sixteenths of a cell, bearings relative to the heading.
     */
    private static void touchPlayer(GameConfig input, GameObject o, int x, int y, int delta) {
        int dx = o.posX - x, dy = o.posY - y;
        // The root is truncated before the shift, so distance moves in steps of 16: dx 3, dy 4
        // gives 80. 128, 256 and 384 are 8, 16 and 24 cells.
        int d = (int) Math.sqrt(dx * dx + dy * dy) << 4;
        int bearing = MathTable.angleTo(dx, dy) - input.headingDeg;
        // Lands in 0..359 as long as headingDeg is within 0..359.
        if (bearing < 0) bearing += 360;
        if (o.state == -1) {
            // In the frame of ignition timer is still 400, before the loop counts it down, so the
            // blast is applied once.
            if (o.timer == 400 && d <= 256) input.applyPickup(o.kind, o, d, bearing);
        } else if (o.state == 1 && o.kind == 1) {
            // The enemy's timer is its shot cooldown and runs only while the player is in range;
            // starting at 0, the first shot comes at once.
            if (d < 384 && (o.timer -= delta) <= 0) {
                o.timer = 2000;
                input.applyPickup(1, o, d, bearing);
            }
        } else if (o.state == 1 && o.kind != 0 && d <= 128) {
            input.applyPickup(o.kind, o, d, bearing);
        }
    }

    /** Projects a world cell as TerrainRenderer.drawSpritesAt does, then draws the sprite there. */
    private static void draw(TerrainRenderer r, Sprite sprite, int x, int y, int z, int frame) throws Exception {
        // The heading is turned into an angle from the y axis for the camera rotation.
        int cosA = MathTable.cos(90 - r.headingDeg);
        int sinA = MathTable.sin(90 - r.headingDeg);
        int dx = x - r.cameraX, dy = y - r.cameraY;
        int p = dy * sinA + dx * cosA;
        // Depth ahead of the camera, scaled back from the 1024 table scale; rows 5 and nearer, and
        // those beyond numRows, are skipped.
        int row = -(dy * cosA - dx * sinA) >> 10;
        if (row <= 5 || row >= r.numRows) return;
        r.drawSprite(sprite, row, (p * r.rowScale[row] >> 18) + r.halfWidth, z, frame);
    }

    /**
     * Marks the next checkpoint once the player is within 12 cells of it, with a message; after
     * the last the result screen opens.
     */
    public void checkPosition(int cellX, int cellY) {
        // Nothing to do once every checkpoint is reached, or when the level has none.
        if (segmentIndex >= segmentCount) return;
        int dx = segmentX[segmentIndex] - cellX, dy = segmentY[segmentIndex] - cellY;
        // Truncated root: a squared distance under 144 counts as within 12.
        distanceToCheckpoint = (int) Math.sqrt(dx * dx + dy * dy);
        if (distanceToCheckpoint >= 12) return;
        segmentState[segmentIndex++] = 2;
        if (segmentIndex < segmentCount) {
            segmentState[segmentIndex] = 1;
            MainCanvas.showMessage(Strings.checkpointText, 2000, 0, 13434777, true);
        } else {
            canvas.timetableScreen.showResult();
        }
    }

    /** An explosion ends: the object is gone, and an enemy, wall or block counts as destroyed. */
    private void finishExplosion(int l, int i) {
        lists[l][i].state = -2;
        // Pickups are not counted.
        if (l < 3) destroyed[l]++;
    }

    /** Counts what the player has destroyed of the enemies, walls and blocks, exploding or gone. */
    public void countDestroyed() {
        enemiesDestroyed = destroyed(0);
        wallsDestroyed = destroyed(1);
        blocksDestroyed = destroyed(2);
    }

    private int destroyed(int l) {
        int count = destroyed[l];
        for (int i = 0; i < lists[l].length; i++) {
            // Exploding objects count already, so the totals hold if the mission ends
            // mid-explosion.
            if (lists[l][i] != null && lists[l][i].state == -1) count++;
        }
        return count;
    }

    /**
     * Before a retry: explosions end, destroyed objects stay destroyed, the clock restarts, and the
     * shot cooldown that GameConfig.reset set on the old clock moves with it.
     */
    public void cleanupDead() {
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                if (lists[l][i] != null && lists[l][i].state == -1) {
                    finishExplosion(l, i);
                    // Nulled at once rather than in the next updateAndDraw.
                    lists[l][i] = null;
                }
            }
        }
        // Keeps the cooldown's distance from the clock: a shot at 5000 with the clock at 6000
        // becomes -1000 with the clock at 0.
        MainCanvas.gameInput.lastShotTime -= MainCanvas.elapsedTime;
        MainCanvas.elapsedTime = 0;
        timeLeft = timeLimits[difficulty] * 1000;
    }
}
