/*
 * Drives a running game through the Phone helpers: the phone is started once for the class and one
 * FIRE press clears the first screen. The tests then press or hold keys, wait for screen and state
 * numbers, and read static state in MainCanvas, Mission and GameConfig. Tests that need a mission
 * call play(0) first. The HUD test paints into an off-screen 240×320 image with draw and counts
 * pixels of one colour with count, comparing the HUD against reference text drawn the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing a mission: reaching play, driving, the HUD, pausing and the in-game menus. */
public class PlayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        // Answers the first-start sound question (menu 46 in StartTest) and leaves the main menu
        // showing.
        press(FIRE);
    }

    @Test
    public void newGameGoesThroughBriefingAndMapToPlay() throws Exception {
        press(FIRE);
        press(FIRE);
        // Two FIRE presses start a new game; the test then waits up to 5 s for screen 200 with the
        // mission in state 10.
        waitFor(() -> screen() == 200 && Mission.state == 10, 5000);
        // SOFT_RIGHT moves the mission to state 1, whose text starts with the line 'Mission 01'.
        press(SOFT_RIGHT);
        assertEquals(1, Mission.state);
        assertEquals("Mission 01", canvas.timetableScreen.wrappedLines[0].trim());
        // SOFT_LEFT opens screen 101, and FIRE from there reaches play, screen 20, on the first
        // level.
        press(SOFT_LEFT);
        assertEquals(101, screen());
        press(FIRE);
        assertEquals(20, screen());
        assertEquals(Strings.levelDescriptions[0], MainCanvas.world.levelName);
    }

    @Test
    public void keysDriveTurnReverseAndStrafe() throws Exception {
        play(0);
        GameConfig input = MainCanvas.gameInput;
        place(200, 300, 90);
        // Lets the new placement settle for a few frames before keys are held.
        Thread.sleep(200);
        hold(UP, 600);
        // Heading 90 is north, so moving forward lowers cellY while x stays within 2 cells.
        assertTrue("forward is north", input.cellY < 300 && Math.abs(input.cellX - 200) <= 2);
        place(200, 300, 90);
        hold(LEFT, 500);
        // Headings grow counter-clockwise, so LEFT raises the heading above 90.
        assertTrue("left turns counter-clockwise", input.headingDeg > 95);
        TerrainRenderer view = MainCanvas.sceneRenderer;
        assertTrue("the view turns with the vehicle, at its height: " + view.headingDeg + " " + view.cameraHeight,
                Math.abs(view.headingDeg - input.headingDeg) <= 2 && view.cameraHeight == input.altitude);
        place(200, 300, 90);
        hold(DOWN, 1000);
        assertTrue("back is south", input.speed < 0 && input.cellY > 300);
        place(200, 300, 90);
        Thread.sleep(200);
        // UP goes straight to the canvas and stays held while key code 51 ('3') is held, so the
        // strafe is tested while the vehicle moves forward; it must carry the vehicle more than
        // one cell east.
        canvas.keyPressed(Phone.UP);
        hold(51, 600);
        canvas.keyReleased(Phone.UP);
        assertTrue("3 strafes right", input.cellX > 201);
    }

    @Test
    public void pauseAndTheInGameMenus() throws Exception {
        play(0);
        // Key 35 toggles pause: MainCanvas.state goes to 20, then back to 10 after a short wait.
        press(35);
        assertEquals(20, MainCanvas.state);
        press(35);
        Thread.sleep(200);
        assertEquals(10, MainCanvas.state);
        // hideNotify, which is called when the canvas is hidden, must pause the game too.
        canvas.hideNotify();
        assertEquals("hiding the MIDlet pauses", 20, MainCanvas.state);
        press(35);
        Thread.sleep(200);
        press(SOFT_LEFT);
        assertEquals(101, screen());
        press(FIRE);
        assertEquals(20, screen());
        // From pause, SOFT_RIGHT opens menu 40. Its first entry resumes, its second restarts
        // through the mission state 1 screen, and its third opens menu 66, whose second entry
        // quits to the main menu with no world.
        press(SOFT_RIGHT);
        assertEquals(40, menu());
        press(FIRE);
        assertEquals("resume", 20, screen());
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen() == 200 && Mission.state == 1, 5000);
        press(SOFT_LEFT);
        press(FIRE);
        assertEquals("restart", 20, screen());
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(66, menu());
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen() == 10 && menu() == 0 && MainCanvas.world == null, 2000);
    }

    /** Fuel, damage gauges, LEDs, counters and radar dots as the HUD draws them. */
    @Test
    public void hudShowsFuelDamageLightsCountersAndRadar() throws Exception {
        play(0);
        GameConfig input = MainCanvas.gameInput;
        int fuel = input.fuel;
        // Half a second of UP must burn fuel.
        hold(UP, 500);
        assertTrue("fuel falls", input.fuel < fuel);
        press(35);
        // 32768 shows as half a tank: 26 of the gauge's 52 rows, each 12 pixels wide, in the fuel
        // colour.
        input.fuel = 32768;
        GameConfig.damageLevel[1] = 2;
        input.faultLevels[3] = 1;
        Level.timeLeft = 125000;
        MainCanvas.world.distanceToCheckpoint = 52;
        GameObject enemy = MainCanvas.world.enemies[0];
        // x is rounded down to a multiple of 8 and then 40 is added; at 4 cells per radar pixel
        // that gives the 10-pixel offset checked below.
        enemy.posX = input.cellX - (input.cellX & 7) + 40;
        enemy.posY = input.cellY;
        int[] hud = draw(g -> MainCanvas.hud.paint(g));
        assertEquals("half a tank", 12 * 26, count(hud, 0xe0a020, Layout.fuelX, Layout.fuelY, 12, 52));
        assertTrue("gauge 1 at level 2", count(hud, 0xe02020, Layout.gaugeX, Layout.gaugeY, 40, 48) > 0);
        // LED 3, set to fault level 1, is amber and LED 0 is green. Each is sampled 2 pixels
        // inside its corner, with 240 as the row stride.
        assertEquals(0xe0c020, hud[(Layout.ledY[3] + 2) * 240 + Layout.ledX[3] + 2] & 0xffffff);
        assertEquals(0x20c020, hud[(Layout.ledY[0] + 2) * 240 + Layout.ledX[0] + 2] & 0xffffff);
        int dotX = Layout.screenX + PauseScreen.cursorX + 10;
        assertEquals("the enemy 40 cells east is 10 pixels right", 0xff0000, hud[(Layout.screenY + 32) * 240 + dotX + 1] & 0xffffff);
        FontManager font = FontManager.getInstance();
        int[] time = draw(g -> font.drawText(g, Layout.timeTextX, Layout.textY, new StringBuffer("2:05")));
        // 125000 ms reads 2:05, and the HUD's white pixels in the time area must match the
        // reference text exactly.
        assertEquals(count(time, 0xffffff, 82, 8, 40, 13), count(hud, 0xffffff, 82, 8, 40, 13));
        // The reference for distance 52 is the text '010', right-aligned 24 pixels from the edge,
        // and the pixel counts in that area must match.
        int[] distance = draw(g -> font.drawText(g, 240 - font.textWidth(3) - 24, Layout.textY, new StringBuffer("010")));
        assertEquals(count(distance, 0xffffff, 180, 8, 60, 13), count(hud, 0xffffff, 180, 8, 60, 13));
        // Unpauses so the game does not stay paused for later tests.
        press(35);
    }

    @Test
    public void theMapShowsTheObjectsWhileTheRadarLampIsOn() throws Exception {
        play(0);
        // With the lamps reset, the map screen must show no red enemy dots; after setLampsOn the
        // dots must be back.
        MainCanvas.hud.resetLamps();
        // Gives the running game time to pick up the new lamp state before the map opens.
        Thread.sleep(300);
        press(SOFT_LEFT);
        assertEquals(101, screen());
        assertEquals("no dots with the lamp off", 0, pixels(0xff0000));
        press(FIRE);
        MainCanvas.hud.setLampsOn();
        Thread.sleep(300);
        press(SOFT_LEFT);
        assertTrue("the enemies' dots are back", pixels(0xff0000) > 0);
        press(FIRE);
    }

    /**
     * Lets draw take a lambda for whatever the test wants painted.
     */
    interface Painter {
        void paint(javax.microedition.lcdui.Graphics g);
    }

    /**
     * Paints on a 240×320 image filled black with white as the current colour, then copies every
     * pixel out as an ARGB int, row by row, for count and for direct indexing.
     */
    private static int[] draw(Painter painter) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        painter.paint(g);
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /**
     * Counts the pixels whose RGB, with alpha masked off, equals rgb inside the w×h rectangle at
     * (x, y); the rectangle must lie inside the 240-wide image.
     */
    private static int count(int[] pixels, int rgb, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if ((pixels[j * 240 + i] & 0xffffff) == rgb) n++;
            }
        }
        return n;
    }
}
