/*
 * Checks the world's rules on a mission started paused, so the vehicle moves only when the test
 * calls applyControls itself, one frame at a time. One GameConfig is fetched once for the class
 * and reset before each test, and the vehicle is placed with place, imported from Phone. The drive
 * helper is the shared stepping loop. It reports whether any frame set the canvas shake timer, and
 * it leaves the highest ground met in the static highestGround for the caller to read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The world's rules in a paused mission, the physics stepped by the test itself. */
public class PlayRulesTest {

    /**
     * The game's input and vehicle state, shared by every test: startPaused sets it once and
     * vehicleAsNew resets it before each test.
     */
    static GameConfig input;

    @BeforeClass
    public static void startPaused() throws Exception {
        input = Phone.startPaused();
    }

    @Before
    public void vehicleAsNew() {
        // Runs before each test so each one starts from the vehicle as reset, not from where the
        // previous test left it.
        input.reset();
    }

    /** The highest ground under the vehicle during the last drive. */
    static int highestGround;

    /** Runs the vehicle's controls for ms, a frame every 50 ms; tells whether the view shook. */
    static boolean drive(int keys, int ms) throws Exception {
        boolean shook = false;
        // Starts at -128 so the first sampled height replaces it unless that height is lower
        // still.
        highestGround = -128;
        for (int t = 0; t < ms; t += 50) {
            // Cleared before each step so a shake counts only if this step sets the timer again; a
            // countdown left from an earlier frame would otherwise look like a new shake.
            MainCanvas.shakeTimer = 0;
            input.applyControls(keys);
            shook |= MainCanvas.shakeTimer > 0;
            // Sampled after the step, at the vehicle's new cell.
            highestGround = Math.max(highestGround, MainCanvas.tileSet.heightAt(input.cellX, input.cellY));
            // Spaces the steps a frame apart in real time, matching the 50 ms stride of t.
            Thread.sleep(50);
        }
        return shook;
    }

    @Test
    public void anglesRunCounterClockwiseWithYDown() {
        // Angles are in degrees, with 0 pointing east and values growing counter-clockwise on a
        // screen whose y runs down, so (0, -10), up the screen, is 90.
        assertEquals(0, MathTable.angleTo(10, 0));
        assertEquals(90, MathTable.angleTo(0, -10));
        assertEquals(180, MathTable.angleTo(-10, 0));
        assertEquals(270, MathTable.angleTo(0, 10));
        assertEquals(45, MathTable.angleTo(7, -7));
        // sin repeats every 360 degrees and is odd: 390 gives the same value as 30, and -30 gives
        // its negation.
        assertEquals(MathTable.sin(30), MathTable.sin(390));
        assertEquals(-MathTable.sin(30), MathTable.sin(-30));
        // fixedScale(45) must be 1024 within 2; scaleShift(32) is 5, the power of two that makes
        // 32.
        assertEquals(1024, MathTable.fixedScale(45), 2);
        assertEquals(5, MathTable.scaleShift(32));
    }

    @Test
    public void heightsComeFromTheMapAndTheEdgeIsWalled() {
        TileSet tiles = MainCanvas.tileSet;
        // Just outside the area, one column left of left or one row past top + areaHeight,
        // heightAt reports 128, a wall.
        assertEquals(128, tiles.heightAt(tiles.left - 1, tiles.top + 10));
        assertEquals(128, tiles.heightAt(tiles.left + 10, tiles.top + tiles.areaHeight));
        int x = 200, y = 300;
        int h = tiles.heightAt(x, y);
        assertTrue(h > -60 && h < 100);
        Tile tile = tiles.loadTile(x >> tiles.shift, y >> tiles.shift);
        // x >> shift picks the tile and x & mask the pixel inside it, stored row by row with width
        // pixels per row.
        assertEquals(h, tile.pixels[(y & tiles.mask) * tiles.width + (x & tiles.mask)]);
        // Tile indices 32 apart in each direction return the same Tile instance.
        assertTrue("the world wraps", tile == tiles.loadTile((x >> tiles.shift) + 32, (y >> tiles.shift) - 32));
    }

    @Test
    public void aSlopeStopsTheVehicleAndDamagesIt() throws Exception {
        // Facing 0 is east, so 3 s of forward driving from x = 170 heads toward the hill at 220.
        place(170, 330, 0);
        int damage = GameConfig.damageAccum[0];
        assertTrue("shakes", drive(GameCanvas.UP_PRESSED, 3000));
        // The ground under the vehicle must stay more than 30 below the start altitude, so the
        // vehicle stopped at the foot of the slope and did not climb it.
        assertTrue("kept off the hill at 220: " + highestGround, highestGround < MainCanvas.world.startAltitude - 30);
        assertTrue(GameConfig.damageAccum[0] > damage);
    }

