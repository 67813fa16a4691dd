/*
 * Loads each language file named in Strings.codes from the /lang resources and compares it with
 * English. An equal size plus every English key present means the key sets match. Each character,
 * lower-cased, must be in the MyMidlet.language glyph list or be one of the separators ';' and
 * '|'. Each inner menuData record must keep the English text before its second ';'.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

import root.MyMidlet;

public class LanguageFilesTest {

    /**
     * Strings.read parses the stream into a key-to-text table.
     */
    private static Hashtable read(String code) throws Exception {
        return Strings.read(Strings.class.getResourceAsStream("/lang/" + code + ".txt"));
    }

    /** Every language has every key of English, the same menu ids and counts, and only glyphs the font has. */
    @Test
    public void everyLanguageHasEveryKeyAndOnlyTheFontsGlyphs() throws Exception {
        Hashtable english = read("en");
        String glyphs = new String(MyMidlet.language) + ";|";
        for (int l = 0; l < Strings.codes.length; l++) {
            Hashtable language = read(Strings.codes[l]);
            assertEquals(Strings.codes[l], english.size(), language.size());
            for (Enumeration keys = english.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                String text = (String) language.get(key);
                assertTrue(Strings.codes[l] + " lacks " + key, text != null);
                for (int i = 0; i < text.length(); i++) {
                    // Lower-casing each character lets the glyph list hold one case only.
                    char c = Character.toLowerCase(text.charAt(i));
                    assertTrue(Strings.codes[l] + " " + key + " has '" + c + "'", glyphs.indexOf(c) >= 0);
                }
            }
            String[] menu = Util.split((String) language.get("menuData"), '#');
            String[] englishMenu = Util.split((String) english.get("menuData"), '#');
            assertEquals(englishMenu.length, menu.length);
            // The first and last '#' pieces are skipped; in "11;2;Difficulty" indexOf(';', 3)
            // finds 4, so "11;2" must match, and in "4;0;Options" it finds 3, giving "4;0".
            for (int i = 1; i < menu.length - 1; i++) {
                assertEquals(englishMenu[i].substring(0, englishMenu[i].indexOf(';', 3)), menu[i].substring(0, menu[i].indexOf(';', 3)));
            }
        }
    }
}
