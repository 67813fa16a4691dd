package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Cuts image sheets into frames, draws RGB blocks and builds colour gradients. */
public final class ImageLoader {

    /** Cuts the sheet into count equal frames laid out in a grid of columns columns. */
    public static Image[] loadFrames(String path, int count, int columns) throws Exception {
        Image sheet = Image.createImage(path);
        // Rounds up, so a partly filled last row counts: 10 frames in 4 columns make 3 rows.
        int rows = (count + columns - 1) / columns;
        // Integer division: sheet sizes that do not divide evenly drop edge pixels.
        int w = sheet.getWidth() / columns;
        int h = sheet.getHeight() / rows;
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(sheet, (i % columns) * w, (i / columns) * h, w, h, Sprite.TRANS_NONE);
        }
        return frames;
    }

    /** Graphics.drawRGB with the same arguments. */
    public static void drawLayer(Graphics g, int[] rgb, int offset, int scanLength, int x, int y,
                                 int width, int height, boolean processAlpha) {
        g.drawRGB(rgb, offset, scanLength, x, y, width, height, processAlpha);
    }

    /**
     * Turns key rows {r, g, b, position} (positions rising from 0 to steps) into steps colours,
     * blending linearly between neighbouring keys.
     */
    public static int[] flatten(int[][] keys, int steps) {
        int[] colours = new int[steps];
        if (keys.length == 0) return colours;
        for (int i = 0; i < steps; i++) {
            int k = 0;
            while (k < keys.length - 2 && i >= keys[k + 1][3]) k++;
            int[] a = keys[k];
            // A single key gives one flat colour.
            int[] b = keys[keys.length == 1 ? 0 : k + 1];
            int span = b[3] - a[3];
            // t runs 0..256 from a to b: keys at 0 and 10 with i = 5 give t = 128.
            int t = span <= 0 ? 0 : (i - a[3]) * 256 / span;
            // Steps past the last key keep its colour.
            if (t > 256) t = 256;
            int r = a[0] + ((b[0] - a[0]) * t >> 8);
            int g = a[1] + ((b[1] - a[1]) * t >> 8);
            int bl = a[2] + ((b[2] - a[2]) * t >> 8);
            // Channels must stay within 0..255, or they spill into their neighbours.
            colours[i] = (r << 16) | (g << 8) | bl;
        }
        return colours;
    }
}
