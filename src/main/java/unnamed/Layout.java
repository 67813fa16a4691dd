/*
 * Builds and draws the cockpit HUD. The constructor loads the cockpit images, a byte table, the
 * sprite sheets and the fixed pixel positions, and records a load step so that a failure can be
 * logged with its stage. Each call to paint draws, in order: the cockpit, the top panel, fuel and
 * damage gauges, fault LEDs, counters, a radar minimap, the checkpoint arrow and distance, noise
 * over lamps that are off, and a crosshair. paint reads shared state from GameConfig, Level,
 * MainCanvas.world and PauseScreen, and clears the per-frame change flags it has drawn. The
 * constructor does not set gameState, so the caller must assign it before paint runs.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Layout {

    public MainCanvas canvas;
    public GameConfig gameState;

    public Image gaugeImage;
    public Image noiseImage;
    /**
     * Top-left corners of the five LEDs; index i matches faultLevels[i] and faultChanged[i].
     */
    public static short[] ledX = new short[5];
    public static short[] ledY = new short[5];
    /**
     * Span from the first LED to the last plus one LED image: width (133-53)+w = 80+w, height
     * (279-280)+h = h-1.
     */
    public static int panelWidth, panelHeight;

    // Pozycje elementow HUD
    public static short screenX, screenY;
    public static short timeTextX, ammoTextX;
    public static short arrowX, textY, arrowY;
    public static short arrowWidth, arrowHeight;
    public static short fuelX, fuelY, fuelWidth, fuelHeight;
    public static short gaugeX, gaugeY;
    /**
     * One cell of the gauge sheet, which is cut into 3 columns by 4 rows.
     */
    public static int gaugeFrameW, gaugeFrameH;
    public static int gaugeNoiseOffset;

    private FontManager font;
    private int scrollX;
    /**
     * Static, so the radar scroll origin is captured on the first radar draw only, even across
     * Layout instances; setting it back to true re-centres the radar.
     */
    public static boolean firstFrame = true;
    /**
     * Holds the last stage the constructor reached, so the error log shows where loading stopped.
     */
    public String loadStep = "";

    public Image cockpitImage;
    public Image topImage;

    public long lastBlinkTime = 0;
    /**
     * 1 means on and 0 off; paint reads only index 0 (fuel and gauges) and index 1 (radar).
     */
    public int[] lampStates = {1, 1, 1, 1, 1};

    public short[] tabValues;
    public short[] tabOffsets;
    public static int tabVar1;
    public static int tabVar2;
    /**
     * First short of the table; half of it is the entry count of both arrays.
     */
    public int dataSize;

    public Image fuelImages[];
    public Image ledImages[];

    /**
     * With all lamps off, paint skips the fuel panel and radar and draws noise over both areas.
     */
    public final void resetLamps() {
        for (int i = 0; i < 5; i++) lampStates[i] = 0;
    }

    public final void setLampsOn() {
        for (int i = 0; i < 5; i++) lampStates[i] = 1;
    }

    public Layout(MainCanvas canvas) {
        try {
            this.canvas = canvas;
            font = FontManager.getInstance();
            loadStep = "1";
            cockpitImage = Image.createImage("/kokpit.png");
            loadStep = "2";
            try {
                // The top panel is optional; if it fails to load, paint skips it instead of
                // aborting construction.
                topImage = Image.createImage("/kokpitGora.png");
            } catch (Exception e2) {
                topImage = null;
            }
            loadStep = "3";
            // Table layout: short size, one ignored short, count offset bytes, count value bytes,
            // then two unsigned shorts.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/kokpit.tab"));
            dataSize = dis.readShort();
            dis.readShort();
            // For example, a size of 40 gives 20 entries in each array.
            int count = dataSize >> 1;
            tabValues = new short[count];
            tabOffsets = new short[count];
            loadStep = "4";
            for (int i = 0; i < count; i++) {
                int v = dis.readByte();
                // readByte is signed; adding 256 maps -1 to 255, so entries lie in 0..255.
                if (v < 0) v += 256;
                tabOffsets[i] = (short) v;
            }
            for (int i = 0; i < count; i++) {
                int v = dis.readByte();
                if (v < 0) v += 256;
                tabValues[i] = (short) v;
            }
            tabVar1 = dis.readShort();
            // Same widening for shorts: -2 becomes 65534, giving 0..65535.
            if (tabVar1 < 0) tabVar1 += 65536;
            tabVar2 = dis.readShort();
            if (tabVar2 < 0) tabVar2 += 65536;
            dis.close();
            loadStep = "5";
            // paint draws frame 0 whole and frame 1 clipped to the fuel level.
            fuelImages = ImageLoader.loadFrames("/paliwo.png", 2, 2);
            loadStep = "6";
            // Fifteen frames, three per LED, indexed i*3 + fault level.
            ledImages = ImageLoader.loadFrames("/diody.png", 15, 3);
            loadStep = "7";
            noiseImage = Image.createImage("/szum.png");
            loadStep = "8";
            gaugeImage = Image.createImage("/stan.png");
            loadStep = "9";
            gaugeFrameW = gaugeImage.getWidth() / 3;
            gaugeFrameH = gaugeImage.getHeight() / 4;
            // Must run before the panel size below, which reads ledX and ledY.
            initPositions();
            loadStep = "10";
            panelWidth = (ledX[4] - ledX[0]) + ledImages[0].getWidth();
            panelHeight = (ledY[4] - ledY[0]) + ledImages[0].getHeight();
        } catch (Exception ex) {
            // After a failure, the remaining fields keep their defaults (null or zero).
            Util.logError(ex, "Kokpit" + loadStep);
        }
    }

    // Wskaznik szumu/animacji
    public int blinkFrame = 0;

    /**
     * Clip changes are reset before later sections draw; the crosshair is drawn last so it sits on
     * top.
     */
    public final void paint(Graphics g) {
        // Miganie diod co 1s
        if (gameState.faultLevels[2] == 1) {
            long now = System.currentTimeMillis();
            if (now > lastBlinkTime + 1000) {
                lastBlinkTime = now;
                // Lamps are re-rolled at most once a second while fault 2 is at level 1.
                for (int i = 0; i < 5; i++) lampStates[i] = Util.randomBelow(2);
            }
        }
        // Alternates between 0 and 1 on each call; it picks which half of the noise image shows.
        blinkFrame = (blinkFrame < 1) ? blinkFrame + 1 : 0;

        // Kokpit
        g.drawImage(cockpitImage, 0, 320, 36);

        // Gorny panel
        if (topImage != null) {
            g.setColor(0);
            // Blanks a black strip two pixels taller than the top image, 240 pixels wide.
            g.fillRect(0, 0, 240, topImage.getHeight() + 2);
            g.drawImage(topImage, 0, 0, 20);
        }

        // Paliwo
        if (lampStates[0] != 0) {
            // fuel is a 16.16 fraction: 32768 * 52 >> 16 = 26 pixels, so a full tank is 65536.
            int fuelH = (gameState.fuel * fuelHeight) >> 16;
            g.drawImage(fuelImages[0], fuelX, fuelY, 20);
            // Clips to the bottom fuelH rows, so the fill rises from the bottom: y = 216+52-26 =
            // 242 for half fuel.
            g.setClip(fuelX, fuelY + fuelHeight - fuelH, fuelWidth, fuelH);
            g.drawImage(fuelImages[1], fuelX, fuelY, 20);
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

            // Stan (wskazniki uszkodzen)
            for (int i = 0; i < 4; i++) {
                // Row i picks the gauge and the column picks its damage level, so levels must be
                // 0..2.
                g.drawRegion(gaugeImage, GameConfig.damageLevel[i] * gaugeFrameW, i * gaugeFrameH,
                        gaugeFrameW, gaugeFrameH, 0, gaugeX, gaugeY, 20);
                // Marks the gauge as shown until the damage level changes again.
                gameState.damageMarked[i] = false;
            }
        }

        // Diody
        for (int i = 0; i < 5; i++) {
            // The LED sheet has 15 frames, 3 per LED, so each faultLevels entry must be 0..2.
            g.drawImage(ledImages[i * 3 + gameState.faultLevels[i]], ledX[i], ledY[i], 20);
            gameState.faultChanged[i] = false;
        }

        // Liczniki (amunicja, czas)
        g.setColor(0xffffff);
        String ammo = GameConfig.ammo + "";
        font.drawText(g, ammoTextX, textY, new StringBuffer(ammo));

        // timeLeft is in milliseconds: 125000 gives 125 s, which shows as 2:05.
        int remainingSec = Level.timeLeft / 1000;
        int mins = remainingSec / 60;
        int secs = remainingSec - mins * 60;
        String timeStr;
        if (remainingSec < 0) {
            timeStr = "0:00";
        } else {
            timeStr = mins + ((secs < 10) ? ":0" : ":") + secs;
        }
        font.drawText(g, timeTextX, textY, new StringBuffer(timeStr));

        // Mapa taktyczna (wskaznik radaru)
        if (lampStates[1] != 0) {
            // Clippuj ekran do obszaru radaru
            g.setClip(screenX, screenY, 58, 62);

            // Renderuj mape taktyczna
            MainCanvas.pauseScreen.centerOn(gameState.cellX, gameState.cellY);
            ImageLoader.drawLayer(g, PauseScreen.image, 0, 58,
                    screenX, screenY, 58, 62, false);

            // Srodek ekranu radaru
            int cx = screenX + PauseScreen.cursorX;
            int cy = screenY + PauseScreen.cursorY;

            // Inicjalizuj scroll offset (wycentruj mape na graczu)
            if (firstFrame) {
                // 29 and 31 are half of 58 and 62, so the player sits in the middle of the radar.
                scrollX = PauseScreen.cursorX - 29; // (w/2) - centrum ekranu x
                scrollY = PauseScreen.cursorY - 31; // (h/2) - centrum ekranu y
                firstFrame = false;
            }

            // Korekta scrolla (przesuniecie mapy wzgledem widoku)
            int scrollOffX = MainCanvas.pauseScreen.toScreenX(MainCanvas.world.left)
                    - scrollX - (screenX + 29);
            int scrollOffY = MainCanvas.pauseScreen.toScreenY(MainCanvas.world.top)
                    - scrollY - (screenY + 31);

            // Czerwone kropki: wrogowie
            g.setColor(0xff, 0x00, 0x00);
            // Each non-null enemy becomes a 3x3 dot at map origin*2 plus its converted position,
            // minus the scroll offset; null slots are skipped. Walls, blocks and pickups below use
            // the same placement.
            for (int i = 0; i < MainCanvas.world.enemies.length; i++) {
                if (MainCanvas.world.enemies[i] != null) {
                    g.fillRect(-scrollOffX + MainCanvas.pauseScreen.mapOriginX * 2
                                    + MainCanvas.pauseScreen.toScreenX(MainCanvas.world.enemies[i].posX),
                            -scrollOffY + MainCanvas.pauseScreen.mapOriginY * 2
                                    + MainCanvas.pauseScreen.toScreenY(MainCanvas.world.enemies[i].posY),
                            3, 3);
                }
            }
            // Niebieskie kropki: sciany
            g.setColor(0x00, 0x00, 0xff);
            for (int i = 0; i < MainCanvas.world.walls.length; i++) {
                if (MainCanvas.world.walls[i] != null) {
                    g.fillRect(-scrollOffX + MainCanvas.pauseScreen.mapOriginX * 2
                                    + MainCanvas.pauseScreen.toScreenX(MainCanvas.world.walls[i].posX),
                            -scrollOffY + MainCanvas.pauseScreen.mapOriginY * 2
                                    + MainCanvas.pauseScreen.toScreenY(MainCanvas.world.walls[i].posY),
                            3, 3);
                }
            }
            // Pomaranczowe: bloki
            g.setColor(0xff, 0x80, 0x00);
            for (int i = 0; i < MainCanvas.world.blocks.length; i++) {
                if (MainCanvas.world.blocks[i] != null) {
                    g.fillRect(-scrollOffX + MainCanvas.pauseScreen.mapOriginX * 2
                                    + MainCanvas.pauseScreen.toScreenX(MainCanvas.world.blocks[i].posX),
                            -scrollOffY + MainCanvas.pauseScreen.mapOriginY * 2
                                    + MainCanvas.pauseScreen.toScreenY(MainCanvas.world.blocks[i].posY),
                            3, 3);
                }
            }
            // Zielone: pickupy
            g.setColor(0x00, 0xff, 0x00);
            for (int i = 0; i < MainCanvas.world.pickups.length; i++) {
                if (MainCanvas.world.pickups[i] != null) {
                    g.fillRect(-scrollOffX + MainCanvas.pauseScreen.mapOriginX * 2
                                    + MainCanvas.pauseScreen.toScreenX(MainCanvas.world.pickups[i].posX),
                            -scrollOffY + MainCanvas.pauseScreen.mapOriginY * 2
                                    + MainCanvas.pauseScreen.toScreenY(MainCanvas.world.pickups[i].posY),
                            3, 3);
                }
            }

            // Checkpointy
            for (int i = 0; i < Level.segmentCount; i++) {
                // Frame segment*3 + state, so each segmentState must be 0..2; anchor 3 is
                // HCENTER|VCENTER, which centres the icon on the point.
                g.drawImage(Mission.checkImages[i * 3 + MainCanvas.world.segmentState[i]], -scrollOffX + MainCanvas.pauseScreen.mapOriginX * 2 + MainCanvas.pauseScreen.toScreenX(MainCanvas.world.segmentX[i]), -scrollOffY + MainCanvas.pauseScreen.mapOriginY * 2 + MainCanvas.pauseScreen.toScreenY(MainCanvas.world.segmentY[i]), 3);
            }

            // Stozek widzenia gracza (trapez)
            int leftSin = MathTable.sin(gameState.headingDeg - 20);
            int leftCos = MathTable.cos(gameState.headingDeg - 20);
            int rightSin = MathTable.sin(gameState.headingDeg + 20);
            int rightCos = MathTable.cos(gameState.headingDeg + 20);
            int headSin = MathTable.sin(gameState.headingDeg);
            int headCos = MathTable.cos(gameState.headingDeg);

            // The >>13 divides the product by 8192; y is subtracted because screen y grows
            // downward.
            int headingEndX = cx + ((headCos * 100) >> 13);
            int headingEndY = cy - ((headSin * 100) >> 13);
            g.setColor(0xDD77EE);
            g.fillRect(cx - 1, cy - 1, 3, 3);
            g.drawLine(cx, cy, headingEndX, headingEndY);

            // The side edges use length 60 and join the heading tip, outlining the cone.
            int leftEndX = cx + ((leftCos * 60) >> 13);
            int leftEndY = cy - ((leftSin * 60) >> 13);
            int rightEndX = cx + ((rightCos * 60) >> 13);
            int rightEndY = cy - ((rightSin * 60) >> 13);
            g.drawLine(leftEndX, leftEndY, headingEndX, headingEndY);
            g.drawLine(rightEndX, rightEndY, headingEndX, headingEndY);
        } else {
            // Tells the pause screen that the radar is off while lamp 1 is dark.
            MainCanvas.pauseScreen.radarEnabled = false;
        }

        // Strzalka kierunku checkpointa
        g.setClip(arrowX, 0, arrowWidth, textY + arrowHeight);
        // Only drawn while checkpoints remain, which also keeps the segmentState index in range.
        if (Level.segmentIndex < Level.segmentCount) {
            g.drawImage(Mission.checkImages[Level.segmentIndex * 3 + MainCanvas.world.segmentState[Level.segmentIndex]], arrowX, arrowY, 20);
        }

        // Licznik dystansu do checkpointa
        g.setColor(0xffffff);
        // For example, 60 gives 15-3 = 12, shown as "012"; values below zero clamp to "000".
        int distMeters = (MainCanvas.world.distanceToCheckpoint >> 2) - 3;
        if (distMeters < 0) distMeters = 0;
        String distStr = (distMeters >= 100) ? "" : (distMeters >= 10) ? "0" : "00";
        distStr = distStr + distMeters;
        // Right-aligned with a margin of 10% of the screen width; textWidth takes a character
        // count.
        font.drawText(g, MainCanvas.screenWidth - font.textWidth(distStr.length())
                - 10 * MainCanvas.screenWidth / 100, textY, new StringBuffer(distStr));

        // Zaklocenia ekranu
        if (lampStates[0] == 0) {
            // gaugeNoiseOffset moves the radar-sized window left, 129 - 79 = 50, over the fuel and
            // gauge area.
            g.setClip(screenX - gaugeNoiseOffset, screenY, 58, 62);
            // When blinkFrame is 1, the image shifts left by half its width, so alternate halves
            // show through the clip.
            g.drawImage(noiseImage, screenX - blinkFrame * noiseImage.getWidth() / 2 - gaugeNoiseOffset, screenY, 0);
        }
        if (lampStates[1] == 0) {
            g.setClip(screenX, screenY, 58, 62);
            g.drawImage(noiseImage, screenX - blinkFrame * noiseImage.getWidth() / 2, screenY, 0);
            // Restores the full clip for the crosshair.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }

        drawCrosshair(g);
    }

    private void drawCrosshair(Graphics g) {
        g.setColor(0, 0xFF, 0);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int cx = MainCanvas.screenWidth / 2;
        // Centred horizontally at 45% of the height: 144 on a 320-pixel screen.
        int cy = 45 * MainCanvas.screenHeight / 100;
        // Dividing tilt by 32768 moves the whole crosshair up or down.
        int tilt = MainCanvas.gameInput.tilt >> 15;
        int half = 5;
        int arm = 6;
        // Four arms, each 6 pixels long, starting 5 pixels from the centre.
        g.drawLine(cx - half, cy + tilt, cx - half - arm, cy + tilt);
        g.drawLine(cx + half, cy + tilt, cx + half + arm, cy + tilt);
        g.drawLine(cx, cy - half + tilt, cx, cy - half - arm + tilt);
        g.drawLine(cx, cy + half + tilt, cx, cy + half + arm + tilt);
    }

    /**
     * Fixed pixel positions for every HUD element; static, so every instance shares them.
     */
    private static void initPositions() {
        ledX[0] = 53;
        ledX[1] = 73;
        ledX[2] = 93;
        ledX[3] = 113;
        ledX[4] = 133;
        ledY[0] = 280;
        ledY[1] = 279;
        ledY[2] = 279;
        ledY[3] = 279;
        ledY[4] = 279;
        fuelX = 58;
        fuelY = 216;
        fuelWidth = 12;
        fuelHeight = 52;
        gaugeX = 78;
        gaugeY = 218;
        screenX = 129;
        screenY = 210;
        ammoTextX = 31;
        timeTextX = 82;
        gaugeNoiseOffset = 79;
        arrowX = 160;
        textY = 8;
        arrowY = 9;
        arrowWidth = 55;
        arrowHeight = 22;
    }

    /**
     * Paired with scrollX and set on the first radar frame.
     */
    private int scrollY = 0;
}
