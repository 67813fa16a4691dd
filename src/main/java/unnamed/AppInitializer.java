package unnamed;

import javax.microedition.midlet.MIDlet;

/** Keeps the MIDlet that is starting. */
public final class AppInitializer {

    public static MIDlet midlet;

    public static void init(MIDlet aMidlet) {
        // midlet stays null until init has run.
        midlet = aMidlet;
    }
}
