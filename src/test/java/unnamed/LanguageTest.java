/*
 * Writes a temporary JAD whose Default-Lang is de and starts the MIDlet with it, which selects
 * language 4 and the German sound question. Then options, the language list (menu 55) and row 61
 * switch to language 6, and the menu texts and the mission labels are rebuilt in that language at
 * once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class LanguageTest {

    /** A JAD's Default-Lang picks the first start's language; the language menu switches to another. */
    @Test
    public void theJadPicksTheFirstLanguageAndTheMenuSwitchesIt() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        FileOutputStream out = new FileOutputStream(jad);
        out.write("MIDlet-Name: Game\nMIDlet-Vendor: Developers\nMIDlet-Version: 1.0\nDefault-Lang: de\n".getBytes("UTF-8"));
        out.close();
        start(jad.getPath());
        assertEquals(4, canvas.midlet.langSelected);
        assertEquals("Mit Musik spielen?", canvas.menuScreen.items[47].text);
        press(FIRE);
        moveTo(4);
        press(FIRE);
        moveTo(55);
        press(FIRE);
        moveTo(61);
        press(FIRE);
        assertEquals(6, canvas.midlet.langSelected);
        assertEquals(4, menu());
        assertEquals("Poziom trudności Łatwy", canvas.menuScreen.items[11].lines[0][0].trim());
        assertEquals("Patrol graniczny (1)", canvas.timetableScreen.missionLabels[0]);
    }
}
