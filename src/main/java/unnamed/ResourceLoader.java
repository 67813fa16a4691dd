/*
 * Builds the two scenery sprites when constructed; loadSprite then reads them by id.
 */
package unnamed;

/** The scenery sprites, by id: 0 tree, 1 rock. */
public final class ResourceLoader {

    private static Sprite[] scenery;

    public ResourceLoader() {
        try {
            scenery = new Sprite[]{new Sprite("/drzewo.png", 1), new Sprite("/skala.png", 1)};
        } catch (Exception e) {
            Util.logError(e, "Scenery");
        }
    }

    public static Sprite loadSprite(int id) {
        // Any id outside 0..1 returns null instead of throwing.
        return id >= 0 && id < scenery.length ? scenery[id] : null;
    }
}
