package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Loads the missions' level table (/rozklad.roz), plain text, one row a line of whitespace-separated
 * tokens: "L level ..." starts a level, and the rows after it, until the next "L", belong to it.
 * Each row is kept as ints, its first the row's letter. Level reads its rows from levels.
 */
public final class TimetableLoader {

    public static Vector[] levels;

    public TimetableLoader(String path, int maxLevels) {
        levels = new Vector[maxLevels];
        try {
            InputStream in = getClass().getResourceAsStream(path);
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) text.append((char) c);
            in.close();
            String[] lines = Util.split(text.toString(), '\n');
            Vector rows = null;
            for (int i = 0; i < lines.length; i++) {
                int[] row = parseRow(lines[i]);
                if (row == null) continue;
                // Rows before the first L are dropped; the L row itself is its level's first row.
                // A repeated level number replaces the earlier rows, and a number at or above
                // maxLevels throws.
                if (row[0] == 'L') levels[row[1]] = rows = new Vector();
                if (rows != null) rows.addElement(row);
            }
        } catch (Exception e) {
            // A missing file or a bad number stops loading here; levels read before it stay.
            Util.logError(e, "Rozklad");
        }
    }

    private static int[] parseRow(String line) {
        Vector tokens = new Vector();
        int start = -1;
        for (int i = 0; i <= line.length(); i++) {
            // Any character up to ' ' separates tokens, so the '\r' of CRLF lines is dropped too.
            boolean blank = i == line.length() || line.charAt(i) <= ' ';
            if (!blank && start < 0) start = i;
            if (blank && start >= 0) {
                tokens.addElement(line.substring(start, i));
                start = -1;
            }
        }
        if (tokens.size() == 0) return null;
        int[] row = new int[tokens.size()];
        // Only the first token's first character is kept; all other tokens must be integers.
        row[0] = ((String) tokens.elementAt(0)).charAt(0);
        for (int i = 1; i < row.length; i++) row[i] = Integer.parseInt((String) tokens.elementAt(i));
        return row;
    }
}
