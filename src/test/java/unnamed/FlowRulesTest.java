/*
 * Checks the arithmetic behind code entry, the mission score and the five-byte save slots, all on
 * one running game. The class setup starts mission index 1 once and keeps its Mission object in a
 * static field. The tests share that object and the stored slots, so each test sets the fields it
 * reads before calling showResult, saveProgress or loadProgress.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scoring, saves, the score tables and the code digits. */
public class FlowRulesTest {

    static Mission mission;

    @BeforeClass
    public static void startPlaying() throws Exception {
        start();
        press(FIRE);
        play(1);
        mission = canvas.timetableScreen;
    }

    @Test
    public void codeDigitsBuildTheNumberInTypingOrder() throws Exception {
        play(1);
        // Key 42, the '*' character, opens code entry; each digit shifts the value one decimal
        // place, so 1, 2, 3 make 1*100 + 2*10 + 3 = 123.
        press(42);
        press('1');
        press('2');
        press('3');
        assertEquals(123, canvas.codeValue);
        press(UP);
    }

    @Test
    public void theScoreSumsTargetsTimeAndPenaltyTimesTheMultiplier() throws Exception {
        Level world = MainCanvas.world;
        Mission.missionIndex = 1;
        world.walls[0].ignite();
        world.walls[1].ignite();
        world.enemies[0].ignite();
        mission.difficulty = 2;
        mission.attemptsUsed = 1;
        GameConfig.damageLevel[0] = 1;
        GameConfig.damageLevel[3] = 2;
        // 65000 ms counts as 65 whole seconds; the time bonus subtracts that from a limit, and
        // timeText prints it as minutes and two-digit seconds, "1:05".
        MainCanvas.elapsedTime = 65000;
        mission.showResult();
        // Two walls at 20 and one enemy at 10 make 50.
        assertEquals(2 * 20 + 10, mission.resourceScore);
        assertEquals((world.timeLimits[2] - 65) * mission.timeFactors[1] / 10, mission.timeBonus);
        assertEquals(100 + 30, mission.penalty);
        // The sum is scaled by 15/10, so a sum of 100 would give 150.
        assertEquals((mission.resourceScore + mission.timeBonus - mission.penalty) * 15 / 10, mission.score);
        assertEquals("1:05", mission.timeText);
    }

    @Test
    public void savesKeepDifficultyNextMissionLivesAndScoreAndLoadPicksTheNthSlot() {
        mission.difficulty = 1;
        Mission.missionIndex = 0;
        Mission.passed = true;
        mission.attemptsLeft = 5;
        mission.baseScore = 300;
        mission.score = 20;
        // Slot bytes are difficulty, next mission, lives, then the score as a high and a low byte:
        // mission 0 passed leaves 1 as next, and 300 + 20 = 320 = 1*256 + 64.
        mission.saveProgress(2);
        assertArrayEquals(new byte[]{1, 1, 5, 1, 64}, Util.loadData("Misja2"));
        // The last two bytes form 0xfff6, which read as a signed 16-bit value is -10.
        Util.saveData("Misja3", new byte[]{2, 2, 3, (byte) 0xff, (byte) 0xf6}, 5);
        mission.loadProgress(1, false);
        assertEquals("the second slot that holds a save", 2, Mission.lastSavedMission);
        assertEquals(3, mission.attemptsLeft);
        assertEquals("a signed score", -10, mission.baseScore);
        assertEquals(2, Mission.missionIndex);
        // Mission 2 is passed and is the last one, so the slot keeps 2 as its mission rather than
        // 3.
        mission.saveProgress(1);
        assertEquals("the last mission, passed, is not left for one past it", 2, Util.loadData("Misja1")[1]);
    }
}
