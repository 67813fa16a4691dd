package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font from the glyph sheet /font.res: one row of equal cells, one per character of the
 * set handed to init, in that order, white on transparent. Text is drawn lower-cased in the
 * Graphics' current colour; every character is one cell wide.
 */
public final class FontManager {

    public static final int FONT_NORMAL = 0;
    public static final int FONT_HIGHLIGHTED = 1;

    private static FontManager instance;
    private static Image sheet;
    private static String charset = "";
    private static int[] alphaPixels;
    /** The sheet in each colour drawn so far, by colour. */
    private static Hashtable colouredSheets = new Hashtable();
    private static int sheetWidth;
    private static int glyphWidth = 1;
    private static int glyphHeight = 1;

    private int font = FONT_NORMAL;

    public static FontManager getInstance() {
        if (instance == null) instance = new FontManager();
        return instance;
    }

    public static FontManager create() {
        return new FontManager();
    }

    /** Takes the glyph sheet that ResourceLoader2 has loaded under id. */
    public static void onLoaded(short id) {
        sheet = (Image) ResourceLoader2.getInstance().get(id);
    }

    /** Maps each character to its glyph: the character's index in chars is its cell. */
    public static void init(char[] chars) {
        charset = new String(chars);
        sheetWidth = sheet.getWidth();
        // Integer division: the sheet width should be a multiple of the character count, or the
        // cells drift off the glyphs. onLoaded must have run first, or sheet is null.
        glyphWidth = sheetWidth / chars.length;
        glyphHeight = sheet.getHeight();
        alphaPixels = new int[sheetWidth * glyphHeight];
        sheet.getRGB(alphaPixels, 0, sheetWidth, 0, 0, sheetWidth, glyphHeight);
        // Tinted sheets built from the old glyphs would no longer match.
        colouredSheets.clear();
    }

    public static int fontFor(String name) {
        return "FONT_HIGHLIGHTED".equals(name) ? FONT_HIGHLIGHTED : FONT_NORMAL;
    }

    public void setFont(int aFont) {
        font = aFont;
    }

    /** Draws text with its top left at x, y; the highlighted font is drawn twice, one pixel apart. */
    public void drawText(Graphics g, int x, int y, StringBuffer text) {
        // One tinted copy of the sheet per colour, built on first use and kept; the cache grows
        // with every distinct colour drawn.
        Integer colour = new Integer(g.getColor());
        Image coloured = (Image) colouredSheets.get(colour);
        if (coloured == null) {
            int[] pixels = new int[alphaPixels.length];
            for (int i = 0; i < pixels.length; i++) {
                // Keeps each pixel's alpha and replaces its RGB with the colour; getColor has no
                // alpha bits, so the OR leaves alpha intact.
                pixels[i] = (alphaPixels[i] & 0xff000000) | colour.intValue();
            }
            coloured = Image.createRGBImage(pixels, sheetWidth, glyphHeight, true);
            colouredSheets.put(colour, coloured);
        }
        for (int i = 0; i < text.length(); i++) {
            // A character outside the set draws nothing but still advances x, leaving a gap.
            int glyph = charset.indexOf(Character.toLowerCase(text.charAt(i)));
            if (glyph >= 0) {
                // FONT_NORMAL (0) draws once, FONT_HIGHLIGHTED (1) twice, the second copy one
                // pixel to the right.
                for (int bold = 0; bold <= font; bold++) {
                    g.drawRegion(coloured, glyph * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE,
                            x + bold, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += glyphWidth;
        }
    }

    /** Width in pixels of count characters. */
    public int textWidth(int count) {
        return count * glyphWidth;
    }

    /** Height in pixels of count lines. */
    public int lineHeight(int count) {
        // Two pixels of spacing per line: 8-pixel glyphs give 20 for two lines.
        return count * (glyphHeight + 2);
    }
}
