package unnamed;

/** Keeps the game canvas once it is built. */
public final class CanvasRegistry {

    public static MainCanvas canvas;

    public static void register(MainCanvas aCanvas) {
        // canvas stays null until register is called; a later call replaces it.
        canvas = aCanvas;
    }
}
