/*
 * Walks the options menu to change difficulty, music, volume and language, then exits through the
 * exit question and starts the MIDlet again in the same emulator. The wait on MainCanvas.state 30
 * and a null loopThread shows the game loop has ended before restart() looks for a new canvas. The
 * asserts after restart check that each changed option came back from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitTest {

    /** Exit asks first, ends the MIDlet and saves the options, which the next start reads back. */
    @Test
    public void exitSavesOptionsAndTheNextStartRestoresThem() throws Exception {
        start();
        press(FIRE);
        moveTo(4);
        press(FIRE);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(LEFT);
        press(DOWN);
        press(FIRE);
        moveTo(59);
        press(FIRE);
        assertEquals(4, canvas.midlet.langSelected);
        // From the language list back to the main menu, where row 8 opens the exit question, menu
        // 62.
        press(SOFT_RIGHT);
        moveTo(8);
        press(FIRE);
        assertEquals(62, menu());
        press(DOWN);
        press(FIRE);
        waitFor(() -> MainCanvas.state == 30 && canvas.loopThread == null, 3000);

        // These statics outlive the restart in the same JVM, so they are first set away from the
        // saved values; only a real load can bring them back to 1 and 1.
        MainCanvas.soundMode = 0;
        MainCanvas.volume = 2;
        restart();
        assertEquals("no sound question again", 0, menu());
        assertEquals(1, canvas.difficulty);
        assertEquals(1, MainCanvas.soundMode);
        assertEquals(1, MainCanvas.volume);
        assertEquals(4, canvas.midlet.langSelected);
        assertEquals("Schwierigkeit", canvas.menuScreen.items[11].text);
        press(DOWN);
        assertEquals("the new game loop runs", 3, focused());
    }
}
