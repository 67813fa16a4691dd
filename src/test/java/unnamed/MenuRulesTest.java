/*
 * Checks menu parsing, back navigation, painting, list splitting and text wrapping inside one
 * MIDlet started once for the class. Tests that walk the menus first answer the sound question,
 * menu 46, if it still shows. They end where the next test can start from the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import root.MyMidlet;

/** The rules the menus rest on, inside the running MIDlet. */
public class MenuRulesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void entriesParseTheirFieldsAndChoicesWrap() {
        // Fields split on ';': id 4, type 0, the text, then base 1, a count of 3 and the three ids
        // 11, 38 and 39.
        MenuEntry submenu = new MenuEntry("4;0;Options;1;3;11;38;39", null);
        assertEquals(1, submenu.rangeData.base);
        assertArrayEquals(new int[]{11, 38, 39}, submenu.rangeData.values);
        MenuEntry choice = new MenuEntry("11;2;Difficulty;1;-1;3;Easy;Normal;Hard", null);
        assertEquals(3, choice.choiceData.optionCount);
        assertEquals("Hard", choice.choiceData.options[2]);
        // Every result stays inside 0..2, the three options.
        assertEquals(2, choice.changeSelection(0, -1, 0));
        assertEquals(0, choice.changeSelection(0, 1, 0));
        assertEquals(1, choice.changeSelection(1, 4, 0));
        MenuEntry empty = new MenuEntry("27;3;", null);
        assertNull("an empty field reads as null", empty.text);
    }

    @Test
    public void backReturnsThroughTheHistoryToTheCursorLeft() throws Exception {
        Menu menu = canvas.menuScreen;
        // The sound question, menu 46, may still show after a fresh start; FIRE answers it.
        if (menu() == 46) press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(4, menu());
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(0, menu());
        assertEquals("the cursor comes back to Options", 4, focused());
        // The history is empty once the root is reached, so a second back has nowhere to go.
        assertEquals(0, menu.historyDepth);
        press(SOFT_RIGHT);
        assertEquals("back on the root does nothing", 0, menu());
    }

    @Test
    public void aTextOfExactlyOneScreenPaints() throws Exception {
        Menu menu = canvas.menuScreen;
        if (menu() == 46) press(FIRE);
        StringBuffer text = new StringBuffer("1");
        // The line count is 250 over one less than the line height, e.g. 25 lines for a height of
        // 11, so the text fills one screen.
        for (int i = 2; i <= 250 / (FontManager.getInstance().lineHeight(1) - 1); i++) text.append('\n').append(i);
        menu.items[34].text = text.toString();
        moveTo(5);
        press(FIRE);
        moveTo(7);
        press(FIRE);
        try {
            // The test passes if paint returns without an exception; the finally block walks back
            // to the main menu at row 1 either way, so later tests start from there.
            menu.paint(Image.createImage(240, 320).getGraphics());
        } finally {
            press(SOFT_RIGHT);
            press(SOFT_RIGHT);
            moveTo(1);
        }
    }

    @Test
    public void splitListKeepsEveryFieldAndPropertiesPickTheLanguage() throws Exception {
        // splitList is private and static, so it is reached through reflection with a null
        // receiver.
        Method split = MyMidlet.class.getDeclaredMethod("splitList", String.class);
        split.setAccessible(true);
        // Empty fields between separators are kept, and a string with no ';' gives one field.
        assertArrayEquals(new String[]{"a", "", "b"}, (String[]) split.invoke(null, "a;;b"));
        assertArrayEquals(new String[]{"one"}, (String[]) split.invoke(null, "one"));
        assertEquals("en", MyMidlet.defaultLangString);
        // The default JAD selects English, language 1.
        assertEquals(1, canvas.midlet.langSelected);
    }

    @Test
    public void fontWidthsCountCharactersAndTextWrapsToWidth() {
        FontManager font = FontManager.getInstance();
        String[] lines = MenuEntry.wrapText("one two three four five six seven eight", 70, Fonts.defaultFont);
        for (int i = 0; i < lines.length; i++) {
            // textWidth takes a character count, so each wrapped line's trimmed length must fit 70
            // pixels.
            assertEquals(true, font.textWidth(lines[i].trim().length()) <= 70);
        }
        assertEquals("one two three four five six seven eight", join(lines));
        // A newline forces a break even when the whole text fits in 200.
        assertEquals(2, MenuEntry.wrapText("first\nsecond", 200, Fonts.defaultFont).length);
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) text.append(i > 0 ? " " : "").append(lines[i].trim());
        return text.toString();
    }
}
