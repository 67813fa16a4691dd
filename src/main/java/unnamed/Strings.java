/*
 * Loads one language's text. setLanguage opens the resource for the language number, read parses
 * it into a key-to-value table, and each public field is then assigned from that table through
 * text. The fields are null until the first successful setLanguage. Callers read the fields
 * directly, so a switch shows wherever a field is next read.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's text in the chosen language, read from the UTF-8 resource /lang/CODE.txt: one
 * "key=value" a line. difficultyNames is split at '|', levelDescriptions at '#'.
 */
public final class Strings {

    /** Language codes in the order of the language numbers 1..6. */
    public static final String[] codes = {"en", "fr", "it", "de", "es", "pl"};

    /**
     * After a successful switch, a key the resource lacks sets its field to null rather than
     * keeping the previous language's text.
     */
    public static String autoSaveSuffix;
    public static String checkpointText;
    public static String blocksLabel;
    public static String briefingLabel;
    public static String confirmLabel;
    public static String declineLabel;
    public static String emptySlotLabel;
    public static String enemiesLabel;
    public static String failedText;
    public static String finalScorePrefix;
    public static String firstPlaceText;
    public static String gameOverText;
    public static String hintText;
    public static String introText;
    public static String item30Suffix;
    public static String item35Suffix;
    public static String item36Suffix;
    public static String lastLifeText;
    public static String livesLabel;
    public static String livesLeftPrefix;
    public static String livesLeftSuffix;
    public static String menuData;
    public static String menuLabel;
    public static String messageLine1;
    public static String messageLine2;
    public static String missionData;
    public static String missionLabel;
    public static String missionScoreLabel;
    public static String modeOneLabel;
    public static String modeZeroLabel;
    public static String multiplierLabel;
    public static String noFuel;
    public static String noSavesText;
    public static String noTime;
    public static String okLabel;
    public static String outOfBounds;
    public static String passedText;
    public static String penaltyLabel;
    public static String pointsSuffix;
    public static String recordSuffix;
    public static String resourceScoreLabel;
    public static String scoreHeader;
    public static String secondPlaceText;
    public static String softKeyChange;
    public static String softKeyLeft;
    public static String softKeyRight;
    public static String softKeyTextLeft;
    public static String softKeyTextRight;
    public static String statsHeader;
    public static String thirdPlaceText;
    public static String timeBonusLabel;
    public static String timeLabel;
    public static String totalScoreLabel;
    public static String tutorialText;
    public static String wallsLabel;
    public static String[] difficultyNames;
    public static String[] levelDescriptions;

    /**
     * Replaced whole on each successful read; text is its only reader.
     */
    private static Hashtable table;

    /**
     * Switches to language 1..6; a language whose resource is missing leaves the text as it was.
     */
    public static void setLanguage(byte language) {
        // Any failure here, including an unreadable resource, logs and returns before any field is
        // assigned, so every field keeps the previous language.
        try {
            // Language 4, for example, gives codes[3], so /lang/de.txt; a number outside 1..6
            // indexes past codes and lands in the catch below.
            InputStream in = Strings.class.getResourceAsStream("/lang/" + codes[language - 1] + ".txt");
            // A missing resource returns silently, without logging.
            if (in == null) return;
            // table only changes once read has parsed the whole resource.
            table = read(in);
        } catch (Exception e) {
            Util.logError(e, "Strings " + language);
            return;
        }
        autoSaveSuffix = text("autoSaveSuffix");
        checkpointText = text("checkpointText");
        blocksLabel = text("blocksLabel");
        briefingLabel = text("briefingLabel");
        confirmLabel = text("confirmLabel");
        declineLabel = text("declineLabel");
        emptySlotLabel = text("emptySlotLabel");
        enemiesLabel = text("enemiesLabel");
        failedText = text("failedText");
        finalScorePrefix = text("finalScorePrefix");
        firstPlaceText = text("firstPlaceText");
        gameOverText = text("gameOverText");
        hintText = text("hintText");
        introText = text("introText");
        item30Suffix = text("item30Suffix");
        item35Suffix = text("item35Suffix");
        item36Suffix = text("item36Suffix");
        lastLifeText = text("lastLifeText");
        livesLabel = text("livesLabel");
        livesLeftPrefix = text("livesLeftPrefix");
        livesLeftSuffix = text("livesLeftSuffix");
        menuData = text("menuData");
        menuLabel = text("menuLabel");
        messageLine1 = text("messageLine1");
        messageLine2 = text("messageLine2");
        missionData = text("missionData");
        missionLabel = text("missionLabel");
        missionScoreLabel = text("missionScoreLabel");
        modeOneLabel = text("modeOneLabel");
        modeZeroLabel = text("modeZeroLabel");
        multiplierLabel = text("multiplierLabel");
        noFuel = text("noFuel");
        noSavesText = text("noSavesText");
        noTime = text("noTime");
        okLabel = text("okLabel");
        outOfBounds = text("outOfBounds");
        passedText = text("passedText");
        penaltyLabel = text("penaltyLabel");
        pointsSuffix = text("pointsSuffix");
        recordSuffix = text("recordSuffix");
        resourceScoreLabel = text("resourceScoreLabel");
        scoreHeader = text("scoreHeader");
        secondPlaceText = text("secondPlaceText");
        softKeyChange = text("softKeyChange");
        softKeyLeft = text("softKeyLeft");
        softKeyRight = text("softKeyRight");
        softKeyTextLeft = text("softKeyTextLeft");
        softKeyTextRight = text("softKeyTextRight");
        statsHeader = text("statsHeader");
        thirdPlaceText = text("thirdPlaceText");
        timeBonusLabel = text("timeBonusLabel");
        timeLabel = text("timeLabel");
        totalScoreLabel = text("totalScoreLabel");
        tutorialText = text("tutorialText");
        wallsLabel = text("wallsLabel");
        // A text such as "Easy|Hard" gives two names; empty fields between separators are kept.
        difficultyNames = Util.split(text("difficultyNames"), '|');
        // Descriptions split at '#', so they can themselves contain '|'.
        levelDescriptions = Util.split(text("levelDescriptions"), '#');
    }

    /**
     * Public, so any UTF-8 key=value resource can be parsed into a table; the caller passes the
     * stream and read closes it.
     */
    public static Hashtable read(InputStream in) throws Exception {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Hashtable result = new Hashtable();
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = reader.read();
            // End of stream is treated as a line end, so a last line without a newline is still
            // stored; an empty line has no '=' and is dropped.
            if (c == -1 || c == '\n') {
                int eq = line.toString().indexOf('=');
                // The key is what precedes the first '=' and the value is the rest: "a=b=c" gives
                // key "a" and value "b=c". A line starting with '=' is skipped, and a repeated key
                // keeps its last value.
                if (eq > 0) result.put(line.toString().substring(0, eq), line.toString().substring(eq + 1));
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        // Closing the reader also closes the stream it wraps.
        reader.close();
        return result;
    }

    private static String text(String key) {
        // Returns null for a key the resource lacks.
        return (String) table.get(key);
    }
}
