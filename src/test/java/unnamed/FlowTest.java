/*
 * Plays missions end to end through key presses and checks the screens and the stored data between
 * them: the result text, menu 50 with its next-mission and save rows, the save slots, continue and
 * load, mission select, the score tables, the tutorial and the codes. All tests share the one
 * MIDlet started in the class setup and the Mission object held in mission. Most tests begin with
 * play or toMainMenu, so they do not rest on where an earlier test left the menus. Mission starts
 * run on the game loop and land after the key press returns, so the waits poll screenId,
 * Mission.state and missionIndex.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mission flow around play: results, menu 50, saves, mission select, scores, tutorial and codes. */
public class FlowTest {

    static Mission mission;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        press(FIRE);
        mission = canvas.timetableScreen;
        // With the flag at 0 a new game is not offered the tutorial; only the tutorial test sets
        // it again.
        canvas.tutorialFlag = 0;
    }

    /** Back to the main menu the way a finished mission goes there. */
    private static void toMainMenu() throws Exception {
        // Closing the menu and requesting a reset is the route a finished mission takes; the wait
        // needs both the main screen, id 10, and a null world, so the next play starts from a
        // clear state.
        canvas.closeMenu();
        canvas.resetRequested = true;
        waitFor(() -> screen() == 10 && MainCanvas.world == null, 2000);
    }

    private static void toPlayMenu() throws Exception {
        toMainMenu();
        // FIRE on the main menu's first row opens the play menu, id 1.
        press(FIRE);
        assertEquals(1, menu());
    }

    private static void code(String digits) throws Exception {
        // Key 42 both opens and closes entry; only the first three characters are typed, so "1234"
        // would send 123.
        press(42);
        for (int i = 0; i < 3; i++) press(digits.charAt(i));
        press(42);
    }

    private static String text() {
        StringBuffer all = new StringBuffer();
        // Lines are trimmed and joined with one space, so a phrase wrapped over two lines still
        // matches contains.
        for (int i = 0; i < mission.lineCount; i++) all.append(mission.wrappedLines[i].trim()).append(' ');
        return all.toString();
    }

    @Test
    public void resultThenMenu50SavesAndGoesOnAndTheLastMissionRanksTheTotal() throws Exception {
        play(0);
        // Code 123 ends the mission at once, so the result shows no enemies out of 3 and a time
        // under ten seconds.
        code("123");
        assertEquals(3, Mission.state);
        assertTrue(text(), text().contains("Enemies: 0/3") && text().contains("Time: 0:0") && text().contains("Mission score: "));
        press(SOFT_LEFT);
        // A passed mission lands on menu 50 with the next-mission row, 51, focused; DOWN moves to
        // the save row.
        assertEquals(50, menu());
        assertEquals("passed, so next mission is enabled", 51, focused());
        press(DOWN);
        press(FIRE);
        assertEquals(16, menu());
        press(DOWN);
        // The second slot row is picked, so the save goes to "Misja2".
        press(FIRE);
        byte[] slot = Util.loadData("Misja2");
        // Difficulty 0, next mission 1, 7 lives, then the score as its high and low byte.
        assertArrayEquals(new byte[]{0, 1, 7, (byte) (mission.score >> 8), (byte) mission.score}, slot);
        // The slot list shows the stored mission plus one, so mission 1 reads "Mission 2".
        assertEquals("the slots show the save", "Mission 2", canvas.menuScreen.items[15].items[1]);
        press(SOFT_RIGHT);
        assertEquals(50, menu());
        press(UP);
        // Starting the next mission also writes the automatic slot, Misja0, with the mission now
        // begun.
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.missionIndex == 1, 5000);
        assertEquals("the automatic slot holds the next mission", 1, Util.loadData("Misja0")[1]);
        // Index 2 is the last mission; hitting every enemy, wall and block before ending it leads
        // to the final score screen, state 11, with the total ranked first.
        play(2);
        for (int l = 0; l < 3; l++) {
            GameObject[] list = l == 0 ? MainCanvas.world.enemies : l == 1 ? MainCanvas.world.walls : MainCanvas.world.blocks;
            for (int i = 0; i < list.length; i++) list[i].ignite();
        }
        code("123");
        press(SOFT_LEFT);
        assertEquals(11, Mission.state);
        assertTrue(text(), text().startsWith(Strings.finalScorePrefix.trim()) && text().contains(Strings.firstPlaceText.trim()));
        press(FIRE);
        // FIRE on the final score returns to the main menu, id 0, on the main screen.
        waitFor(() -> screen() == 10 && menu() == 0, 2000);
    }

    /** Mission 2 passed, then a game over on the last: no next mission, and its save resumes it. */
    @Test
    public void retryAndGameOverScreensShowTheLivesLeftAndAFailedMissionIsSavedForAnotherTry() throws Exception {
        play(1);
        // Burning every wall passes mission index 1, so menu 50 focuses the next-mission row, 51.
        for (int i = 0; i < MainCanvas.world.walls.length; i++) MainCanvas.world.walls[i].ignite();
        code("123");
        press(SOFT_LEFT);
        assertEquals(51, focused());
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.state == 1 && Mission.missionIndex == 2, 5000);
        press(SOFT_LEFT);
        press(FIRE);
        // Negative fuel ends the run; state 8 plus more than 20 pixels of that colour means the
        // retry screen has been painted, not only chosen.
        MainCanvas.gameInput.fuel = -1;
        waitFor(() -> Mission.state == 8 && pixels(0xeecc33) > 20, 5000);
        press(FIRE);
        // From the retry screen, code 000 forces the game over, state 4, awaited the same way.
        code("000");
        waitFor(() -> Mission.state == 4 && pixels(0xeecc33) > 20, 2000);
        press(FIRE);
        waitFor(() -> menu() == 50, 2000);
        // After a game over, menu 50 starts on the save row, so the two FIREs open the slot list
        // and save into its first row, which then reads "Mission 3".
        assertEquals("no next mission after a game over", 16, focused());
        press(FIRE);
        press(FIRE);
        assertEquals("Mission 3", canvas.menuScreen.items[15].items[0]);
        toMainMenu();
        press(FIRE);
        // Row 12 of the play menu opens the load list; DOWN then FIRE loads a slot and restarts
        // mission index 2 at its briefing, state 1.
        moveTo(12);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.state == 1 && Mission.missionIndex == 2, 5000);
        toMainMenu();
    }

    @Test
    public void continueAndLoadStartTheSavedMissionAndNewGameAsksFirst() throws Exception {
        mission.difficulty = 1;
        Mission.missionIndex = 1;
        Mission.passed = true;
        mission.attemptsLeft = 4;
        mission.baseScore = 40;
        mission.score = 10;
        // Slot 0 is the automatic slot that continue reads; it holds mission index 1 as passed, so
        // continue must start index 2.
        mission.saveProgress(0);
        toPlayMenu();
        press(DOWN);
        assertEquals("continue is enabled", 13, focused());
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.missionIndex == 2, 5000);
        assertEquals(1, mission.difficulty);
        assertEquals(4, mission.attemptsLeft);
        // Loading folds the two scores together: 40 + 10 = 50.
        assertEquals(50, mission.baseScore);
        toMainMenu();
        press(FIRE);
        moveTo(12);
        press(FIRE);
        // The load list marks the automatic slot with the suffix, here for mission index 2.
        assertEquals("Mission 3" + Strings.autoSaveSuffix, canvas.menuScreen.items[14].items[0]);
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.missionIndex == 2, 5000);
        toMainMenu();
        press(FIRE);
        // With a save present, the play menu's first row asks on menu 70 before a new game; FIRE
        // on its focused row returns to the main menu.
        press(FIRE);
        assertEquals(70, menu());
        press(FIRE);
        assertEquals(0, menu());
    }

    @Test
    public void selectMissionOffersTheMissionsReachedAndReturnsToTheMenu() throws Exception {
        // Slot 3 is then overwritten so that the mission reached is index 2, with five lives and
        // no score.
        mission.saveProgress(3);
        Util.saveData("Misja3", new byte[]{0, 2, 5, 0, 0}, 5);
        toPlayMenu();
        moveTo(2);
        press(FIRE);
        assertEquals(2, Mission.missionIndex);
        press(RIGHT);
        assertEquals(1, canvas.selectedMission);
        press(RIGHT);
        assertEquals("only the missions reached", 0, canvas.selectedMission);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        // A mission picked here runs alone: fullGame is false, and after code 123 its result leads
        // back to the main menu, not to menu 50.
        waitFor(() -> screen() == 200 && Mission.state == 1 && Mission.missionIndex == 1 && !mission.fullGame, 5000);
        press(SOFT_LEFT);
        press(FIRE);
        code("123");
        press(SOFT_LEFT);
        waitFor(() -> screen() == 10 && menu() == 0, 2000);
    }

    @Test
    public void highScoresShowBestAndTopThreeAndClear() throws Exception {
        canvas.scores.clear();
        // The false entry shows as a single mission score; the three true entries, recorded out of
        // order, show as a list ranked highest first.
        canvas.scores.recordScore(false, 1, 120);
        canvas.scores.recordScore(true, 2, 100);
        canvas.scores.recordScore(true, 2, 300);
        canvas.scores.recordScore(true, 2, 200);
        toMainMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(3, menu());
        press(DOWN);
        press(RIGHT);
        assertEquals(Strings.missionScoreLabel + "120", canvas.menuScreen.items[27].text);
        press(UP);
        press(RIGHT);
        press(DOWN);
        press(LEFT);
        assertEquals("1. 300\n2. 200\n3. 100", canvas.menuScreen.items[27].text);
        press(DOWN);
        press(FIRE);
        // Menu 24 asks before clearing; DOWN then FIRE clears, after which every rank reads 0.
        assertEquals(24, menu());
        press(DOWN);
        press(FIRE);
        assertEquals("what item 27 shows", "1. 0\n2. 0\n3. 0", canvas.scores.tableText());
        // With ByteUtils.mode at 0, tableText gives the single mission-score line instead of the
        // ranked list.
        ByteUtils.mode = 0;
        assertEquals(Strings.missionScoreLabel + "0", canvas.scores.tableText());
    }

    @Test
    public void theFirstGameOffersTheTutorialWhichPagesTipsAndReturns() throws Exception {
        canvas.tutorialFlag = 1;
        // A set tutorial flag and no save make the first new game stop at the tutorial offer,
        // Mission.state 10.
        canvas.saveExists = 0;
        toPlayMenu();
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.state == 10, 5000);
        press(SOFT_LEFT);
        waitFor(() -> screen() == 320, 5000);
        // Each FIRE turns one tip, so the page equals the number of presses up to the last tip.
        for (int tip = 1; tip < canvas.tutorialPanel.tipCount; tip++) {
            press(FIRE);
            assertEquals(tip, canvas.tutorialPanel.page);
        }
        press(LEFT);
        press(FIRE);
        press(FIRE);
        assertEquals(10, screen());
        toPlayMenu();
        // Row 33 of the play menu opens the tutorial directly; SOFT_RIGHT there leaves for the
        // main screen.
        moveTo(33);
        press(FIRE);
        waitFor(() -> screen() == 320, 5000);
        press(SOFT_RIGHT);
        assertEquals(10, screen());
        toMainMenu();
    }

    @Test
    public void codesEndTheMissionAddLivesRepairAndEndTheGame() throws Exception {
        play(0);
        int lives = mission.attemptsLeft;
        // Code 456 adds three lives; UP is pressed after each code before the next one is typed.
        code("456");
        assertEquals(lives + 3, mission.attemptsLeft);
        press(UP);
        // Code 789 clears damageAccum[1] and lifts fuel from 30000 to above 60000.
        GameConfig.damageAccum[1] = 100000;
        MainCanvas.gameInput.fuel = 30000;
        code("789");
        assertEquals(0, GameConfig.damageAccum[1]);
        assertTrue(MainCanvas.gameInput.fuel > 60000);
        press(UP);
        code("000");
        assertEquals(4, Mission.state);
        press(FIRE);
        toMainMenu();
    }
}
