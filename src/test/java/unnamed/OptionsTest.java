/*
 * Opens options from the main menu and changes each setting with the keys a user presses. RIGHT
 * gives difficulty 1, and two LEFTs give 2 by wrapping, 1 to 0 to 2. FIRE toggles sound mode to 1
 * and then to 0, and LEFT lowers the volume by one. Row 57 in the language list, menu 55, sets
 * language 2 and returns to options with the texts already in French.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class OptionsTest {

    /** Difficulty, music, volume and language change from the options menu. */
    @Test
    public void optionsChangeTheSettings() throws Exception {
        start();
        press(FIRE);
        moveTo(4);
        press(FIRE);
        press(RIGHT);
        assertEquals(1, canvas.difficulty);
        press(LEFT);
        press(LEFT);
        assertEquals("difficulty wraps", 2, canvas.difficulty);
        press(DOWN);
        press(FIRE);
        assertEquals(1, MainCanvas.soundMode);
        press(FIRE);
        assertEquals(0, MainCanvas.soundMode);
        press(DOWN);
        int volume = MainCanvas.volume;
        press(LEFT);
        assertEquals(volume - 1, MainCanvas.volume);
        press(DOWN);
        press(FIRE);
        assertEquals(55, menu());
        moveTo(57);
        press(FIRE);
        assertEquals(2, canvas.midlet.langSelected);
        assertEquals(4, menu());
        assertEquals("Difficulté", canvas.menuScreen.items[11].text);
    }
}
