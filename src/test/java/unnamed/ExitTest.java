package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitTest {

    /** Exit asks first, ends the MIDlet and saves the options, which the next start reads back. */
    @Test
    public void exitSavesOptionsAndTheNextStartRestoresThem() throws Exception {
        start();
        press(DOWN);
        press(FIRE);
        assertEquals(1, MainCanvas.soundMode);
        moveTo(4);
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(SOFT_RIGHT);
        moveTo(8);
        press(FIRE);
        assertEquals(62, menu());
        press(DOWN);
        press(FIRE);
        waitFor(() -> MainCanvas.state == 30 && canvas.loopThread == null, 3000);
        assertEquals(8, Util.loadData("rmsOpcje").length);

        MainCanvas.soundMode = 0;
        MainCanvas next = new MainCanvas(canvas.midlet);
        assertEquals(2, next.difficulty);
        assertEquals(1, MainCanvas.soundMode);
        assertEquals(0, next.langOption);
        assertEquals(1, next.midlet.langSelected);
    }
}
