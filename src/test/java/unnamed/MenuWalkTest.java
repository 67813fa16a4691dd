/*
 * Starts the MIDlet and visits each submenu from the main menu; enter checks that a row opens the
 * menu it names, and back checks that SOFT_RIGHT returns to the parent. It also checks that the
 * question on menu 24 skips its disabled row and that the first help text scrolls. Row 8 opens the
 * exit question, menu 62, which returns to the main menu on FIRE from its focused row, 64.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuWalkTest {

    private static void enter(int row, int menu) throws Exception {
        moveTo(row);
        press(FIRE);
        assertEquals(menu, menu());
    }

    private static void back(int menu) throws Exception {
        press(SOFT_RIGHT);
        assertEquals(menu, menu());
    }

    /** Every submenu opens and goes back; disabled rows are skipped; help text scrolls. */
    @Test
    public void everyMenuOpensAndGoesBack() throws Exception {
        start();
        press(FIRE);
        enter(1, 1);
        enter(12, 12);
        back(1);
        enter(2, 2);
        back(1);
        back(0);
        enter(3, 3);
        enter(24, 24);
        assertEquals(18, focused());
        press(UP);
        assertEquals("the disabled question is skipped", 19, focused());
        back(3);
        back(0);
        enter(4, 4);
        enter(55, 55);
        back(4);
        back(0);
        enter(5, 5);
        // The step jumps from 7 to 31, so the help ids visited are 6, 7, 31 and 32.
        for (int help = 6; help <= 32; help += help == 7 ? 24 : 1) {
            enter(help, help);
            int top = canvas.menuScreen.scrollTop;
            press(DOWN);
            if (help == 6) assertTrue("long help text scrolls", canvas.menuScreen.scrollTop > top);
            back(5);
        }
        back(0);
        enter(8, 62);
        assertEquals(64, focused());
        press(FIRE);
        assertEquals(0, menu());
    }
}
