package unnamed;

/**
 * Sine and cosine tables for whole degrees, scaled by 1024, built once by the constructor. Angles
 * run counter-clockwise from the x axis with y growing downward, as GameConfig and PathMover move.
 */
public final class MathTable {

    public static short[] sinTable = new short[360];
    public static short[] cosTable = new short[360];

    public MathTable() {
        for (int i = 0; i < 360; i++) {
            double radians = Math.toRadians(i);
            // Rounds half up: sin 30° gives 512, sin 90° 1024.
            sinTable[i] = (short) Math.floor(Math.sin(radians) * 1024 + 0.5);
            cosTable[i] = (short) Math.floor(Math.cos(radians) * 1024 + 0.5);
        }
    }

    private static int wrap(int deg) {
        deg %= 360;
        // Java's % keeps the sign: -90 stays -90 and becomes 270.
        return deg < 0 ? deg + 360 : deg;
    }

    public static int sin(int deg) {
        return sinTable[wrap(deg)];
    }

    public static int cos(int deg) {
        return cosTable[wrap(deg)];
    }

    /**
     * The whole degree 0..359 that points along dx, dy (dy growing downward): of the degrees ahead
     * of the vector, the one it deviates least from; 0 for no offset.
     */
    public static int angleTo(int dx, int dy) {
        int best = 0;
        long bestCross = Long.MAX_VALUE;
        for (int i = 0; i < 360; i++) {
            long dot = (long) dx * cosTable[i] - (long) dy * sinTable[i];
            long cross = (long) dx * sinTable[i] + (long) dy * cosTable[i];
            if (cross < 0) cross = -cross;
            // dot > 0 keeps only degrees within 90° of the vector; the smallest cross is the least
            // deviation. For 0, 0 no degree passes, giving 0.
            if (dot > 0 && cross < bestCross) {
                bestCross = cross;
                best = i;
            }
        }
        return best;
    }

    /** tan(deg) scaled by 1024. */
    public static int fixedScale(int deg) {
        // cos 90 and cos 270 are 0, so those degrees throw ArithmeticException.
        return sin(deg) * 1024 / cos(deg);
    }

    /** log2 of a power of two. */
    public static int scaleShift(int n) {
        int shift = 0;
        while ((1 << shift) < n) shift++;
        return shift;
    }
}
