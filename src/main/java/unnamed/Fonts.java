package unnamed;

import javax.microedition.lcdui.Font;

/** The lcdui fonts that the screens set on their Graphics. */
public final class Fonts {

    /**
     * The device may give its nearest available font, so sizes differ from phone to phone.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font defaultFont = Font.getDefaultFont();
    /**
     * Measured once, when the class initialises.
     */
    public static final int largeFontHeight = largeFont.getHeight();
}
