package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: the display, logging, text splitting, record-store load and save, random numbers
 * and centred lcdui text.
 */
public final class Util {

    public static Display display;
    private static final Random random = new Random();

    public static void bindDisplay(MIDlet aMidlet, Display aDisplay) {
        display = aDisplay;
    }

    /**
     * bindDisplay must have run first.
     */
    public static void showCanvas(Displayable displayable) {
        display.setCurrent(displayable);
    }

    public static void logError(Exception e, String msg) {
        System.out.println(msg + ": " + e);
        e.printStackTrace();
    }

    public static void log(Exception e, String msg) {
        // Same as logError.
        logError(e, msg);
    }

    /**
     * Splits at each separator; empty fields are kept, so "a##b" gives "a", "", "b".
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // text must not be null. An empty text gives one empty field, and a trailing separator a
        // trailing empty one.
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static int parseInt(String text) {
        // Surrounding whitespace is ignored; other bad input throws NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    /**
     * Reads record 1 of the named store; null when the store does not exist or cannot be read.
     */
    public static byte[] loadData(String name) {
        RecordStore store = null;
        try {
            // Opening with false does not create the store; a missing one throws and yields null.
            store = RecordStore.openRecordStore(name, false);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // Closed on every path; errors from closing are ignored.
            close(store);
        }
    }

    /**
     * Writes the first length bytes as record 1 of the named store, creating it when needed.
     */
    public static void saveData(String name, byte[] data, int length) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                // The first record added to a new store gets id 1, which later saves overwrite.
                store.addRecord(data, 0, length);
            } else {
                store.setRecord(1, data, 0, length);
            }
        } catch (Exception e) {
            // Failures are logged, never thrown to the caller.
            logError(e, "RMS " + name);
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** A whole number from -n to n. */
    public static int randomSpread(int n) {
        // randomSpread(3) draws from 7 values, -3 to 3.
        return randomBelow(2 * n + 1) - n;
    }

    /** A whole number from 0 to n - 1. */
    public static int randomBelow(int n) {
        // Masking the sign bit keeps the remainder non-negative; n must be above 0.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /** Draws text centred on centreX, its top at y, with the Graphics' current font. */
    public static void drawText(Graphics g, String text, int centreX, int y) {
        // Null text draws nothing.
        if (text != null) g.drawString(text, centreX, y, Graphics.TOP | Graphics.HCENTER);
    }
}