    @Test
    public void theForecastLooksWhereTheVehicleGoes() throws Exception {
        place(200, 300, 90);
        // Two frames are enough for the ring of samples to follow the new heading.
        drive(GameCanvas.UP_PRESSED, 100);
        // Sample 3 is the ring's point straight ahead: facing 90 it lies north, up the map.
        assertEquals(0, input.rotatedDx[3]);
        // -5 << 16 is 5 cells in 16.16 fixed point; the tolerance of 1 << 10 allows for rounding
        // in the tables.
        assertEquals(-5 << 16, input.rotatedDy[3], 1 << 10);
    }

    @Test
    public void reversingIntoAWallWithAStrafeKeyNeverMovesForward() throws Exception {
        // Near the south end, so reversing from heading 30 backs down the map toward the wall.
        place(200, 378, 30);
        // A strafe key is held together with reverse; this combination must never produce forward
        // motion.
        input.leftHeld = true;
        try {
            for (int t = 0; t < 2500; t += 50) {
                int x = input.fixedX, y = input.fixedY;
                input.applyControls(GameCanvas.DOWN_PRESSED);
                // Heading 30 points right and up the map, y running down.
                double forward = ((input.fixedX - x) * Math.cos(Math.PI / 6) - (input.fixedY - y) * 0.5) / 65536;
                // forward is the step in cells projected onto the heading (cos 30, -sin 30 with y
                // down); up to half a cell is allowed.
                assertTrue("forward " + forward + " at " + t + " ms", forward < 0.5);
                Thread.sleep(50);
            }
        } finally {
            // Released even when an assertion fails, because later tests share input.
            input.leftHeld = false;
        }
    }

    @Test
    public void theViewDrawsUpToTheTopRowAndAfterAJumpAcrossTheMap() throws Exception {
        TerrainRenderer view = MainCanvas.sceneRenderer;
        // Every HUD tab gets 1000 in place of the HUD's own value for this draw.
        short[] ceilings = new short[MainCanvas.hud.tabValues.length];
        for (int i = 0; i < ceilings.length; i++) ceilings[i] = 1000;
        view.clampHeights(MainCanvas.hud.tabOffsets, ceilings);
        try {
            // Just before the hill at 201, whose slope fills the view to its top row.
            view.moveTo(197 << 16, 330 << 16, 20, 0, 0, 0);
            view.draw();
        } finally {
            // Puts back the HUD's own values even if draw throws, because the renderer is shared.
            view.clampHeights(MainCanvas.hud.tabOffsets, MainCanvas.hud.tabValues);
        }
        // From the north end, then back at the south end as a retry puts it (height 90, heading 40).
        view.moveTo(200 << 16, 140 << 16, 40, 90, 0, 0);
        // No assertion: drawing at both ends of the map must just finish without an exception.
        view.draw();
        view.moveTo(200 << 16, 380 << 16, 40, 90, 0, 0);
        view.draw();
    }

    @Test
    public void sceneryDeflectsAndSlowsTheVehicle() throws Exception {
        TileSet tiles = MainCanvas.tileSet;
        int tx = 0, ty = 0, i = -1;
        // Scans tiles from (10, 10), 12 per row, until it finds one whose first sprite lies more
        // than 4 cells into the tile; for example t = 13 tests tile (11, 11).
        for (int t = 0; i < 0; t++) {
            tx = 10 + t % 12;
            ty = 10 + t / 12;
            SpriteList list = tiles.loadTile(tx, ty).sprites;
            if (list.count > 0 && list.offsetX[0] > 4) i = 0;
        }
        SpriteList list = tiles.loadTile(tx, ty).sprites;
        // The sprite's cell is the tile index × 16 plus its offset; tile 10 with offset 5 gives
        // 165.
        int x = (tx << 4) + list.offsetX[0], y = (ty << 4) + list.offsetY[0];
        // Starts 6 cells west of the sprite and 2 north of it, facing east, and one frame at full
        // speed with no key held drives it in.
        place(x - 6, y - 2, 0);
        input.speed = input.maxSpeed;
        input.boostTimer = 0;
        drive(0, 50);
        // After the hit the speed must be about half the maximum, within an eighth of it.
        assertEquals("speed halves", input.maxSpeed / 2, input.speed, input.maxSpeed / 8);
        assertTrue(input.boostTimer > 0);
        // Either the target yaw or the current yaw must have moved off 0.
        assertTrue("turned away from the tree", input.yawTarget != 0 || input.yawFixed != 0);
    }

    @Test
    public void theAreasEdgeStopsTheVehicleWithAMessage() throws Exception {
        TileSet tiles = MainCanvas.tileSet;
        // Eight cells inside the left edge, facing 180, which is west.
        place(tiles.left + 8, 300, 180);
        drive(GameCanvas.UP_PRESSED, 2000);
        // The vehicle must not pass or wrap through the edge.
        assertTrue(input.cellX >= tiles.left);
        assertEquals(Strings.outOfBounds, MainCanvas.messageText);
    }
}
