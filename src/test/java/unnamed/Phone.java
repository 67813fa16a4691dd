package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import root.EmulatorLauncher;

/** Starts the real MIDlet headless in MicroEmulator and presses its keys as a user does. */
final class Phone {

    /**
     * Raw key codes, handed both to keyPressed and to getGameAction, which turns them into the
     * game actions the loop polls.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainCanvas canvas;

    /** Starts the MIDlet from the built JAD and waits for the menu screen. */
    static MainCanvas start() throws Exception {
        return start("target/game.jad");
    }

    static MainCanvas start(String jad) throws Exception {
        // As the README's start does, so that the game loop finds its resources from its start.
        EmulatorLauncher.bindThreadsToStartingMidlet();
        // Record stores kept in memory last only as long as this JVM, so no save outlives the test
        // run. The 240x320 screen is the size pixels() reads.
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
                "root.MyMidlet", "--propertiesjad", jad});
        return startedAfter(null);
    }

    /** After an exit, starts the MIDlet again as the launcher's Start does. */
    static MainCanvas restart() throws Exception {
        MainCanvas old = canvas;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return startedAfter(old);
    }

    private static MainCanvas startedAfter(MainCanvas old) throws Exception {
        // A new canvas, not the one from before an exit, with its menu built and screen 10 shown.
        // Loading can take long, hence the 20 s.
        waitFor(() -> CanvasRegistry.canvas != old && CanvasRegistry.canvas.menuScreen != null && screen() == 10, 20000);
        canvas = CanvasRegistry.canvas;
        return canvas;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // Names the screen and mission state, so a timeout shows where the flow stopped.
                throw new AssertionError("timed out on screen " + screen() + ", mission state " + Mission.state);
            }
            Thread.sleep(20);
        }
    }

    /** A short press and release, then time for the game loop to act on it. */
    static void press(int key) throws Exception {
        // The key goes both to keyPressed and into the GameCanvas key state, since the game may
        // read either, and is released in reverse order. The sleeps let the loop see the key down
        // and act on it before the next press.
        Thread.sleep(350);
        canvas.keyPressed(key);
        MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyPressed(canvas, canvas.getGameAction(key));
        Thread.sleep(120);
        MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyReleased(canvas, canvas.getGameAction(key));
        canvas.keyReleased(key);
        Thread.sleep(250);
    }

    /** Holds a key down for ms. */
    static void hold(int key, long ms) throws Exception {
        canvas.keyPressed(key);
        MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyPressed(canvas, canvas.getGameAction(key));
        Thread.sleep(ms);
        MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyReleased(canvas, canvas.getGameAction(key));
        canvas.keyReleased(key);
    }

    /** Moves the menu cursor down to a row. */
    static void moveTo(int row) throws Exception {
        // Only presses DOWN, and gives up after 12 presses, so a row the menu lacks fails instead
        // of looping forever.
        for (int i = 0; focused() != row; i++) {
            if (i == 12) throw new AssertionError("no row " + row + " in menu " + menu());
            press(DOWN);
        }
    }

    static int screen() throws Exception {
        return ((Integer) field(MainCanvas.class, "screenId").get(null)).intValue();
    }

    /** The id of the menu screen shown. */
    static int menu() throws Exception {
        return ((MenuEntry) field(Menu.class, "currentItem").get(canvas.menuScreen)).id;
    }

    /** The menu entry under the cursor. */
    static int focused() {
        Menu m = canvas.menuScreen;
        // itemIndices maps a position in the menu to its entry id.
        return m.itemIndices[m.focusIndex];
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** How many pixels of the screen now shown have this colour. */
    static int pixels(int rgb) throws Exception {
        // The GameCanvas buffer the game draws into, read by reflection. 240x320 matches the size
        // given to the emulator.
        Image screen = (Image) field(GameCanvas.class, "offscreenBuffer").get(canvas);
        int[] data = new int[240 * 320];
        screen.getRGB(data, 0, 240, 0, 0, 240, 320);
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            // The mask drops alpha, so only the RGB has to match.
            if ((data[i] & 0xffffff) == rgb) count++;
        }
        return count;
    }

    /**
     * Starts a mission as Mission.nextMission does and goes through the briefing and the map to play.
     * The game starts a mission on its own loop. From here the loop is stopped between two frames
     * first and started again after, as the constructor starts it; otherwise it may meet the world
     * or the splash half released, and stop.
     */
    static void play(int level) throws Exception {
        MainCanvas.state = 30;
        // Needs a running loop, or loopThread is null. Returns once the loop has seen state 30 and
        // ended.
        canvas.loopThread.join();
        MainCanvas.state = 10;
        canvas.startMap(level, true, 0, 7, 0);
        canvas.initStage = 1;
        canvas.loopThread = new Thread(canvas);
        canvas.loopThread.start();
        waitFor(() -> screen() == 200, 5000);
        // Mission state 10 is the tutorial offer, which FlowTest answers with SOFT_LEFT.
        // SOFT_RIGHT passes it by.
        if (Mission.state == 10) press(SOFT_RIGHT);
        press(SOFT_LEFT);
        press(FIRE);
        // Screen 20 comes only after the briefing and the map, so callers begin in play.
        waitFor(() -> screen() == 20, 2000);
    }

    /** Starts mission 1 and pauses it, so that a test runs the vehicle itself. */
    static GameConfig startPaused() throws Exception {
        start();
        press(FIRE);
        play(0);
        press(35);
        return MainCanvas.gameInput;
    }

    /** Puts the vehicle at a cell, facing heading, at rest. */
    static void place(int x, int y, int heading) {
        GameConfig input = MainCanvas.gameInput;
        // Positions and heading are 16.16 fixed point: cell 3 becomes 3 << 16 = 196608.
        input.fixedX = x << 16;
        input.fixedY = y << 16;
        input.yawFixed = input.yawTarget = heading << 16;
        input.speed = 0;
        input.turnRate = 0;
    }
}
