/*
 * Checks game rules by calling them directly on one mission started paused for the whole class:
 * pickups, the private damage and fault methods through reflection, firing, a missile, a moving
 * block and mission pass conditions. The tests share one GameConfig and its static counters, so
 * each test starts from reset and the mission test restores what it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of damage, firing, moving blocks and passing a mission, in a paused mission. */
public class CombatRulesTest {

    /**
     * damageAccum, damageLevel and ammo are static on GameConfig, so they outlive a single test.
     */
    static GameConfig input;

    @BeforeClass
    public static void startPaused() throws Exception {
        input = Phone.startPaused();
    }

    @Before
    public void vehicleAsNew() {
        // Clears damage from the previous test, as the pickup checks compare exact sums.
        input.reset();
    }

    /**
     * Only state matters here: 1 live, -1 exploding, -2 and -3 gone.
     */
    private static GameObject object(int state) {
        GameObject o = new GameObject();
        o.state = state;
        return o;
    }

    @Test
    public void pickupsDamageByTypeDistanceAndSide() {
        input.applyPickup(1, object(1), 0, 0);
        // Ahead at distance 0, sides 0 and 2 each get 24576 * 3 / 4 * 2 = 36864.
        assertEquals("ahead: two sides share three quarters each", 24576 * 3 / 4 * 2, GameConfig.damageAccum[0]);
        assertEquals(GameConfig.damageAccum[0], GameConfig.damageAccum[2]);
        input.reset();
        input.applyPickup(1, object(1), 256, 135);
        assertEquals("an octant hits one side in full", 8192 * 2, GameConfig.damageAccum[1]);
        input.reset();
        // Hits at 256 but not at 384, so the reach ends between the two.
        input.applyPickup(1, object(1), 384, 135);
        assertEquals("out of range", 0, GameConfig.damageAccum[1]);
        GameObject mine = object(1);
        // A mine puts 131072 on side 1 and goes to state -2; taken fuel adds fuelRefill and goes
        // to -3.
        input.applyPickup(4, mine, 100, 135);
        assertEquals(65536 * 2, GameConfig.damageAccum[1]);
        assertEquals(-2, mine.state);
        input.fuel = 1000;
        GameObject fuel = object(1);
        input.applyPickup(6, fuel, 0, 0);
        assertEquals(1000 + input.fuelRefill, input.fuel);
        assertEquals(-3, fuel.state);
        input.reset();
        input.applyPickup(7, object(-2), 0, 135);
        input.applyPickup(4, object(-3), 0, 135);
        assertEquals("gone objects do nothing", 0, GameConfig.damageAccum[1]);
        // State -1 hurts as an explosion, blastDamage * 2, whatever the type.
        input.applyPickup(6, object(-1), 0, 135);
        assertEquals("an explosion hurts", input.blastDamage * 2, GameConfig.damageAccum[1]);
    }

    @Test
    public void damageRaisesLevelsThenWrecks() throws Exception {
        // addDamage(amount, side) is private, so it is called by reflection.
        Method addDamage = GameConfig.class.getDeclaredMethod("addDamage", int.class, int.class);
        addDamage.setAccessible(true);
        int threshold = input.damageThreshold;
        // Each half threshold on side 2 raises its level by one; the third makes the vehicle
        // wrecked without a level 3.
        addDamage.invoke(input, threshold / 2, 2);
        assertEquals(1, GameConfig.damageLevel[2]);
        addDamage.invoke(input, threshold / 2, 2);
        assertEquals(2, GameConfig.damageLevel[2]);
        assertFalse(input.wrecked);
        addDamage.invoke(input, threshold / 2, 2);
        assertTrue(input.wrecked);
        assertEquals("the stored level stays 2", 2, GameConfig.damageLevel[2]);
    }

