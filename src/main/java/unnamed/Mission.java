/*
 * Runs the screens around each mission. The constructor parses the mission table from
 * Strings.missionData and loads images, start shows the intro or the briefing, and the game calls
 * onFail or showResult when play ends. The static byte state selects the screen (1 briefing, 3
 * result, 4 game over, 8 retry, 10 intro, 11 final score). update acts on one key per press and
 * either changes state or calls back into MainCanvas, while paint redraws only after needsRedraw
 * is set. Text screens share wrappedLines and scrollOffset, filled by wrapText, and progress is
 * read back from five-byte records Misja0 to Misja3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Mission {
    public int difficulty;
    public static int missionIndex;
    /**
     * onFail decrements this while attemptsUsed rises, so their sum stays at the value start
     * received, which continueMission relies on.
     */
    public int attemptsLeft;
    /**
     * Screen selector shared as a static. For values other than 1, 3, 4, 8, 10 and 11, paint draws
     * only the background and handleInput ignores keys.
     */
    public static byte state;
    public String missionName;
    public Image startImage;

    public Image softKeyImage;
    public Image overImage;
    public static Image[] checkImages;
    public static int lastSavedMission = 0;
    public int attemptsUsed;
    public int resourceScore;
    public int timeBonus;
    public int score;
    /**
     * Total carried in from earlier missions. score holds only the current mission's points until
     * nextMission or saveProgress adds the two together.
     */
    public int baseScore;
    public int penalty;
    public boolean fullGame;
    public int highScorePlace;
    public static boolean passed;
    public String[] missionNames;
    public String timeText;
    private FontManager textRenderer;
    public int scrollOffset;
    public int lineCount;
    public int visibleLines;
    public String[] wrappedLines;
    public MainCanvas game;
    public String[] missionLabels;
    public String missionDescription;
    public int[] conditionTypes;
    public int[] timeLimits;
    public int[] timeFactors;
    /**
     * paint returns at once unless this is set, so every change to what a screen shows must set
     * it.
     */
    public boolean needsRedraw;
        
    public Mission(MainCanvas mainCanvas) {        
        this.game = mainCanvas;
        
        textRenderer = FontManager.getInstance();
        
        try {
        	// missionData layout: count#name#conditionType#timeLimit#timeFactor#... Each mission
        	// takes four fields after the count, at indices 4k+1 through 4k+4.
        	String[] strArray = Util.split(Strings.missionData, '#');
        	mainCanvas.missionCount = Util.parseInt(strArray[0]);
        	
        	this.missionNames = new String[mainCanvas.missionCount];
            this.missionLabels = new String[mainCanvas.missionCount];
            this.conditionTypes = new int[mainCanvas.missionCount];
            this.timeLimits = new int[mainCanvas.missionCount];
            this.timeFactors = new int[mainCanvas.missionCount];
            
            for (int k = 0; k < mainCanvas.missionCount; k++) {
                this.missionNames[k] = strArray[4 * k + 1];
                // Label example: a second mission named B becomes "B (2)".
                this.missionLabels[k] = new StringBuffer().append(this.missionNames[k]).append(" (").append(k + 1).append(")").toString();
                this.conditionTypes[k] = Util.parseInt(strArray[4 * k + 2]);
                this.timeLimits[k] = Util.parseInt(strArray[4 * k + 3]);
                this.timeFactors[k] = Util.parseInt(strArray[4 * k + 4]);
            }
            // Images load after the table. An exception here is logged and leaves the images not
            // yet loaded null.
            softKeyImage = Image.createImage("/softy.png");
                     
           
            startImage = Image.createImage("/start.png");
            checkImages = ImageLoader.loadFrames("/check.png",9,3);
            overImage = Image.createImage("/over.jpg");
            
        } catch (Exception e) {
            Util.logError(e, "Misja");
        }
    }

    /**
     * When tutorialFlag is 1, the intro text is shown first in state 10. Its option clears
     * tutorialFlag, so the intro appears only once. A new attempt is not passed until its result.
     */
    public final void start(int mission, boolean fullGame, int difficulty, int attempts, int carriedScore) {
    	
       	this.difficulty = difficulty;
        this.missionName = this.missionNames[mission];
        this.missionDescription = game.world.levelName;
        
        this.fullGame = fullGame;
        this.missionIndex = mission;
        this.needsRedraw = true;
        
        this.attemptsLeft = attempts;
        // The carried score is kept apart, and score and attemptsUsed restart at zero on each
        // call.
        this.baseScore = carriedScore;
        this.score = 0;
        this.attemptsUsed = 0;
        passed = false;
        
        game.releaseInput();
        if (game.tutorialFlag == 1) {
            wrapText(Strings.introText);
            game.tutorialFlag = 0;
            state = 10;
            return;
        }
        
        showBriefing();
        state = 1;
    }

    private void showBriefing() {
        String str = new StringBuffer().append(Strings.missionLabel).append(" ").toString();
        // Pads the one-based number to two digits: index 4 shows 05, index 11 shows 12.
        if (this.missionIndex < 9)
            str = new StringBuffer().append(str).append("0").toString();
        str = new StringBuffer().append(str).append(this.missionIndex + 1).toString();
        str = new StringBuffer().append(str).append("\n").append(this.missionName).toString();
        str = new StringBuffer().append(str).append("\n\n").append(Strings.briefingLabel).toString();
        str = new StringBuffer().append(str).append(":\n").append(this.missionDescription).toString();
        wrapText(str);
    }
    
    /**
     * With more than one attempt left, one is spent, the map is stopped and the retry screen
     * (state 8) follows. With one left, the game-over screen (state 4) follows. For example, 3
     * attempts become 2 left and 1 used. Input is released and blocked for 500 before the screen
     * changes.
     */
    public final void onFail() {
        game.releaseInput();
        game.blockInput(500);
        byte nextState = 4; // fail

        if (this.attemptsLeft > 1) {
            this.attemptsLeft--;
            this.attemptsUsed++;
            game.stopMap();
            nextState = 8; // retry
        }
        state = nextState;
        game.setScreen(200);
    }

    /**
     * Types 1 to 4 compare destroyed objects against totals. A zero total throws
     * ArithmeticException. Type 0 always passes; any other type needs at least 80 percent.
     */
    public final boolean checkPassed() {
        int percent = 0;
        // Refreshes the Level counters before they are read below.
        game.world.countDestroyed();

        switch (this.conditionTypes[this.missionIndex]) {
            case 1:
                // Example: 3 enemies, 2 blocks and 3 walls destroyed out of 4, 3 and 3 give 800/10
                // = 80, enough to pass. Integer division rounds down, so 79.9 percent counts as
                // 79.
                percent =(Level.enemiesDestroyed + Level.blocksDestroyed + Level.wallsDestroyed) * 100 /(Level.enemyCount + Level.blockCount + Level.wallCount);
                break;
            case 2:
                percent = Level.wallsDestroyed * 100 / Level.wallCount;
                break;
            case 3:
                percent = Level.blocksDestroyed * 100 / Level.blockCount;
                break;
            case 4:
                percent = Level.enemiesDestroyed * 100 / Level.enemyCount;
                break;
        }

        passed = this.conditionTypes[this.missionIndex] != 0 && percent >= 80;

        if (this.conditionTypes[this.missionIndex] == 0)
            passed = true;
        return passed;
    }
    
    public final void showResult() {
        game.releaseInput();
        game.blockInput(500);
        game.world.countDestroyed();
        state = 3; // result

        game.setScreen(200);
        // Worked example on difficulty 1. Destroying 5 enemies, 3 blocks and 2 walls gives
        // 50+30+40 = 120. A 300-second limit with 180000 ms elapsed and time factor 5 gives
        // (300-180)*5/10 = 60. One retry and no damage give a penalty of 100. The multiplier of 10
        // then gives (120+60-100)*10/10 = 80.
        this.resourceScore = Level.enemiesDestroyed * 10 + Level.blocksDestroyed * 10 + Level.wallsDestroyed * 20;
        // A run longer than the limit would make this negative, so it is clamped to zero below.
        // The penalty has no such clamp, so the score can go below zero.
        this.timeBonus = (game.world.timeLimits[this.difficulty] - MainCanvas.elapsedTime / 1000) * this.timeFactors[this.missionIndex] / 10;

        if (this.timeBonus < 0)
            this.timeBonus = 0;

        this.penalty = this.attemptsUsed * 100;

        // Adds ten points per unit in each of the four entries of GameConfig.damageLevel.
        for (int m = 0; m < 4; m++)
            this.penalty += GameConfig.damageLevel[m] * 10;

        // Multiplier in tenths: difficulty 0, 1 and 2 give 5, 10 and 15, printed later as 0.5, 1.0
        // and 1.5.
        int multiplier =((this.difficulty + 1) * 10) >> 1;
        
        // Must run before the result text is built, since that text reads passed.
        checkPassed();

        this.score = (this.resourceScore + this.timeBonus - this.penalty) * multiplier / 10;
        game.scores.recordScore(false, this.missionIndex, this.score);

        // Example: 125000 ms gives 2 minutes and 5 seconds, formatted as 2:05.
        int seconds = MainCanvas.elapsedTime / 1000;
        int minutes = seconds / 60;
        seconds -= minutes * 60;

        this.timeText = seconds < 10 ? new StringBuffer()
                .append(minutes)
                .append(":0")
                .append(seconds)
                .toString()
                : new StringBuffer()
                .append(minutes)
                .append(":")
                .append(seconds)
                .toString();

        // Only the last mission of a full run enters the high-score table. highScorePlace is the
        // place reached, 1 to 3, or 0.
        if (this.fullGame && this.missionIndex == game.missionCount - 1)
            this.highScorePlace = game.scores.recordScore(true, this.difficulty, this.score + this.baseScore);

        String result = new StringBuffer().append(Strings.missionLabel).append(" ").append(this.missionIndex + 1).append(" ").toString();
        result = this.passed ? new StringBuffer().append(result).append(Strings.passedText).toString(): new StringBuffer().append(result).append(Strings.failedText).toString();
        result = new StringBuffer().append(result).append("\n\n").append(Strings.statsHeader).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.enemiesLabel).append(Level.enemiesDestroyed).append("/").append(Level.enemyCount).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.wallsLabel).append(Level.wallsDestroyed).append("/").append(Level.wallCount).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.blocksLabel).append(Level.blocksDestroyed).append("/").append(Level.blockCount).toString();
        result = new StringBuffer().append(result).append("\n\n").append(Strings.timeLabel).append(this.timeText).toString();
        result = new StringBuffer().append(result).append("\n\n").append(Strings.scoreHeader).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.resourceScoreLabel).append(this.resourceScore).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.timeBonusLabel).append(this.timeBonus).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.penaltyLabel).append(this.penalty).toString();
        result = new StringBuffer().append(result).append("\n").append(Strings.multiplierLabel).append(multiplier / 10).append(".").append(multiplier % 10).toString();
        result = new StringBuffer().append(result).append("\n\n").append(Strings.missionScoreLabel).append(this.score).toString();

        if (this.fullGame) {
            result = new StringBuffer().append(result).append("\n").append(Strings.totalScoreLabel).append(this.baseScore + this.score).toString();
            result = new StringBuffer().append(result).append("\n").append(Strings.livesLabel).append(this.attemptsLeft).toString();
        }

        wrapText(new StringBuffer().append(result).append(" \n ").toString());
    }

    public final void paint(Graphics g) {
        if (!this.needsRedraw)
            return;
        this.needsRedraw = false;
        
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The background at anchor 20 (TOP|LEFT) is drawn under every state.
        g.drawImage(game.computerImage, 0, 0, 20);

        switch (state) {
            case 1:
                drawList(g);
                drawSoftKeys(g, Strings.okLabel, Strings.menuLabel);
                break;
            case 3:
                drawList(g);
                drawSoftKeys(g, Strings.okLabel, null);
                break;
            case 4:
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.drawImage(overImage, 0, 0, 20);
                
                // textWidth is given the number of characters, not the string, and the result
                // centres the text on half the screen width.
                int w = textRenderer.textWidth(Strings.gameOverText.length());
                g.setColor(0);
                // The black band starts 5 above the text, which sits 15 percent of the screen
                // height above the bottom. It is one line plus 10 tall, leaving 5 of margin above
                // and below the yellow text.
                g.fillRect(0,MainCanvas.screenHeight-15* MainCanvas.screenHeight /100-5, MainCanvas.screenWidth,textRenderer.lineHeight(1)+10);
                g.setColor(0xeecc33);
                textRenderer.drawText(g,(MainCanvas.screenWidth >> 1) - (w >> 1), MainCanvas.screenHeight-15* MainCanvas.screenHeight /100,new StringBuffer(Strings.gameOverText));
                drawSoftKeys(g, Strings.okLabel, null);
                break;
            case 8:
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.drawImage(overImage, 0, 0, 20);
                
                // On the last remaining attempt a fixed message replaces the prefix, count and
                // suffix line.
                if (this.attemptsLeft == 1) {
                    w = textRenderer.textWidth(Strings.lastLifeText.length());
                    g.setColor(0);
                    g.fillRect(0,MainCanvas.screenHeight-15* MainCanvas.screenHeight /100-5, MainCanvas.screenWidth,textRenderer.lineHeight(1)+10);
                    g.setColor(0xeecc33);
                    textRenderer.drawText(g,(MainCanvas.screenWidth >> 1) - (w >> 1), MainCanvas.screenHeight-15* MainCanvas.screenHeight /100,
                    		new StringBuffer(Strings.lastLifeText));
                } else {
                	w = textRenderer.textWidth(new StringBuffer()
                            .append(Strings.livesLeftPrefix)
                            .append(this.attemptsLeft)
                            .append(Strings.livesLeftSuffix)
                            .toString()
                            .length());
                	g.setColor(0);
                    g.fillRect(0,MainCanvas.screenHeight-15* MainCanvas.screenHeight /100-5, MainCanvas.screenWidth,textRenderer.lineHeight(1)+10);
                    g.setColor(0xeecc33);
                    textRenderer.drawText(g,(MainCanvas.screenWidth >> 1) - (w >> 1), MainCanvas.screenHeight-15* MainCanvas.screenHeight /100,
                    		new StringBuffer(new StringBuffer()
                            .append(Strings.livesLeftPrefix)
                            .append(this.attemptsLeft)
                            .append(Strings.livesLeftSuffix)
                            .toString()));
                }

                drawSoftKeys(g, Strings.okLabel, null);
                break;
            case 10:
                drawList(g);
                drawSoftKeys(g, Strings.confirmLabel, Strings.declineLabel);
                break;
            case 11:
                drawList(g);
                drawSoftKeys(g, Strings.okLabel, null);
  
                break;
        }
    }

    public final void update() {
        handleInput();
    }

    private void handleInput() {
        int key = game.currentKey;

        // While a key is held or none is pending, nothing happens. Otherwise releaseInput is
        // called before any state acts on the key.
        if (game.keyHeld || key == 0)
            return;

        game.releaseInput();

        switch (state) {
            case 1:
                switch (key) {
                    case -7:
                        game.openMenu(40);
                        return;
                    case -6:
                    // -6/-5/KEY_NUM5 are treated as left soft key, select and '5' throughout. -7
                    // is the right soft key.
                    case -5:
                    case Canvas.KEY_NUM5:
                    	MainCanvas.pauseScreen.highlightFirstItem(false);
                                game.setScreen(101);
                                return;
                    default:
                        scroll(key);
                        return;
                }
            case 3:
                // The left soft key leaves the result screen, yet scroll still runs afterwards for
                // the same key and sets needsRedraw.
                if (key == -6) {
                    handleAfterResult();
                }
                scroll(key);
                break;
            case 4:
                if (key == -6 || key == -5 || key == Canvas.KEY_NUM5) {
                    if (fullGame) {
                        game.openMenu(50);
                    } else {
                        game.closeMenu();
                        game.resetRequested = true;
                    }
                    return;
                }
                break;
            case 8:
                if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
                    game.setScreen(20);
                    return;
                }
                scroll(key);
                break;
            case 10:
                // In the intro, the left soft key starts the tutorial and the right soft key
                // switches to the briefing in state 1. Other keys scroll the intro text.
                if (key == -6) {
                    game.startTutorial();
                }
                if (key == -7) {
                    needsRedraw = true;
                    game.blockInput(500);
                    showBriefing();
                    state = 1;
                }
                scroll(key);
                break;
            case 11:
                // Any confirm or soft key on the final screen closes the menu and asks MainCanvas
                // for a reset.
                if (key == -5 || key == -6 || key == -7 || key == Canvas.KEY_NUM5) {
                    game.closeMenu();
                    game.resetRequested = true;
                }
                scroll(key);
                break;
        }
    }

    /**
     * Only a passed last mission of a full run shows the final-score screen (state 11), adding the
     * place text when highScorePlace is 1 to 3, and saveExists is cleared there. Other results go
     * to menu 50 in a full run, or close the menu and request a reset for a single mission.
     */
    private void handleAfterResult() {
        if (fullGame && missionIndex == MainCanvas.missionCount - 1 && passed) {
            String text = new StringBuffer().append(Strings.finalScorePrefix).append(baseScore + score).append(Strings.pointsSuffix).append(".").toString();

            switch (highScorePlace) {
                case 1:
                    text = new StringBuffer().append(text).append(Strings.firstPlaceText).append(Strings.difficultyNames[difficulty]).append(Strings.recordSuffix).toString();
                    break;
                case 2:
                    text = new StringBuffer().append(text).append(Strings.secondPlaceText).append(Strings.difficultyNames[difficulty]).append(Strings.recordSuffix).toString();
                    break;
                case 3:
                    text = new StringBuffer().append(text).append(Strings.thirdPlaceText).append(Strings.difficultyNames[difficulty]).append(Strings.recordSuffix).toString();
                    break;
            }

            wrapText(text);
            game.blockInput(500);
            state = 11;
            needsRedraw = true;
            game.saveExists = 0;
        } else {
            if (fullGame) {
                game.menuScreen.refresh();
                game.menuScreen.selectFirstEnabled();
                game.openMenu(50);
            } else {
                game.closeMenu();
                game.resetRequested = true;
            }
        }
    }

    private void wrapText(String text) {
        scrollOffset = 0;
        // Wraps first at width 218. visibleLines is how many lines fit in 246, for example 12 for
        // a line height of 20. Text that does not fit is wrapped again at 204, leaving room for
        // the scroll bar drawn at x 225, and lineCount then comes from the narrower wrap.
        wrappedLines = MenuEntry.wrapText(text, 218, Fonts.smallFont);
        lineCount = wrappedLines.length;
        visibleLines = 246 / textRenderer.lineHeight(1);
        if (lineCount > visibleLines) {
            wrappedLines = MenuEntry.wrapText(text, 204, Fonts.smallFont);
            lineCount = wrappedLines.length;
        }
    }

    private void drawList(Graphics g) {
        int y = 13;
        // The scroll bar is drawn only when lines overflow, so the divisor lineCount -
        // visibleLines is at least 1. Anchors 33 and 17 place the arrows by their bottom and top
        // centre, and anchor 3 places the thumb by its centre. An offset of 3 out of a maximum of
        // 6 puts the thumb halfway along barTravel.
        if (lineCount > visibleLines) {
            g.drawImage(Menu.upImage, 225, 20, 33);
            g.drawImage(Menu.downImage, 225, 252, 17);
            g.drawImage(Menu.barImage, 225, Menu.barStart + scrollOffset * Menu.barTravel / (lineCount - visibleLines), 3);
        }

        g.setColor(0x666688);

        for (int i = scrollOffset; i < lineCount && i < scrollOffset + visibleLines; i++) {
            int w = textRenderer.textWidth(wrappedLines[i].length());
            // Each line is centred on x 120, starting at y 13 and stepping down one line height at
            // a time.
            textRenderer.drawText(g,120 -(w>> 1),  y,new StringBuffer(wrappedLines[i]));
            y +=textRenderer.lineHeight(1);
        }
    }

    /**
     * Scrolls up on -1 or 2 and down on -2, 8, -5 or 5, then clamps to 0 through lineCount -
     * visibleLines. The upper clamp runs first, so short text is settled by the lower one: 5 lines
     * with 12 visible give -7, then 0.
     */
    private void scroll(int key) {
        if (key == -1 || key == Canvas.KEY_NUM2) {
            scrollOffset--;
        }
        if (key == -2 || key == Canvas.KEY_NUM8 || key == -5 || key == Canvas.KEY_NUM5) {
            scrollOffset++;
        }
        needsRedraw = true;
        if (scrollOffset > lineCount - visibleLines) {
            scrollOffset = lineCount - visibleLines;
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public final void nextMission() {
        // Moves on with this mission's points added to the carried total.
        game.startMap(missionIndex + 1, true, difficulty, attemptsLeft, baseScore + score);
    }

    public final void continueMission() {
        // Replays the same mission with attemptsLeft + attemptsUsed, the count start received, and
        // the carried total without this attempt's score.
        game.startMap(missionIndex, fullGame, difficulty, attemptsLeft + attemptsUsed, baseScore);
    }

    /**
     * Record layout: [difficulty, mission to resume (the next after a pass, while one is left),
     * attempts, score high byte, score low byte]. The total score is truncated to a 16-bit short.
     */
    public final void saveProgress(int slot) {
        byte[] data = new byte[5];
        data[0] = (byte)difficulty;
        data[1] = (byte)missionIndex;
        
        if (passed && missionIndex < MainCanvas.missionCount - 1) {
            data[1] = (byte)(missionIndex + 1);
        }
        
        data[2] = (byte)attemptsLeft;
        
        // Example: a total of 1000 is 0x03E8, stored as 3 and 0xE8.
        short score = (short)(baseScore + this.score);
        data[3] = (byte)((score & 0xFF00) >> 8);
        data[4] = (byte)(score & 0xFF);
        
        System.out.println("zapisuje save nr misji: "+(missionIndex+1));
        Util.saveData("Misja" + slot, data, data.length);
        game.saveExists = 1;
    }
    
    /**
     * Slot 0 is listed with the auto-save suffix. choice selects the (choice+1)-th non-empty
     * slot in order 0 to 3; if too few slots exist, nothing is loaded.
     */
    public final void loadProgress(int choice, boolean start) {
        int remaining = choice + 1;
        byte maxMission = 0;
        byte[] data = null;

        if (!start) {
            // Without start, this scan sets missionIndex to the highest saved mission among
            // existing slots. It leaves missionIndex unchanged when every stored mission is 0 or
            // no slot exists.
            for (int i = 0; i < 4; i++) {
                data = Util.loadData("Misja" + i);
                if (data != null) {
                    if (data[1] > maxMission) {
                        missionIndex = data[1];
                        maxMission = data[1];
                    }
                }
            }
        }

        // Counts down over valid five-byte records, so the loop stops on the chosen one and leaves
        // it in data. The order matches getSaveSlots, so an index in that list is a valid choice
        // here. Example: choice 1 with slots 0 and 2 filled stops at slot 2.
        for (int i = 0; remaining != 0 &&  i < 4; i++) {
            data = Util.loadData("Misja" + i);
            if (data != null && data.length == 5) {
                remaining--;
            }
        }

        if (remaining == 0) {
            difficulty = data[0];
            if (start) {
                missionIndex = data[1];
            }
            lastSavedMission = data[1];
            attemptsLeft = data[2];
            // Rebuilds the score from the two bytes saveProgress wrote.
            baseScore =ByteUtils.combine(data[3], data[4]);
            if (start) {
                game.startMap(missionIndex, true, difficulty, attemptsLeft, baseScore);
            }
        }
    }

    /**
     * Makes two passes over the same slots in the same order. The first sizes the array and the
     * second fills it, so entry n names the record that loadProgress(n, ...) loads. With no saves
     * the array holds only noSavesText.
     */
    public static String[] getSaveSlots() {
        byte[] data;
        int count = 0;
        data = null;

        for (int i = 0; i < 4; i++) {
            data = Util.loadData("Misja" + i);
            if (data != null && data.length == 5) {
                count++;
            }
        }

        String[] slots = null;

        if (count == 0) {
            slots = new String[1];
            slots[0] = Strings.noSavesText;
        } else {
            slots = new String[count];

            int idx = 0;
            for (int i = 0; i < 4; i++) {
                data = Util.loadData("Misja" + i);
                if (data != null && data.length == 5) {
                    slots[idx] = new StringBuffer().append(Strings.missionLabel).append(" ").append(data[1] + 1).toString();
                    if(i==0)
                    slots[idx]=new StringBuffer().append(slots[idx]).append(Strings.autoSaveSuffix).toString();
                    idx++;
                }
            }
        }

        return slots;
    }

    /**
     * Always returns three labels, for slots 1 to 3, leaving slot 0 out. A missing or wrong-sized
     * record shows the empty-slot label with its slot number.
     */
    public static String[] getSaveLabels() {
        String[] labels = new String[3];

        for (int i = 1; i < 4; i++) {
            byte[] data = Util.loadData(new StringBuffer().append("Misja").append(i).toString());
            if (data != null && data.length == 5) {
                labels[i - 1] = new StringBuffer().append(Strings.missionLabel).append(" ").append(data[1] + 1).toString();
            } else {
                labels[i - 1] = new StringBuffer().append(Strings.emptySlotLabel).append(i).toString();
            }
        }

        return labels;
    }

    public final void drawSoftKeys(Graphics g, String left, String right) {
        // Sets the normal font before any width is measured.
        textRenderer.setFont(FontManager.fontFor("FONT_NORMAL"));
        if (left != null) {
            int w = textRenderer.textWidth(left.length());
            // Soft keys are placed in a fixed 240 by 320 frame rather than screenWidth and
            // screenHeight, and the image extends 4 below the bottom edge. With image height 30
            // and line height 14, the label starts at y 298.
            g.drawImage(softKeyImage, 0, 320 - softKeyImage.getHeight() + 4, 0);
            textRenderer.drawText( g,(softKeyImage.getWidth() - w) >> 1, 320-(softKeyImage.getHeight() - textRenderer.lineHeight(1)) / 2-textRenderer.lineHeight(1),new StringBuffer( left));
        }

        if (right != null) {
            int w = textRenderer.textWidth(right.length());
            g.drawImage(softKeyImage, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() + 4, 0);
            // The x value centres the label within the right image, since 240 - w - (image width -
            // w)/2 equals the image's centre minus half the label width.
            textRenderer.drawText(g,240 - w - (softKeyImage.getWidth() - w) / 2, 320-(softKeyImage.getHeight() - textRenderer.lineHeight(1)) / 2-textRenderer.lineHeight(1),new StringBuffer(right));
        }
    }

}
