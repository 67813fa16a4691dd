package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tactical map (screen 101): the level's area with its objects, checkpoints and the player.
 * It also fills the HUD radar: a 58x62 image of the map around the player, who stays at its
 * centre. Map pixels: toScreenX/toScreenY give two pixels for every eight cells.
 */
public final class PauseScreen {

    public static int[] image = new int[58 * 62];
    public static int cursorX = 29;
    public static int cursorY = 31;

    public MainCanvas canvas;
    public boolean active;
    public boolean highlight;
    public boolean radarEnabled = true;
    public boolean needsRedraw;
    public int mapOriginX;
    public int mapOriginY;

    public PauseScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public int toScreenX(int cell) {
        // Shift order drops the remainder: cell 13 gives 1, then 2.
        return cell >> 3 << 1;
    }

    public int toScreenY(int cell) {
        return cell >> 3 << 1;
    }

    /** The colour of a cell: grey beyond the level, blue water, land by height, rock where too high. */
    private static int colourAt(int x, int y) {
        int h = MainCanvas.tileSet.heightAt(x, y);
        if (h == 128) return 0x202020;
        if (h <= 0) return 0x2050a0;
        // Land within 40 of the start altitude counts as too high; green grows by 2 per height
        // unit, e.g. height 10 gives 0x307420.
        return h + 40 >= MainCanvas.world.startAltitude ? 0x808080 : 0x306020 + (h << 9);
    }

    /**
     * Fills the radar image around cell x, y and sets mapOrigin so that Layout's dots, placed
     * relative to the level's corner, land on the same map. The radar works while it is drawn.
     */
    public void centerOn(int cellX, int cellY) {
        radarEnabled = true;
        // cursorX, cursorY is the centre of the 58x62 radar, where the player sits.
        int mapX = toScreenX(cellX) - cursorX;
        int mapY = toScreenY(cellY) - cursorY;
        for (int j = 0; j < 62; j++) {
            for (int i = 0; i < 58; i++) {
                // One map pixel spans 4 cells, so each radar pixel samples every fourth cell.
                image[j * 58 + i] = colourAt((mapX + i) << 2, (mapY + j) << 2);
            }
        }
        mapOriginX = (toScreenX(MainCanvas.world.left) - toScreenX(cellX)) / 2;
        mapOriginY = (toScreenY(MainCanvas.world.top) - toScreenY(cellY)) / 2;
    }

    /** Asks for the map to be drawn again; it is drawn once, then only on request. */
    public void reset() {
        needsRedraw = true;
    }

    public void setVisible(boolean visible) {
        active = visible;
    }

    public void highlightFirstItem(boolean on) {
        highlight = on;
    }

    /** Any key returns to play. */
    public void update() {
        if (canvas.keyHeld || canvas.currentKey == 0) return;
        canvas.releaseInput();
        // Screen 20 is play.
        canvas.setScreen(20);
    }

    /**
     * The level's area fills the screen's width above the soft keys; objects show only while the
     * radar works. active adds the player's heading, highlight frames the next checkpoint.
     */
    public void paint(Graphics g) {
        // Drawn only after reset asks for it.
        if (!needsRedraw) return;
        needsRedraw = false;
        Level world = MainCanvas.world;
        TileSet tiles = MainCanvas.tileSet;
        // Cells per screen pixel, scaled by 256: an area 440 cells wide gives 512, two cells a
        // pixel.
        int scale = (tiles.areaWidth << 8) / 220;
        int top = 20;
        // Anchor 20 is TOP | LEFT.
        g.drawImage(canvas.computerImage, 0, 0, 20);
        // Rows use the width's scale, so the 250 rows cover 250/220 of the area's width in cells.
        for (int y = 0; y < 250; y += 2) {
            for (int x = 0; x < 220; x += 2) {
                g.setColor(colourAt(world.left + (x * scale >> 8), world.top + (y * scale >> 8)));
                g.fillRect(10 + x, top + y, 2, 2);
            }
        }
        if (radarEnabled) {
            GameObject[][] lists = {world.enemies, world.walls, world.blocks, world.pickups};
            int[] colours = {0xff0000, 0x0000ff, 0xff8000, 0x00ff00};
            for (int l = 0; l < lists.length; l++) {
                g.setColor(colours[l]);
                for (int i = 0; i < lists[l].length; i++) {
                    if (lists[l][i] != null) {
                        // The offsets 9 and top - 1 centre the 3x3 dot on the object's pixel.
                        g.fillRect(9 + ((lists[l][i].posX - world.left) << 8) / scale, top - 1 + ((lists[l][i].posY - world.top) << 8) / scale, 3, 3);
                    }
                }
            }
        }
        for (int i = 0; i < Level.segmentCount; i++) {
            int x = 10 + ((world.segmentX[i] - world.left) << 8) / scale;
            int y = top + ((world.segmentY[i] - world.top) << 8) / scale;
            // Three images per checkpoint, one per state 0..2; anchor 3 is HCENTER | VCENTER.
            g.drawImage(Mission.checkImages[i * 3 + world.segmentState[i]], x, y, 3);
            if (highlight && i == Level.segmentIndex) {
                g.setColor(0xffff00);
                g.drawRect(x - 8, y - 8, 16, 16);
            }
        }
        GameConfig input = MainCanvas.gameInput;
        int px = 10 + ((input.cellX - world.left) << 8) / scale;
        int py = top + ((input.cellY - world.top) << 8) / scale;
        g.setColor(0xDD77EE);
        g.fillRect(px - 2, py - 2, 5, 5);
        if (active) {
            g.drawLine(px, py, px + (MathTable.cos(input.headingDeg) >> 6), py - (MathTable.sin(input.headingDeg) >> 6));
        }
        canvas.timetableScreen.drawSoftKeys(g, Strings.okLabel, null);
    }
}
