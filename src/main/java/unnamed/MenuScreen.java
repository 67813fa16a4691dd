package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 40 of the game loop: the menu background with a back soft key; any key returns to the
 * menu screen.
 */
public final class MenuScreen {

    private final MainCanvas canvas;

    public MenuScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void update(int key) {
        // Ignores a key while keyHeld is set, so only a fresh press acts.
        if (key != 0 && !canvas.keyHeld) {
            canvas.releaseInput();
            // Screen 10 is the menu screen.
            canvas.setScreen(10);
        }
    }

    public void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // No label on the left soft key.
        canvas.timetableScreen.drawSoftKeys(g, null, Strings.softKeyRight);
    }
}