    @Test
    public void firingSpendsAmmoWaitsForTheCooldownAndWeaponDamageCutsAmmo() throws Exception {
        place(200, 300, 90);
        input.applyControls(0);
        // The first shot comes 800 ms after the last: ammo 20 to 19. A press 700 ms later is
        // refused and one 900 ms later is allowed.
        MainCanvas.elapsedTime = input.lastShotTime + 800;
        input.applyControls(GameCanvas.FIRE_PRESSED);
        assertEquals(19, GameConfig.ammo);
        MainCanvas.elapsedTime += 700;
        input.applyControls(GameCanvas.FIRE_PRESSED);
        assertEquals("cooldown", 19, GameConfig.ammo);
        MainCanvas.elapsedTime += 200;
        input.applyControls(GameCanvas.FIRE_PRESSED);
        assertEquals(18, GameConfig.ammo);
        Method bump = GameConfig.class.getDeclaredMethod("raiseFault", int.class, int.class);
        bump.setAccessible(true);
        // raiseFault(3, 1) halves ammo, 18 to 9, and doubles the cooldown, so 1000 ms is now too
        // soon; a second call empties it.
        bump.invoke(input, 3, 1);
        assertEquals("halved", 9, GameConfig.ammo);
        MainCanvas.elapsedTime += 1000;
        input.applyControls(GameCanvas.FIRE_PRESSED);
        assertEquals("the cooldown doubles", 9, GameConfig.ammo);
        bump.invoke(input, 3, 1);
        assertEquals("emptied", 0, GameConfig.ammo);
    }

    @Test
    public void aMissileExplodesOnHighGround() {
        Missile missile = new Missile(170, 330, 0, 50, (byte) 3);
        // Steps 50 ms at a time for at most 3 s while state is 1, igniting the missile once the
        // ground height under it exceeds range - 3.
        for (int t = 0; t < 3000 && missile.state == 1; t += 50) {
            missile.advance(50);
            if (MainCanvas.tileSet.heightAt(missile.cellX, missile.cellY) > missile.range - 3) missile.ignite();
        }
        assertEquals(-1, missile.state);
        assertTrue("on the hill at 220, before its far side", missile.cellX > 190 && missile.cellX < 245);
    }

    @Test
    public void blocksReachEveryPointInOrderFromTheFirstLapAndLoop() {
        short[] xs = {10, 30, 30}, ys = {10, 10, 30};
        PathMover block = new PathMover((byte) 3, xs, ys, 3, 0, (byte) 4);
        int reached = 0;
        boolean moving = true;
        for (int t = 0; t < 1000 && reached < 4; t++) {
            block.advance(1, 50);
            // A stop is the step where moving turns false; point 1 comes first, then 2, 0, 1, each
            // within one cell.
            if (moving && !block.moving) {
                int point = (reached + 1) % 3;
                assertTrue("stop " + reached + " at " + block.tileX + "," + block.tileY,
                        Math.abs(block.tileX - xs[point]) <= 1 && Math.abs(block.tileY - ys[point]) <= 1);
                reached++;
            }
            moving = block.moving;
        }
        assertEquals("a lap and one point more", 4, reached);
    }

    /** Missions 1, 2 and 3 are of condition types 0, 2 and 1; the test puts back what it changes. */
    @Test
    public void missionsPassByTheirConditionType() {
        Mission mission = canvas.timetableScreen;
        GameObject[] walls = MainCanvas.world.walls;
        try {
            // Mission 0 passes at once; mission 1 passes only after every wall is ignited.
            assertTrue("type 0 always passes", mission.checkPassed());
            Mission.missionIndex = 1;
            assertFalse(mission.checkPassed());
            for (int i = 0; i < walls.length; i++) walls[i].ignite();
            assertTrue("type 2: every wall destroyed", mission.checkPassed());
            Mission.missionIndex = 2;
            assertFalse("type 1: 80 % of all targets", mission.checkPassed());
        } finally {
            Mission.missionIndex = 0;
            for (int i = 0; i < walls.length; i++) walls[i].state = 1;
        }
    }
}
