package unnamed;

/**
 * Score tables kept in the record store "rmsWyniki": each mission's best score, then a top 3 for
 * each difficulty, all as 16-bit values. mode picks the table that the high-score menu shows,
 * shownMission and shownDifficulty the mission and the difficulty shown.
 */
public final class ByteUtils {

    public static int mode;
    public static int shownMission;
    public static int shownDifficulty;

    public int[] missionBest;
    public int[][] difficultyTop;

    public ByteUtils() {
        missionBest = new int[MainCanvas.missionCount];
        difficultyTop = new int[Strings.difficultyNames.length][3];
        byte[] data = Util.loadData("rmsWyniki");
        // A missing record, or one whose length differs from the current tables (as after the
        // mission count changes), is ignored and every score stays 0.
        if (data == null || data.length != recordLength()) return;
        int pos = 0;
        // Layout: missionBest first, then each difficulty's three places, two bytes each, high
        // byte first.
        for (int i = 0; i < missionBest.length; i++, pos += 2) missionBest[i] = combine(data[pos], data[pos + 1]);
        for (int d = 0; d < difficultyTop.length; d++) {
            for (int i = 0; i < 3; i++, pos += 2) difficultyTop[d][i] = combine(data[pos], data[pos + 1]);
        }
    }

    /**
     * For a mission (total false) keeps its best score and returns 0; for a difficulty (total true)
     * places the score in that difficulty's top 3 and returns the place reached, 1..3, or 0.
     */
    public int recordScore(boolean total, int index, int score) {
        int place = 0;
        if (!total) {
            // A score not above the stored best changes nothing and is not saved.
            if (score <= missionBest[index]) return 0;
            missionBest[index] = score;
        } else {
            int[] top = difficultyTop[index];
            while (place < 3 && top[place] >= score) place++;
            if (place == 3) return 0;
            // Shifts the lower places down one; the old third place drops out.
            for (int i = 2; i > place; i--) top[i] = top[i - 1];
            // place becomes 1-based for the return value.
            top[place++] = score;
        }
        save();
        return place;
    }

    /** The text of the table that mode, shownMission and shownDifficulty choose. */
    public String tableText() {
        if (mode == 0) {
            return Strings.missionScoreLabel + missionBest[shownMission];
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            text.append(i + 1).append(". ").append(difficultyTop[shownDifficulty][i]).append(i < 2 ? "\n" : "");
        }
        return text.toString();
    }

    public void clear() {
        for (int i = 0; i < missionBest.length; i++) missionBest[i] = 0;
        for (int d = 0; d < difficultyTop.length; d++) {
            for (int i = 0; i < 3; i++) difficultyTop[d][i] = 0;
        }
        save();
    }

    /** A signed 16-bit value from its high and low bytes. */
    public static int combine(byte hi, byte lo) {
        // Values above 32767 come back negative: bytes 0x80, 0x00 give -32768.
        return (short) (((hi & 0xff) << 8) | (lo & 0xff));
    }

    private int recordLength() {
        // E.g. 5 missions and 3 difficulties: 2 * (5 + 3 * 3) = 28 bytes.
        return 2 * (missionBest.length + 3 * difficultyTop.length);
    }

    private void save() {
        byte[] data = new byte[recordLength()];
        int pos = 0;
        for (int i = 0; i < missionBest.length; i++) pos = put(data, pos, missionBest[i]);
        for (int d = 0; d < difficultyTop.length; d++) {
            for (int i = 0; i < 3; i++) pos = put(data, pos, difficultyTop[d][i]);
        }
        Util.saveData("rmsWyniki", data, data.length);
    }

    private static int put(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
        return pos + 2;
    }
}
