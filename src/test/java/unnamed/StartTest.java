package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {

    /** Logo, splash and loading, then the first-start sound question, then the main menu in the bitmap font. */
    @Test
    public void firstStartAsksForSoundThenShowsTheMainMenu() throws Exception {
        start();
        // Menu 46 is the sound question, with item 48 focused; FIRE accepts it, giving sound mode
        // 0.
        assertEquals(46, menu());
        assertEquals(48, focused());
        waitFor(() -> pixels(0x555566) > 50 && pixels(0xcc6b88) > 5, 2000);
        press(FIRE);
        assertEquals(0, menu());
        assertEquals(0, MainCanvas.soundMode);
        assertEquals(0, canvas.langOption);
        waitFor(() -> pixels(0x666668) > 50, 2000);
    }
}
