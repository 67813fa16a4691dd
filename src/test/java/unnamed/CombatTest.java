/*
 * Plays missions through Phone's key helpers, so checks wait in real time with sleeps and waitFor
 * timeouts. Covered: shots and cooldown, objects hitting the vehicle, checkpoints in order, and
 * failing into a retry or game over. Every test reuses the one phone started for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Combat and mission goals in play: missiles, targets, pickups, checkpoints and failing. */
public class CombatTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(FIRE);
    }

    @Test
    public void aMissileFlysOnTheHeadingAndDestroysAnEnemy() throws Exception {
        play(0);
        GameObject enemy = MainCanvas.world.enemies[0];
        // 26 cells short of the enemy along x at heading 0, so the missile has it ahead.
        place(enemy.posX - 26, enemy.posY, 0);
        Thread.sleep(600);
        hold(FIRE, 150);
        Thread.sleep(100);
        hold(FIRE, 150);
        // Two holds 100 ms apart cost one missile only.
        assertEquals("the second shot waits for the cooldown", MainCanvas.world.startAmmo - 1, GameConfig.ammo);
        waitFor(() -> MainCanvas.world.enemies[0] == null, 3000);
        // Level.enemiesDestroyed is refreshed by countDestroyed, called here explicitly.
        MainCanvas.world.countDestroyed();
        assertEquals(1, Level.enemiesDestroyed);
    }

    @Test
    public void enemiesMinesFuelAndBlocksActOnThePlayer() throws Exception {
        play(0);
        GameConfig input = MainCanvas.gameInput;
        Level world = MainCanvas.world;
        GameObject enemy = world.enemies[1];
        place(enemy.posX, enemy.posY + 15, 90);
        waitFor(() -> total() > 0 && MainCanvas.shakeTimer > 0, 2000);
        // Cleared so the mine's damage is seen on its own.
        input.reset();
        GameObject mine = world.pickups[0], fuel = world.pickups[2];
        place(mine.posX, mine.posY, 90);
        waitFor(() -> world.pickups[0] == null && total() > 0, 2000);
        // Low fuel makes the refill visible as a rise past 20000.
        input.fuel = 1000;
        place(fuel.posX, fuel.posY, 90);
        waitFor(() -> world.pickups[2] == null && input.fuel > 20000, 2000);
        input.reset();
        PathMover block = (PathMover) world.blocks[0];
        int startX = block.tileX, startY = block.tileY;
        // The block is reached only after it has moved from its start; then it disappears and
        // hurts the vehicle.
        waitFor(() -> block.tileX != startX || block.tileY != startY, 2000);
        place(block.tileX, block.tileY, 90);
        waitFor(() -> world.blocks[0] == null && total() > 0, 2000);
    }

    private static int total() {
        return GameConfig.damageAccum[0] + GameConfig.damageAccum[1] + GameConfig.damageAccum[2] + GameConfig.damageAccum[3];
    }

    @Test
    public void checkpointsCountInOrderAndTheLastEndsTheMission() throws Exception {
        play(1);
        Level world = MainCanvas.world;
        place(world.segmentX[1], world.segmentY[1], 90);
        Thread.sleep(300);
        // Reaching checkpoint 1 first does not count; afterwards segmentState shows 2 for the
        // passed checkpoint and 1 for the next.
        assertEquals("the second checkpoint waits for the first", 0, Level.segmentIndex);
        place(world.segmentX[0], world.segmentY[0], 90);
        waitFor(() -> Level.segmentIndex == 1, 1000);
        assertEquals(2, world.segmentState[0]);
        assertEquals(1, world.segmentState[1]);
        assertEquals(Strings.checkpointText, MainCanvas.messageText);
        place(world.segmentX[1], world.segmentY[1], 90);
        waitFor(() -> Level.segmentIndex == 2, 1000);
        place(world.segmentX[2], world.segmentY[2], 90);
        // The last checkpoint ends the mission: screen 200 with state 3.
        waitFor(() -> screen() == 200 && Mission.state == 3, 1000);
    }

    @Test
    public void failingSinksThenRetriesWithTheVehicleAsNewOrEndsTheGame() throws Exception {
        play(0);
        GameConfig input = MainCanvas.gameInput;
        Mission mission = canvas.timetableScreen;
        // Destroyed before failing, to check it stays null after the retry.
        MainCanvas.world.walls[0].ignite();
        int lives = mission.attemptsLeft;
        // With the clock at 25 s and fuel below zero, the vehicle sinks below startAltitude - 5;
        // the failed screen, state 8, costs one attempt.
        MainCanvas.elapsedTime = 25000;
        input.fuel = -1;
        waitFor(() -> input.camHeight < MainCanvas.world.startAltitude - 5, 1000);
        waitFor(() -> screen() == 200 && Mission.state == 8, 5000);
        assertEquals(lives - 1, mission.attemptsLeft);
        assertNull("destroyed objects stay destroyed", MainCanvas.world.walls[0]);
        press(FIRE);
        // FIRE retries on screen 20 with fuel near 65536 and the clock restarted; a shot after 1.4
        // s is taken as at a mission's start.
        assertEquals(20, screen());
        assertEquals(65536, input.fuel, 2000);
        assertTrue("the clock restarted", MainCanvas.elapsedTime < 2000);
        waitFor(() -> MainCanvas.elapsedTime > 1400, 3000);
        hold(FIRE, 150);
        assertEquals("the first shot comes as at a mission's start", MainCanvas.world.startAmmo - 1, GameConfig.ammo);
        // On the last attempt, three thresholds of damage plus one enemy hit wreck the vehicle and
        // end the game, state 4.
        mission.attemptsLeft = 1;
        GameConfig.damageAccum[0] = 3 * input.damageThreshold;
        place(200, 300, 0);
        input.applyPickup(1, MainCanvas.world.enemies[0], 300, 0);
        waitFor(() -> screen() == 200 && Mission.state == 4, 5000);
    }
}
