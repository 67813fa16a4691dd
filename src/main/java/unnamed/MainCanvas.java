/*
 * Drives the whole game from one canvas. A single thread, started by the constructor, runs a loop
 * that updates the current screen, paints it and sleeps out the rest of a 50 ms frame. The live
 * screen is held in screenId, and only setScreen changes it: it frees the images of the screen
 * being left, parks at the transitional id 400, then loads what the next screen needs. A second
 * field, state, gates the loop: 10 lets screens update, pause sets 20 to freeze updates and draw
 * two message lines on top, and shutdown sets 30 to end the loop. Key callbacks arrive on the UI
 * thread and write the shared key fields that the loop reads, while startMap builds the level
 * objects in a fixed order and then hands control to the timetable screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import root.MyMidlet;

public final class MainCanvas extends GameCanvas implements Runnable {

    /**
     * Loop gate that other classes share: 10 lets the current screen update, 20 freezes updates
     * until a queued action releases them, and 30 stops the loop and makes key and hide events
     * return early.
     */
    public static int state;
    /**
     * Holds the screenId that was live when openMenu was last called; despite its name it stores a
     * screen id, not a state value.
     */
    public static int previousState;
    /**
     * Current screen; written only by setScreen, which sets it to 400 while the old screen's
     * resources are released and the new ones loaded.
     */
    private static int screenId;
    public static int missionCount;


    public int difficulty;
    public int selectedMission;
    /**
     * Persisted as option bytes 4 and 5; startTutorial clears tutorialFlag and startNewGame clears
     * saveExists.
     */
    public byte tutorialFlag;
    public byte saveExists;
    public static int volume = 2;
    /**
     * soundMode 1 is the only value for which this class starts play(0); volume is only stored and
     * restored here.
     */
    public static int soundMode = 0;
    /**
     * Last frame length in ms as other classes read it, clamped to 50..400 only after the play
     * timers have used the raw value.
     */
    public static int frameTime;
    public static int elapsedTime = 0;
    private static long frameStart;
    /**
     * Countdown in ms set by showMessage; render shows messageText while it is positive.
     */
    private static long messageTimer;
    /**
     * While positive, render jitters the scene by Util.randomBelow(5) on each axis; startMap and
     * stopMap zero it.
     */
    public static long shakeTimer;
    public static String messageText;
    public static int messageX;
    public static int messageY;
    /**
     * lastKey is the latest press and is cleared on release; currentKey is what screens consume
     * each frame. keyHeld and keyRepeatCount decide when the loop copies lastKey back into
     * currentKey.
     */
    public int lastKey;
    public int currentKey;
    public boolean keyHeld;
    public int keyRepeatCount;
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int offsetY;
    /**
     * Set by queueAction while paused; at the end of a frame the loop sees it together with state
     * 20, restores the current screen and returns state to 10.
     */
    public boolean actionPending;
    public Thread loopThread;
    public MyMidlet midlet;
    /**
     * The constructor sets this to 1 just before starting the thread; run goes on only when it is
     * 1 and zeroes it, so any further call to run returns at once.
     */
    public int initStage;
    /**
     * Stays true until screen 2 first loads its resources; on later passes through screens 1 and 2
     * the loaders are skipped and only the fixed delays remain.
     */
    public boolean firstLoad;
    /**
     * When set, the loop goes back to the menu at the top of its next frame and drops the level
     * objects.
     */
    public boolean resetRequested;
    /**
     * Absolute time in ms before which keyPressed ignores presses; -1 means no block.
     */
    public long inputBlockedUntil;
    public int playTicks;
    /**
     * When false, shutdown waits 300 ms after setting state 30, which lets the loop, testing for
     * 30 at the start of each 50 ms frame, see it before the sound player is released.
     */
    public boolean skipExitDelay;
    /**
     * Handshake between update and paint on screens 20 and 320: the update sets it after drawing
     * the scene, and render draws the layer once and clears it, so an unchanged scene is not drawn
     * again.
     */
    public boolean needRedraw;
    /**
     * Level objects held statically; a reset or a new map sets them to null before they are
     * rebuilt, so readers must check for null, as the loop does.
     */
    public static MapLayer backgroundLayer;
    public static TileSet tileSet;
    public static TerrainRenderer sceneRenderer;
    public static Level world;
    public static GameConfig gameInput;
    public static Layout hud;
    public static PauseScreen pauseScreen;
    public static MenuScreen infoScreen;
    public Menu menuScreen;
    public Mission timetableScreen;
    public ByteUtils scores;
    public TutorialPanel tutorialPanel;
    public SoundPlayer soundPlayer;
    public BackdropImage backdropImage;
    public Image logoImage;
    public Image splashImage;
    public Image computerImage;
    public Image riverLogoImage;
    public int layerHeight;
    /**
     * Persisted as option byte 6: with 1, screen 2 opens menu 55 or 46 before the main menu; with
     * 0, loadOptions restores the saved language byte.
     */
    public byte langOption;
    public Graphics screenGraphics;
    /**
     * State of the three-digit code typed on screen 20: codeEntry is armed by '*', codeDigits
     * counts 0..3 and codeValue collects the digits.
     */
    public int codeDigits;
    public int codeValue;
    public boolean codeEntry;
    public Sampler floorTiles;
    public Sampler wallTiles;

    /**
     * Restores the saved options before applying the language, then shows screen 1 and starts the
     * loop thread. The thread starts last because run needs initStage at 1 and a screen already
     * set.
     */
    public MainCanvas(MyMidlet midlet) {
        // false keeps keyPressed and keyReleased events coming, which the pause and code-entry
        // handling need alongside getKeyStates.
        super(false);
        CanvasRegistry.register(this);
        difficulty = 0;
        selectedMission = 0;
        tutorialFlag = 1;
        saveExists = 0;
        currentKey = 0;
        lastKey = 0;
        keyHeld = false;
        keyRepeatCount = 0;
        actionPending = false;
        initStage = 0;
        firstLoad = true;
        resetRequested = false;
        inputBlockedUntil = -1L;
        skipExitDelay = false;
        needRedraw = false;
        langOption = 1;
        this.setFullScreenMode(true);
        screenGraphics = getGraphics();
        screenWidth = 240;
        screenHeight = 320;
        // The layout is fixed at 240x320, so both offsets come to (240-240)>>1 = 0; a 320-wide
        // screen would give offsetX (320-240)>>1 = 40 and centre the play area.
        offsetX = (screenWidth - 240) >> 1;
        offsetY = (screenHeight - 320) >> 1;
        System.out.println(offsetX + " " + offsetY + " " + screenWidth + " " + screenHeight);
        this.midlet = midlet;
        // Options must load before Strings.setLanguage, because loadOptions may overwrite
        // midlet.langSelected.
        loadOptions();
        System.out.println("lang selected: " + midlet.langSelected);
        Strings.setLanguage(midlet.langSelected);
        state = 10;
        setScreen(1);
        initStage = 1;
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Runs until state becomes 30 or an exception escapes to the log. Each frame handles a pending
     * reset, updates the current screen when state is 10, paints if the canvas is shown, then
     * sleeps so the frame lasts at least 50 ms.
     */
    public final void run() {
        if (initStage == 1) {
            initStage = 0;
            try {
                while (true) {
                    frameStart = System.currentTimeMillis();
                    if (state == 30) {
                        return;
                    }
                    // Handled before any screen update, so the switch to screen 10 comes first and
                    // the update below sees the menu rather than a level whose objects are now
                    // null.
                    if (resetRequested) {
                        needRedraw = false;
                        resetRequested = false;
                        setScreen(10);
                        menuScreen.updateItemStates(1);
                        world = null;
                        tileSet = null;
                        sceneRenderer = null;
                        gameInput = null;
                    }
                    // Screens advance only while state is 10; with state 20 the loop still paints
                    // but nothing moves.
                    if (state == 10) {
                        switch (screenId) {
                            default:
                                break;

                            case 10: // menu
                                if (menuScreen != null) {
                                    menuScreen.handleKeys();
                                }
                                break;

                            case 1: // splash screen
                                render(screenGraphics);

                                flushGraphics();

                                // The first pass loads the hud, background layer, sound player and
                                // math tables, then sleeps only what is left of 1500 ms: 400 ms of
                                // loading leaves 1100 ms, and loading over 1500 ms gives a
                                // non-positive value that sleep ignores.
                                if (firstLoad) {

                                    long currentTime = System.currentTimeMillis();

                                    hud = new Layout(this);

                                    // The layer spans the hud's two tab values plus 2 rows;
                                    // render's drawLayer calls use the same height.
                                    layerHeight = Layout.tabVar2 - Layout.tabVar1 + 2;
                                    backgroundLayer = new MapLayer(240, layerHeight);
                                    backgroundLayer.fillRow(0, (byte) 127);
                                    soundPlayer = new SoundPlayer(this);
                                    if (soundPlayer != null) {
                                        if (soundMode == 1) {
                                            soundPlayer.play(0);
                                        }
                                    }
                                    new MathTable();
                                    currentTime = System.currentTimeMillis() - currentTime;
                                    sleep(1500 - currentTime);
                                } else {
                                    sleep(1500);
                                }
                                // A failure to load the second logo is swallowed so startup still
                                // reaches screen 2; setScreen(2) then drops this image and loads
                                // its own.
                                try {
                                    logoImage = Image.createImage("/op.png");
                                    render(screenGraphics);
                                    flushGraphics();
                                    sleep(1500L);
                                } catch (Exception e2) {
                                }
                                setScreen(2);
                                break;
                            case 2: // second splash screen, loads the rest of the resources
                                render(screenGraphics);
                                flushGraphics();
                                long backgroundTime;
                                // Same budget as screen 1 but with 3000 ms: loaders run once, and
                                // whatever time they leave is slept off. menuScreen is created
                                // last and is used just after by openMenu.
                                if (firstLoad) {
                                    long currentTime = System.currentTimeMillis();
                                    firstLoad = false;
                                    infoScreen = new MenuScreen(this);

                                    Level.loadSprites();

                                    timetableScreen = new Mission(this);

                                    scores = new ByteUtils();
                                    new TimetableLoader("/rozklad.roz", 32);

                                    new ResourceLoader();
                                    menuScreen = new Menu("/Menu.data", this);
                                    currentTime = System.currentTimeMillis() - currentTime;

                                    backgroundTime = 3000 - currentTime;
                                } else {
                                    backgroundTime = 3000L;
                                }
                                sleep(backgroundTime);
                                // With langOption 1, one of two menus opens before the switch to
                                // screen 10, chosen by whether MyMidlet.defaultLangString has any
                                // characters.
                                if (langOption == 1) {
                                    if (MyMidlet.defaultLangString.length() == 0) {
                                        menuScreen.openMenu(55);
                                    } else {
                                        menuScreen.openMenu(46);
                                    }
                                }
                                setScreen(10);
                                break;

                            case 20: // game
                                if (gameInput != null && sceneRenderer != null) {

                                    gameInput.applyControls(getKeyStates());

                                    // The level is stepped in order: key states drive gameInput,
                                    // the renderer moves to the result, the layer is refreshed and
                                    // the terrain drawn into it, then the world draws its objects
                                    // against the same view. Tilt and turn rate are shifted right
                                    // 16 to drop their low bits, and tilt is then scaled by
                                    // 240/150, so 75 becomes 120.
                                    sceneRenderer.moveTo(gameInput.fixedX, gameInput.fixedY, gameInput.headingDeg
                                            , gameInput.altitude
                                            , (gameInput.tilt >> 16) * 240 / 150
                                            , (gameInput.turnRate >> 16));

                                    backgroundLayer.refresh();
                                    sceneRenderer.draw();


                                    world.updateAndDraw(sceneRenderer, gameInput.cellX, gameInput.cellY, gameInput.altitude);

                                    needRedraw = true;
                                }
                                break;

                            case 40: // info menu
                                if (infoScreen != null) {
                                    infoScreen.update(currentKey);
                                }
                                break;

                            case 101: // pause menu
                                if (pauseScreen != null) {
                                    pauseScreen.update();
                                }
                                break;
                            case 200: // timetable
                                if (timetableScreen != null) {
                                    timetableScreen.update();
                                }
                                break;
                            // Same pipeline as the game frame, but the camera comes from
                            // gameInput.updateCamera instead of key states and tilt is fixed at 0.
                            // Only tutorialPanel is null-checked, so gameInput, sceneRenderer and
                            // world must already exist; startTutorial ensures this by running
                            // startMap first.
                            case 320:
                                if (tutorialPanel != null) {
                                    tutorialPanel.update();
                                    gameInput.updateCamera();
                                    sceneRenderer.moveTo(gameInput.fixedX, gameInput.fixedY, gameInput.headingDeg, gameInput.altitude, 0, gameInput.turnRate >> 16);
                                    backgroundLayer.refresh();
                                    sceneRenderer.draw();
                                    world.updateAndDraw(sceneRenderer, gameInput.cellX, gameInput.cellY, gameInput.altitude);
                                    needRedraw = true;
                                }
                                break;
                        }
                        // keyPressed zeroes keyRepeatCount, and each frame with a non-zero
                        // currentKey increments it, so once it passes 1, currentKey is refilled
                        // from lastKey every frame. keyReleased sets lastKey to 0 and the count to
                        // -1, which ends the repeat; after releaseInput, keyHeld makes currentKey
                        // follow lastKey until the next press.
                        if (keyHeld || keyRepeatCount > 1) {
                            currentKey = lastKey;
                        }
                        if (currentKey != 0) {
                            keyRepeatCount++;
                        }
                    }
                    // Painting runs whatever the state, so the pause overlay still appears; it is
                    // skipped while the canvas is hidden or the loop is shutting down.
                    if (isShown()) {
                        if (state != 30) {
                            render(screenGraphics);
                            flushGraphics();
                        }
                    }
                    frameTime = (int) (System.currentTimeMillis() - frameStart); // time spent on update and paint
                    // 30 ms of work sleeps 20 ms; work over 50 ms gives a non-positive value and
                    // no sleep. The second measurement below covers the sleep too.
                    sleep(50 - frameTime);
                    frameTime = (int) (System.currentTimeMillis() - frameStart); // length of the whole frame

                    // The play timers use the unclamped length, so a 600 ms stall adds 600 to
                    // elapsedTime before frameTime is cut to 400.
                    if (screenId == 20) {
                        playTicks++;
                        elapsedTime += frameTime;
                        messageTimer -= frameTime;
                        if (shakeTimer > 0L) {
                            shakeTimer -= frameTime;
                        }
                    }
                    // Other classes read the clamped value, so any stall counts as at most 400 ms
                    // and no frame as less than 50.
                    if (frameTime > 400) {
                        frameTime = 400;
                    }
                    if (frameTime < 50) {
                        frameTime = 50;
                    }
                    // Resume path: a key that queued an action while paused is carried out here.
                    // Input is released, the current screen is told to show itself again or reset,
                    // and state returns to 10 so updates go on.
                    if (state == 20 && actionPending) {
                        releaseInput();
                        if (screenId == 10) {
                            menuScreen.visible = true;
                        }
                        if (screenId == 101) {
                            pauseScreen.reset();
                        }
                        if (screenId == 200) {
                            timetableScreen.needsRedraw = true;
                        }
                        state = 10;
                        actionPending = false;
                    }
                }

            } catch (Exception ex) {
                Util.logError(ex, "Thread 1. ");
            }
        }
    }

    /**
     * Sets the small font and a full-screen clip, paints the part chosen by screenId, then draws
     * the paused overlay when state is 20.
     */
    private void render(Graphics graphics) throws Exception {
        graphics.setFont(Fonts.smallFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch (screenId) {
            case 5: // loading splash
                // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen midpoint
                // (120, 160).
                graphics.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, 3);
                break;
            case 320:
                if (sceneRenderer != null && needRedraw) {

                    // The layer starts 2 rows lower than on screen 20: with tabVar2 = 100 it
                    // starts at row 222 instead of 220.
                    ImageLoader.drawLayer(graphics, backgroundLayer.pixels, 0, 240, 0, 320 - Layout.tabVar2 - 2 + 4, 240, layerHeight, false);

                    tutorialPanel.paint(graphics);
                    timetableScreen.drawSoftKeys(graphics, null, Strings.hintText);

                    needRedraw = false;
                }

                break;

            case 101: // pause menu
                if (pauseScreen != null) {
                    pauseScreen.paint(graphics);
                }
                break;

            case 20:
                // Draws only when the loop has produced a new frame. The shake offset covers just
                // the layer and hud, and is taken off before the message is drawn.
                if (sceneRenderer != null && needRedraw) {

                    if (shakeTimer > 0L) {
                        graphics.translate(Util.randomBelow(5), Util.randomBelow(5));
                    }

                    ImageLoader.drawLayer(graphics, backgroundLayer.pixels, 0, 240, 0, 320 - Layout.tabVar2, 240, layerHeight, false);

                    hud.paint(graphics);

                    if (shakeTimer > 0L) {
                        // Subtracting the current translation returns the origin to 0,0, whatever
                        // random amounts were added.
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    }

                    // messageTimer counts down by frame time only on screen 20, so a message shows
                    // only during play.
                    if (messageTimer > 0L) {
                        graphics.setFont(Fonts.largeFont);
                        Util.drawText(graphics, messageText, 120, 160 - 2 * Fonts.largeFontHeight);
                        graphics.setFont(Fonts.smallFont);
                    }
                    needRedraw = false;
                }
                break;

            case 40: // info menu
                if (infoScreen != null) {

                    infoScreen.drawMenu(graphics);
                }
                break;

            default:
                break;

            case 1:
            case 2: // splash screens
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                break;

            case 10: // menu
                if (menuScreen != null) {
                    menuScreen.paint(graphics);
                }
                break;


            case 200: // timetable
                if (timetableScreen != null) {
                    timetableScreen.paint(graphics);
                }
                break;
        }

        // While paused, the two message lines are drawn over whatever the screen painted, centred
        // on the screen's horizontal midpoint.
        if (state == 20) {
            graphics.setFont(Fonts.largeFont);
            Util.drawText(graphics, Strings.messageLine1, screenWidth / 2, screenHeight / 2 - 2 * Fonts.largeFontHeight);
            Util.drawText(graphics, Strings.messageLine2, screenWidth / 2, screenHeight / 2);
            graphics.setFont(Fonts.smallFont);
        }
    }

    /**
     * Setting state 30 first stops the loop and makes key and hide events return early; options
     * are saved, then sound is paused before its player is released.
     */
    public final void shutdown() {
        state = 30;
        saveOptions();
        if (!skipExitDelay) {
            sleep(300L);
        }
        if (soundPlayer != null) {
            soundPlayer.pause();
            soundPlayer.release();
        }
        loopThread = null;
    }

    /**
     * Clears all key tracking so no press carries over and stops sound. Only on screen 20 does it
     * switch state to 20 to freeze the game; other screens keep updating.
     */
    public final void pause() {

        lastKey = 0;
        currentKey = 0;
        keyRepeatCount = -1;
        actionPending = false;
        codeEntry = false;
        if (soundPlayer != null) {
            soundPlayer.pause();
        }

        if (screenId == 20) {
            state = 20;
        }
    }

    /**
     * Marks a resume for the loop to apply at the end of its frame; on screen 20 sound restarts
     * when enabled.
     */
    private void queueAction() {
        actionPending = true;
        frameTime = 0;
        if (screenId == 20) {
            if (soundPlayer != null) {
                if (soundMode == 1) {
                    soundPlayer.play(0);
                }
            }
        }
    }

    /**
     * The platform calls this when the canvas leaves the display; it pauses unless shutdown has
     * begun.
     */
    public final void hideNotify() {
        if (state == 30) {
            return;
        }

        pause();
    }

    /**
     * Only restarts sound on the menu screen; a paused game stays paused until a key resumes it.
     */
    public final void showNotify() {

        if (screenId == 10) {
            if (soundPlayer != null) {
                if (soundMode == 1) {
                    soundPlayer.play(0);
                }
            }
        }
    }

    /**
     * The check compares references: passing the same String object again does not restart the
     * timer unless force is set, while an equal but distinct string does.
     */
    public static void showMessage(String text, int timer, int x, int y, boolean force) {
        if (messageText == text && !force) {
            return;
        }
        messageText = text;
        messageTimer = timer;
        messageX = x;
        messageY = y;
    }

    /**
     * blockInput(300) at time 10000 makes keyPressed ignore presses until 10300.
     */
    public final void blockInput(int ms) {
        inputBlockedUntil = System.currentTimeMillis() + ms;
    }

    /**
     * Runs on the UI thread. Checks come in order: shutdown and the block time, '#' on screen 20
     * to pause or resume, the paused branch, the live game keys and code entry, and finally key
     * tracking for the other screens.
     */
    public final void keyPressed(int key) {
        if (state == 30) {
            return;
        }
        long now = System.currentTimeMillis();
        if (inputBlockedUntil > now) {
            return;
        }
        if (key == KEY_POUND && screenId == 20) {
            if (state == 20 && !actionPending) {
                queueAction();
            } else {
                pause();
            }
            return;
        }

        // While paused, -7 or -6 on screen 20 switch to menu 40 or the pause screen and queue the
        // resume; every other key is swallowed.
        if (state == 20) {
            if (key == -7 && screenId == 20) {
                openMenu(40);
                queueAction();
            }
            if (key == -6) {
                if (screenId == 20) {
                    codeEntry = false;
                    pauseScreen.setVisible(true);
                    setScreen(101);
                    queueAction();
                }
            }
            return;
        }

        // Live game: -6 opens the pause screen, creating it on first use, and -7 opens menu 40;
        // both end any code entry.
        if (screenId == 20) {
            if (key == -6) {
                codeEntry = false;
                if (pauseScreen == null) {
                    pauseScreen = new PauseScreen(this);
                }
                pauseScreen.setVisible(true);
                setScreen(101);
                return;
            }
            if (key == -7) {
                codeEntry = false;
                openMenu(40);
                return;
            }

            // '*' starts a three-digit code, a second '*' after three digits runs it
            if (key == KEY_STAR) {
                // The first '*' arms entry and clears the digits; another '*' after three digits
                // runs the code.
                if (!codeEntry) {
                    codeEntry = true;
                    codeValue = 0;
                    codeDigits = 0;

                } else if (codeDigits == 3) {
                    runCodeAction();
                } else {
                    // A second '*' before the third digit cancels the entry.
                    codeEntry = false;
                }
            } else if (key >= KEY_NUM0 && key <= KEY_NUM9) {

                // Digits fill the three-digit code in typing order: typing 1,2,3 builds 123.
                if (codeEntry && codeDigits < 3) {
                    codeValue = codeValue * 10 + key - KEY_NUM0;
                    codeDigits++;
                } else {
                    // A digit typed before '*', or a fourth digit, cancels the entry.
                    codeEntry = false;
                }
            } else {
                codeEntry = false;
            }
            // Every key on screen 20, code keys included, still reaches gameInput.
            gameInput.keyPressed(key);
        }

        // Screens 2 and 20 do not record presses; elsewhere each press resets repeat tracking with
        // keyHeld false, so the loop repeats it only once the count passes 1.
        if (screenId != 2 && screenId != 20) {
            lastKey = key;
            currentKey = key;
            keyHeld = false;
            keyRepeatCount = 0;
        }
    }

    /**
     * Clears lastKey and sets the count to -1 so the loop stops refilling currentKey; the key
     * already in currentKey is left for the screen to consume.
     */
    public final void keyReleased(int key) {
        if (gameInput != null) {
            gameInput.keyReleased(key);
        }
        lastKey = 0;
        keyRepeatCount = -1;
    }

    /**
     * Acts on the finished code; typing 000 gives codeValue 0. An unmatched value does nothing.
     * codeEntry stays armed with three digits, so another '*' runs the same code again and a digit
     * cancels it.
     */
    private void runCodeAction() {
        switch (codeValue) {

            case 123:
                timetableScreen.showResult();
                return;

            case 456:
                timetableScreen.attemptsLeft += 3;
                return;

            case 789:
                gameInput.reset();
                return;

            case 0:
                timetableScreen.attemptsLeft = 0;
                timetableScreen.onFail();
                break;
        }
    }

    /**
     * Drops the current key and sets keyHeld, so the loop copies lastKey, which is 0 after a
     * release, instead of repeating a stale key, and raises gameInput.firstFrame.
     */
    public final void releaseInput() {
        keyHeld = true;
        currentKey = 0;
        keyRepeatCount = -1;
        if (gameInput != null) {
            gameInput.firstFrame = true;
        }
    }

    /**
     * Non-positive durations return at once, which the loop relies on when work overruns the
     * frame; an exception during the sleep is logged, not rethrown.
     */
    static void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            Util.logError(e, "threadSleep");
        }
    }


    /**
     * Builds a Sampler from the table group chosen by mapType: group 0 is empty, and the level
     * cases in startMap choose groups 1 to 9. The group is passed to ImageLoader.flatten with 64,
     * and the result becomes the Sampler's pixel data, with mode and size passed through.
     */
    private static Sampler createTileMap(int mode, int size, int mapType) {

        int[][][] mapData = new int[][][]{
                new int[0][],
                {new int[]{87, 56, 19, 0}, new int[]{148, 119, 84, 32}, new int[]{56, 90, 50, 64}},
                {new int[]{228, 215, 180, 0}, new int[]{155, 110, 81, 32}, new int[]{73, 79, 45, 64}},
                {new int[]{198, 189, 173, 0}, new int[]{90, 82, 66, 32}, new int[]{40, 130, 80, 64}},
                {new int[]{198, 189, 173, 0}, new int[]{90, 82, 66, 32}, new int[]{40, 130, 80, 64}},
                {new int[]{60, 95, 110, 0}, new int[]{60, 60, 90, 64}},
                {new int[]{44, 110, 100, 0}, new int[]{32, 90, 92, 64}},
                {new int[]{80, 115, 119, 0}, new int[]{55, 80, 82, 64}},
                {new int[]{220, 136, 22, 0}, new int[]{160, 110, 16, 64}},
                {new int[]{227, 69, 37, 0}, new int[]{230, 160, 55, 64}}
        };

        int[] pixels = ImageLoader.flatten(mapData[mapType], 64);
        return new Sampler(mode, size, 64, pixels);
    }


    /**
     * Builds a playable level in a fixed order: loading splash, old level objects dropped,
     * per-level visuals chosen, then world, tile set, backdrop, samplers, renderer, pause screen
     * and input, and finally the timetable screen for this level. An exception before the last
     * switch leaves screenId at 400, where the loop neither updates nor paints a screen.
     */
    public final void startMap(int level, boolean fullGame, int difficulty, int attempts, int carriedScore) {
        codeEntry = false;
        codeDigits = 0;

        try {
            setScreen(5);        // loading screen
            // The splash is painted and flushed here; the switch to 400 just after frees its
            // image.
            render(getGraphics());
            flushGraphics();
            setScreen(400);         // empty transitional screen

            Runtime.getRuntime().gc();
            resetRequested = false;
            tileSet = null;
            sceneRenderer = null;
            gameInput = null;
            world = null;
            playTicks = 0;
            elapsedTime = 0;
            needRedraw = false;
            // per-map sky image, sky colour and tile palettes
            int bgSkyIndex = 0;
            int bgSkyColor = 0;

            int wallTileIndex = 7;
            int groundTileIndex = 0;

            // Levels 0 to 19 each set a sky image, sky colour and wall and floor groups; any other
            // level keeps sky 0, colour 0, wall 7 and floor 0.
            switch (level) {
                case 0:
                    bgSkyIndex = 1;
                    bgSkyColor = 0xC0D0E0;
                    wallTileIndex = 6;
                    groundTileIndex = 1;
                    break;
                case 1:
                    bgSkyIndex = 1;
                    bgSkyColor = 0x707070;
                    wallTileIndex = 7;
                    groundTileIndex = 2;
                    break;
                case 2:
                    bgSkyIndex = 3;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 6;
                    groundTileIndex = 1;
                    break;
                case 3:
                    bgSkyIndex = 2;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 6;
                    groundTileIndex = 1;
                    break;
                case 4:
                    bgSkyIndex = 2;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 7;
                    groundTileIndex = 4;
                    break;
                case 5:
                    bgSkyIndex = 3;
                    bgSkyColor = 0x707070;
                    wallTileIndex = 7;
                    groundTileIndex = 2;
                    break;
                case 6:
                    bgSkyIndex = 5;
                    bgSkyColor = 0x604060;
                    wallTileIndex = 5;
                    groundTileIndex = 1;
                    break;
                case 7:
                    bgSkyIndex = 4;
                    bgSkyColor = 0xA08060;
                    wallTileIndex = 6;
                    groundTileIndex = 4;
                    break;
                case 8:
                    bgSkyIndex = 4;
                    bgSkyColor = 0x604060;
                    wallTileIndex = 5;
                    groundTileIndex = 1;
                    break;
                case 9:
                    bgSkyIndex = 3;
                    bgSkyColor = 0x907050;
                    wallTileIndex = 6;
                    groundTileIndex = 2;
                    break;
                case 10:
                    bgSkyIndex = 2;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 6;
                    groundTileIndex = 1;
                    break;
                case 11:
                    bgSkyIndex = 2;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 7;
                    groundTileIndex = 2;
                    break;
                case 12:
                    bgSkyIndex = 3;
                    bgSkyColor = 0x905050;
                    wallTileIndex = 5;
                    groundTileIndex = 1;
                    break;
                case 13:
                    bgSkyIndex = 5;
                    bgSkyColor = 0xA08060;
                    wallTileIndex = 6;
                    groundTileIndex = 3;
                    break;
                case 14:
                    bgSkyIndex = 4;
                    bgSkyColor = 0x604060;
                    wallTileIndex = 6;
                    groundTileIndex = 4;
                    break;
                case 15:
                    bgSkyIndex = 7;
                    bgSkyColor = 0x907050;
                    wallTileIndex = 5;
                    groundTileIndex = 2;
                    break;
                case 16:
                    bgSkyIndex = 7;
                    bgSkyColor = 0x604060;
                    wallTileIndex = 9;
                    groundTileIndex = 4;
                    break;
                case 17:
                    bgSkyIndex = 6;
                    bgSkyColor = 0x907050;
                    wallTileIndex = 7;
                    groundTileIndex = 2;
                    break;
                case 18:
                    bgSkyIndex = 6;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 9;
                    groundTileIndex = 2;
                    break;
                case 19:
                    bgSkyIndex = 6;
                    bgSkyColor = 0x1020;
                    wallTileIndex = 9;
                    groundTileIndex = 1;
                    break;
            }

            world = new Level(this, level, difficulty);

            // The tile set is built from the height map path that world supplies, so world must
            // exist first.
            tileSet = new TileSet(world.heightMapPath, 16, 32);
            world.updateHeights();

            // Level 6, for example, loads /sky5.jpg.
            backdropImage = new BackdropImage("/sky" + bgSkyIndex + ".jpg");

            // Walls use mode 2 and floors mode 4, both at size 32; they are attached to the tile
            // set before the renderer is built from it.
            wallTiles = createTileMap(2, 32, wallTileIndex);
            floorTiles = createTileMap(4, 32, groundTileIndex);


            tileSet.setTiles(floorTiles, wallTiles);

            sceneRenderer = new TerrainRenderer(tileSet, backdropImage);

            pauseScreen = new PauseScreen(this);
            pauseScreen.active = false;
            int[] displaySizes = new int[]{112, 224};
            // The renderer draws into backgroundLayer, which render later paints. The view term is
            // 32*viewOffset>>8, so a viewOffset of 64 gives 2048>>8 = 8.
            sceneRenderer.init(backgroundLayer, 42, 38, 0, 3, displaySizes, 65536 >> MathTable.scaleShift(32), 32 * world.viewOffset >> 8, bgSkyColor);
            sceneRenderer.clampHeights(hud.tabOffsets, hud.tabValues);

            // hud is pointed at the new gameInput, so it paints this level's state and not the
            // last one's.
            gameInput = new GameConfig(this, difficulty);

            hud.gameState = gameInput;

            backgroundLayer.setViewport(0, 0, screenWidth, screenHeight);

            backgroundLayer.buildLayer();

            // Timers from the previous level are cleared so no message or shake carries over.
            messageTimer = 0;
            shakeTimer = 0;
            // The level opens on the timetable screen, not screen 20.
            timetableScreen.start(level, fullGame, difficulty, attempts, carriedScore);
            setScreen(200);
            System.gc();
            if (soundPlayer != null) {
                if (soundMode == 1) {
                    soundPlayer.play(0);
                }
            }
            // getKeyStates clears latched key bits, so presses made during loading don't reach the
            // first game frame.
            getKeyStates();
        } catch (Exception ex) {
            Util.logError(ex, "Rozpoczecie mapy: " + level + " " + 0);
        }
    }

    public final void startNewGame() {
        saveExists = 0;
        // A full game starts at level 0 with 7 attempts and no carried score, at the saved
        // difficulty.
        startMap(0, true, difficulty, 7, 0);
    }

    /**
     * The tutorialPanel must exist before setScreen(320), because the loop updates it there. This
     * overrides the screen 200 that startMap set.
     */
    public final void startTutorial() {
        tutorialPanel = new TutorialPanel(this, Fonts.smallFont);
        tutorialFlag = 0;
        // The tutorial map is level 0, not a full game, at difficulty 0 with 3 attempts.
        startMap(0, false, 0, 3, 0);
        gameInput.reset();
        setScreen(320);
    }

    /**
     * Resets input, cleans up the level and clears message, shake and redraw, so nothing from the
     * stopped map is painted.
     */
    public final void stopMap() {
        gameInput.reset();
        world.cleanupDead();
        messageTimer = 0;
        shakeTimer = 0;
        needRedraw = false;
    }

    /**
     * Writes the eight bytes in the order loadOptions reads them; a value outside -128..127 wraps
     * when cast to byte.
     */
    private void saveOptions() {
        byte[] options = new byte[8];
        options[0] = (byte) difficulty;
        options[1] = (byte) soundMode;
        options[2] = (byte) volume;
        options[3] = (byte) selectedMission;
        options[4] = tutorialFlag;
        options[5] = saveExists;
        options[6] = langOption;
        options[7] = midlet.langSelected;
        Util.saveData("rmsOpcje", options, 8);
    }

    /**
     * Missing or short data keeps the constructor's defaults; the saved language byte is used only
     * when langOption is 0, otherwise midlet.langSelected keeps its value.
     */
    private void loadOptions() {
        byte[] saved = Util.loadData("rmsOpcje");
        if (saved == null || saved.length < 8) {
            return;
        }
        difficulty = saved[0];
        soundMode = saved[1];
        volume = saved[2];
        selectedMission = saved[3];
        tutorialFlag = saved[4];
        saveExists = saved[5];
        langOption = saved[6];
        if (langOption == 0) {
            midlet.langSelected = saved[7];
        }
    }

    /**
     * Records the screen being left, then passes through 400 so its images are freed before the
     * menu is set up. Because setScreen returns early for the current id, going through 400 also
     * makes setScreen(10) run in full when the menu is already showing. Sound pauses for menu 40.
     */
    public final void openMenu(int menuID) {

        previousState = screenId;
        setScreen(400); // empty transitional screen
        menuScreen.selectFirstEnabled();
        menuScreen.openMenu(menuID);
        if (soundPlayer != null) {
            if (menuID == 40) {
                soundPlayer.pause();
            }
        }

        setScreen(10);
    }

    /**
     * Same sequence as openMenu but opens menu 0, without recording previousState or touching
     * sound.
     */
    public final void closeMenu() {
        setScreen(400);
        menuScreen.selectFirstEnabled();
        menuScreen.openMenu(0);
        setScreen(10);
    }

    /**
     * Works in two halves: the images of the screen being left are dropped (for 20 and 320, the
     * translation is undone) with screenId at 400, then the entering screen loads its own. Leaving
     * 400 releases nothing. A load failure is logged with the local label and both ids, and
     * screenId still becomes nextState.
     */
    public final void setScreen(int nextState) {
        if (nextState == screenId) {
            return;
        }

        int prevScreen = screenId;

        // release the resources of the screen being left
        if (screenId != 400) {
            screenId = 400;
            switch (prevScreen) {
                case 1:
                case 2:
                    logoImage = null;
                    break;

                case 5:
                    splashImage = null;
                    break;

                case 10:
                case 101:
                case 200:
                    computerImage = null;
                    break;

                case 20:
                case 320:
                    // Undoes the translation that entering 20 or 320 applied, so other screens
                    // draw from the origin; at the fixed 240x320 size both offsets are 0.
                    screenGraphics.translate(-offsetX, -offsetY);
                    break;

                default:
                    break;
            }
        }

        // Label used only in the error log below, set per target screen; it hides the static field
        // of the same name.
        String state = "1";
        try {
            switch (nextState) {
                case 10: // menu
                    state = "5";
                    // The menu and timetable screens ignore presses for 300 ms after the switch.
                    blockInput(300);
                    riverLogoImage = Image.createImage("/river_logo.png");
                    computerImage = Image.createImage("/komputer.png");
                    menuScreen.visible = true;
                    break;

                case 1:
                    state = "2";
                    logoImage = Image.createImage("/logo.png");
                    break;

                case 2:
                    state = "3";
                    logoImage = Image.createImage("/splash.jpg");
                    break;

                case 20:
                case 320:
                    // Entering a 3D screen clears the whole screen and applies the centring
                    // offset, which the leaving branch above reverses.
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    screenGraphics.translate(offsetX, offsetY);
                    break;

                case 101: // pause menu
                    pauseScreen.reset();
                    computerImage = Image.createImage("/komputer.png");
                    break;

                case 200: // timetable
                    blockInput(300);
                    timetableScreen.needsRedraw = true;
                    computerImage = Image.createImage("/komputer.png");
                    break;

                case 5: // loading splash
                    state = "4";
                    splashImage = Image.createImage("/splash.jpg");
                    break;

            }
            // Runs after a successful load on every switch and clears the key that caused it; an
            // exception skips it.
            releaseInput();
        } catch (Exception ex) {
            Util.logError(ex, "Change Game State: " + state + " " + prevScreen + " -> " + nextState);
        }
        screenId = nextState;
    }
}
