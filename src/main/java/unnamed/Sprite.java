package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A scenery or object image of one or more frames side by side, drawn scaled into the terrain
 * view's MapLayer behind nearer terrain and objects, and fogged like the terrain.
 */
public final class Sprite {

    public int width;
    public int height;
    private int sheetWidth;
    private int[] pixels;

    public Sprite(String path, int frames) throws Exception {
        Image image = Image.createImage(path);
        sheetWidth = image.getWidth();
        width = sheetWidth / frames;
        height = image.getHeight();
        pixels = new int[sheetWidth * height];
        image.getRGB(pixels, 0, sheetWidth, 0, 0, sheetWidth, height);
    }

    /**
     * Draws frame centred on column x with its foot on line y, w pixels wide and high in
     * proportion. A pixel is drawn only where the layer's depth tag is beyond depth, and then
     * takes depth as its tag; shadeLevel under 16 fogs it with shadeOffset as the terrain is.
     */
    public void draw(MapLayer layer, int x, int y, int w, int depth, int frame, int flags,
                     int shadeOffset, int shadeLevel) {
        // Zero width draws nothing and keeps the sampling below from dividing by zero.
        if (w <= 0) return;
        // A 32 by 48 sprite drawn 16 wide is 24 high.
        int h = w * height / width;
        int left = x - (w >> 1);
        int top = y - h;
        for (int dy = 0; dy < h; dy++) {
            int line = top + dy;
            if (line < 0 || line >= layer.height) continue;
            // Nearest source row, offset to this frame's columns in the shared sheet.
            int source = dy * height / h * sheetWidth + frame * width;
            for (int dx = 0; dx < w; dx++) {
                int column = left + dx;
                if (column < 0 || column >= layer.width) continue;
                int colour = pixels[source + dx * width / w];
                int pos = line * layer.width + column;
                // Transparent pixels are skipped, as is any pixel whose tag is already at or
                // nearer than depth.
                if ((colour >>> 24) == 0 || layer.tags[pos] <= depth) continue;
                // Clearing each channel's low four bits keeps channel times shadeLevel (at most
                // 15) within 12 bits, so channels do not spill into each other; 0xF0 at level 8
                // with offset 0 becomes 0x78. Alpha is dropped.
                if (shadeLevel < 16) colour = (colour & 0xF0F0F0) * shadeLevel + shadeOffset >> 4;
                layer.pixels[pos] = colour;
                layer.tags[pos] = (byte) depth;
            }
        }
    }
}
