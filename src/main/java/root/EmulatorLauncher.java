package root;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * Starts MicroEmulator on a PC; a phone never loads this class. MicroEmulator 2.0.4 knows the
 * MIDlet a thread belongs to only on the thread that starts the MIDlet; other threads get the
 * current MIDlet, which a MIDlet becomes only in its startApp. MyMidlet starts its game loop in
 * its constructor, so without this the loop's first resources could be looked for in the
 * launcher instead of the game jar.
 */
public final class EmulatorLauncher {

    public static void main(String[] args) throws Exception {
        // Must run before Main.main, so the replaced thread-local is in place before the first
        // MIDlet is started.
        bindThreadsToStartingMidlet();
        Main.main(args);
    }

    /** While a MIDlet is being started, a thread without a MIDlet of its own belongs to it. */
    public static void bindThreadsToStartingMidlet() throws Exception {
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        // The field is static, hence the null target.
        contexts.set(null, new ThreadLocal() {
            private volatile Object starting;

            public void set(Object context) {
                super.set(context);
                // The context set last serves every thread that has none of its own; volatile so
                // those other threads see it.
                starting = context;
            }

            public Object get() {
                Object context = super.get();
                return context != null ? context : starting;
            }
        });
    }
}
