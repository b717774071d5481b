/*
 * Drives one bowling lane screen through a numbered phase machine held in the static m_phase:
 * intro panels (0, 1), three aiming steps for position, spin and power (2 to 4), recording the
 * simulated roll (5), animating the ball down the lane (6), replay and deck view (7, 8) and a
 * message phase (10, with 16 and 17 only resetting scrolling). Each frame, tick runs the handler
 * for the current phase and returns the new phase when setState ran, paint draws the matching
 * view, and handleKeyAction moves phases on key input. The aim results become roll parameters,
 * Engine simulates the roll step by step into replayBuffer through Audio, and the lane animation
 * reads pin masks back from those recorded frames while projecting the ball in perspective.
 * display and scoreboard start null and must be set before tick, paint or startRound run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen4 {
    /**
     * Slide duration passed to every animated show and hide; 0 is used where a panel must appear
     * or vanish at once.
     */
    public static final int SLIDE_TIME = 450;
    /**
     * Phase constants; phases 0, 1, 5, 6, 7 and 8 are used as bare numbers in the dispatch code
     * below.
     */
    public static final int STATE_FINISHED = 10;
    public static final int STATE_ROUND_END = 17;
    public static final int STATE_ACTION = 2;
    public static final int STATE_RESET = 16;
    public static final int STATE_SWIPE = 3;
    public static final int STATE_RELEASE = 4;
    public int sideWidth;
    public int textHeight;
    public int frameCenter;
    public int frameFar;
    public int frameLeft;
    public int frameNear;
    public int frameRight;
    public int midLaneWidth;
    public int deckHalfWidth;
    public int rowCenter;
    public int rowNear;
    /**
     * Number of rolling-ball images, counted on from ballImage; getRollFrame clamps frame indices
     * to 0 through ballFrameCount - 1.
     */
    public int ballFrameCount = 27;
    /**
     * Depth covered by one ball image; with the default 27 images this is 749076 / 28 = 26752.
     */
    public int frameDepth = 749076 / (ballFrameCount + 1);
    /**
     * Holds the recorded roll frames; attached to Audio in the constructor and again when phase 5
     * starts, detached in releaseResources.
     */
    public short[] replayBuffer = null;
    public int ballImage = 105;
    public int replayPinImage = 177;
    public int pinImage = 176;
    /**
     * Current phase, static so every instance shares it; only setState writes it.
     */
    public static int m_phase;
    /**
     * Set by setState and cleared at the start of each tick, so tick can report whether the phase
     * changed during that frame; paint also clears it in phase 10.
     */
    public boolean stateChanged = false;
    /**
     * Ball depth along the lane, in the same units as Engine.pathScale, and its lateral position;
     * advanceRoll drives both in phase 6.
     */
    public int ballDepth;
    public int ballX;
    /**
     * Latched by computeRollPosition once the ball's path has left the lane for good; from then on
     * the ball is held at a gutter x.
     */
    public boolean inGutter = false;
    /**
     * Makes the next paint redraw the whole screen instead of only a dirty band; set after layout,
     * restarts and pause-menu use, cleared by the paint methods that honour it.
     */
    public static boolean fullRepaint = false;
    /* Toggled by a cheat key; repeats the fire key every frame. */
    public static boolean autoFire = false;
    /**
     * Remembers that paintBallRolling drew the sliding panels last frame, so the first frame after
     * they vanish gets a full clear.
     */
    public boolean panelsDrawn = false;
    public PendulumPanel spinPanel = null;
    public RollSequence rollSequence = null;
    public ResetSequence powerBar = null;
    public ScaleRuler display = null;
    public TextSprite label = null;
    public PieceSprite pinCounter = null;
    public static ListBox pauseMenu = null;
    public AimSprite ballPanel = null;
    /**
     * Roll parameters: raw aim results after computeRollParams, scaled values after
     * beginRollPhase.
     */
    public int speedFactor = 0;
    public int hook = 0;
    public int releaseX = 0;
    public GameModel m_model = null;
    /**
     * Bit i is set while pin i is standing; in phase 6 it is replaced every frame from the
     * recorded frames.
     */
    public short pinMask = Engine.ALL_PINS;
    public byte pinCount = Engine.PIN_COUNT;
    /**
     * Starts null; startRound and the cheat keys use it without a check.
     */
    public Scoreboard scoreboard = null;
    public ListBox messageBox = null;


    /**
     * setGame must store the model before the ball panel reads m_model.ballType, so a null model
     * throws here.
     */
    public final void initGame(GameModel a_model, int a_rowId) {
        setGame(a_model);
        setFrameSet(a_rowId);
        this.ballPanel.setBallType(this.m_model.ballType);
    }

    /**
     * Picks five consecutive image ids for row 0 to 6; ids are not in row order (row 3 uses 25 to
     * 29, row 5 uses 15 to 19), and any other row keeps the previous ids. Call before
     * requestResources and relayout, which load and measure these images.
     */
    public final void setFrameSet(int a_rowId) {
        switch (a_rowId) {
            case 0:
                this.frameLeft = 0;
                this.frameCenter = 1;
                this.frameRight = 2;
                this.frameNear = 3;
                this.frameFar = 4;
                break;

            case 1:
                this.frameLeft = 5;
                this.frameCenter = 6;
                this.frameRight = 7;
                this.frameNear = 8;
                this.frameFar = 9;
                break;

            case 2:
                this.frameLeft = 10;
                this.frameCenter = 11;
                this.frameRight = 12;
                this.frameNear = 13;
                this.frameFar = 14;
                break;

            case 3:
                this.frameLeft = 25;
                this.frameCenter = 26;
                this.frameRight = 27;
                this.frameNear = 28;
                this.frameFar = 29;
                break;

            case 4:
                this.frameLeft = 20;
                this.frameCenter = 21;
                this.frameRight = 22;
                this.frameNear = 23;
                this.frameFar = 24;
                break;

            case 5:
                this.frameLeft = 15;
                this.frameCenter = 16;
                this.frameRight = 17;
                this.frameNear = 18;
                this.frameFar = 19;
                break;

            case 6:
                this.frameLeft = 30;
                this.frameCenter = 31;
                this.frameRight = 32;
                this.frameNear = 33;
                this.frameFar = 34;
                break;
        }
    }

    /**
     * Re-applies the label's size after the text change, then re-anchors it, since on one platform
     * its position depends on its width.
     */
    public final void showLabel(String a_text) {
        this.label.setText(a_text);
        this.label.setSize(this.label.width, this.label.height);
        updateViewport();
    }

    public final void setGame(GameModel a_model) {
        this.m_model = a_model;
        if (this.m_model != null) {
            showLabel(this.m_model.title);
        }
    }

    /**
     * a_count must be non-zero or the division throws ArithmeticException; 27 gives 749076 / 27 =
     * 27743 per image.
     */
    public final void setStepCount(int a_count) {
        this.ballFrameCount = a_count;
        this.frameDepth = 749076 / this.ballFrameCount;
    }

    /**
     * Builds the sprites and attaches replayBuffer to Audio; pauseMenu is static, so each new
     * screen replaces the menu for every instance.
     */
    public GameScreen4() {
        this.replayBuffer = new short[2640];

        Audio.init(this.replayPinImage, 132, 3);
        Audio.setBuffer(this.replayBuffer);

        Engine.init(false);

        this.rollSequence = new RollSequence();
        this.spinPanel = new PendulumPanel();
        this.powerBar = new ResetSequence();
        Clock.setFrame(-1);
        this.ballPanel = new AimSprite(24, GameModel.aimStyle);

        this.label = new TextSprite(StringTable.getString(28), 1, 220, 40);
        this.pinCounter = new PieceSprite((byte) 0);

        String[] a_items = {StringTable.getString(37)};
        String a_text = StringTable.getFormattedString(31, a_items);

        pauseMenu = new ListBox(a_text, 1, 20, 3, GameModel.menuStyle, true);
        this.messageBox = new ListBox(StringTable.getString(128), 1, 17, 3, GameModel.panelStyle, true);
        Debugger.log(StringTable.getString(55), StringTable.getString(49));
    }

    /**
     * Anchors the label on the bottom screen edge with its exit position one label height lower,
     * so hiding slides it down off screen; x is the screen width except on platform 40 outside
     * compact layout, where it is the label width.
     */
    public final void updateViewport() {
        int a_x = Layout.width;

        this.label.loadSlot();
        if (Device.platform == 40 && !Config.compactLayout) {
            a_x = this.label.width;
        }

        this.label.setPosition(a_x, Layout.height);
        this.label.setExitPosition(a_x, Layout.height + this.label.height);
    }

    public void relayout() {
        updateViewport();

        this.pinCounter.loadSlot();

        if (this.ballPanel != null) {
            this.ballPanel.loadSlot();
            this.ballPanel.setPosition(Layout.width, 0);
            this.ballPanel.setExitPosition(Layout.width + this.ballPanel.width, 0);
        }

        if (this.display != null) {
            this.display.loadSlot();
            this.display.setPosition(0, 0);
        }

        pauseMenu.loadSlot();
        pauseMenu.setPosition(Layout.centerX, Layout.centerY);
        // A relayout always closes the pause menu instantly.
        pauseMenu.hide(0);

        // Lane geometry comes from image sizes: the side image width, half the centre deck frame,
        // and the centre and near frame heights, which stack so the near lane starts at rowCenter
        // + rowNear.
        this.sideWidth = Canvas.getImageWidth(44);

        this.deckHalfWidth = Canvas.getImageWidth(this.frameCenter) >> 1;
        this.rowCenter = Canvas.getImageHeight(this.frameCenter);
        this.rowNear = Canvas.getImageHeight(this.frameNear);
        this.midLaneWidth = Canvas.getImageWidth(this.frameNear);
        this.textHeight = Canvas.fontHeight(1);
        this.rollSequence.layout();
        this.spinPanel.measure();
        this.powerBar.layout();
        this.messageBox.loadSlot();
        // Slides the panels back in and forces a full redraw on the next paint.
        showPanels(SLIDE_TIME);
        fullRepaint = true;
    }

    /**
     * Loads one group per step range so loading can be spread over several calls: 90 and up the
     * label, 80s the pin counter and Clock, 70s the ball panel and display, 60s the menus and ball
     * image, 50s the replay pin image and aim panels, 40s the power bar, 30s to 10s the lane
     * images. Step 100 and steps below 10 load nothing, and any exception is swallowed so one
     * failed load does not stop the sequence.
     */
    public void requestResources(int step) {
        try {
            if (step != 100) {
                if (step >= 90) {
                    this.label.requestResources(step);
                } else if (step >= 80) {
                    this.pinCounter.requestResources(step);
                    Clock.load();
                } else if (step >= 70) {
                    if (this.ballPanel != null) {
                        this.ballPanel.requestResources(step);
                    }
                    if (this.display != null) {
                        this.display.requestResources(step);
                    }
                } else if (step >= 60) {
                    this.messageBox.requestResources(step);
                    pauseMenu.requestResources(step);
                    Canvas.loadImage(this.ballImage);
                } else if (step >= 50) {
                    Canvas.loadImage(this.replayPinImage);
                    if (this.rollSequence != null) {
                        this.rollSequence.load();
                    }
                    if (this.spinPanel != null) {
                        this.spinPanel.load();
                    }
                } else if (step >= 40) {
                    if (this.powerBar != null) {
                        this.powerBar.load();
                    }
                } else if (step >= 30) {
                    Canvas.loadImage(this.frameNear);
                    Canvas.loadImage(this.frameFar);
                    Canvas.loadImage(240);
                } else if (step >= 20) {
                    Canvas.loadImage(44);
                    Canvas.loadImage(45);
                    Canvas.loadImage(this.frameLeft);
                    Canvas.loadImage(this.frameCenter);
                } else if (step >= 10) {
                    Canvas.loadImage(this.frameRight);
                    Canvas.loadImage(35);
                    Canvas.loadImage(36);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The engine is reset first so updatePinStates reads the fresh pins before phase 0 starts.
     */
    public void startRound() {
        Engine.startRound();
        updatePinStates();

        scoreboard.reset();

        setState(0);
        Device.vibrate(1, Config.hapticDuration);
    }

    /**
     * Detaches replayBuffer from Audio before the images are released.
     */
    public void releaseResources() {
        Audio.setBuffer(null);

        disposeSprites();

    }

    /**
     * Mirrors requestResources, releasing every group it loads.
     */
    public final void disposeSprites() {
        this.label.unloadSlot();
        this.pinCounter.unloadSlot();
        if (this.ballPanel != null) {
            this.ballPanel.unloadSlot();
        }
        if (this.display != null) {
            this.display.unloadSlot();
        }

        Canvas.releaseImage(this.ballImage);
        Canvas.releaseImage(this.replayPinImage);

        if (this.rollSequence != null) {
            this.rollSequence.unload();
        }

        if (this.spinPanel != null) {
            this.spinPanel.unload();
        }

        if (this.powerBar != null) {
            this.powerBar.unload();
        }
        Canvas.releaseImage(this.frameNear);
        Canvas.releaseImage(this.frameFar);

        Canvas.releaseImage(240);

        Canvas.releaseImage(44);
        Canvas.releaseImage(45);

        Canvas.releaseImage(this.frameLeft);
        Canvas.releaseImage(this.frameCenter);
        Canvas.releaseImage(this.frameRight);
        Canvas.releaseImage(35);
        Canvas.releaseImage(36);
    }

    public final void restart() {
        System.gc();
        fullRepaint = true;
        this.display.reset();

        Device.vibrate(1, Config.hapticDuration);

        Debugger.log(StringTable.getString(55), StringTable.getString(49));
    }

    /**
     * Returns false when there is no display to take the key.
     */
    public final boolean isOptionSelected(int keyCode) {
        boolean a_result = false;

        if (this.display != null) {
            a_result = this.display.acceptKey(keyCode);
        }

        return a_result;
    }

    /**
     * Maps a throw to the ball panel's result light: with pins knocked, fewer than 3 standing
     * gives 1, 3 to 6 gives 0 and 7 or more gives 2; nothing knocked gives 2. For example, 5
     * standing and 5 knocked gives 0.
     */
    public void setResultLight(int a_standing, int a_knocked) {
        if (a_knocked > 0) {
            if (a_standing < 3) {
                this.ballPanel.resultLight = 1;
            } else if (a_standing < 7) {
                this.ballPanel.resultLight = 0;
            } else {
                this.ballPanel.resultLight = 2;
            }
        } else {
            this.ballPanel.resultLight = 2;
        }
    }

    /**
     * True only when no label, pin counter or ball panel slide is running.
     */
    public final boolean isReady() {
        boolean a_result = false;
        if (this.label.isIdle() && this.pinCounter.isIdle()
                && this.ballPanel.isIdle()) {
            a_result = true;
        }
        return a_result;
    }

    public boolean handleKeyAction(int a_keyCode) {
        // Cheat keys are checked first and consume the key when they act.
        if (handleCheatKey(a_keyCode)) {
            return true;
        }
        boolean a_result = false;

        // Key 512 advances the current phase, and is ignored while the pause menu is open.
        if (a_keyCode == 512) {
            if (!pauseMenu.isVisible()) {
                if (m_phase == 0 || m_phase == 1) {
                    // Hiding starts only once every slide has finished; updatePanels then sees the
                    // label hidden with the pin counter still shown and enters phase 2.
                    if (isReady() && this.label.isVisible()) {
                        this.label.hide(SLIDE_TIME);
                        this.ballPanel.hide(SLIDE_TIME);
                        a_result = true;
                    }
                } else if (m_phase == STATE_ACTION) {
                    a_result = this.rollSequence.handleKey(a_keyCode);
                } else if (m_phase == STATE_SWIPE) {
                    a_result = this.spinPanel.handleKey(a_keyCode);
                } else if (m_phase == STATE_RELEASE) {
                    // Phase 4 has no timed exit; a key handled by the power bar is what launches
                    // the roll into phase 5.
                    a_result = this.powerBar.handleKey(a_keyCode);
                    if (a_result) {
                        hidePanels(SLIDE_TIME);

                        this.powerBar.hide(SLIDE_TIME);
                        setState(5);
                    }
                } else if (m_phase == 7) {
                    // Pressing during the replay jumps it to its end and shows the deck view.
                    Audio.skipToEnd();
                    setState(8);
                    a_result = true;
                } else if (m_phase == STATE_FINISHED) {
                    onRoundEnd();
                }
            }
        } else if (a_keyCode == 64 && !pauseMenu.isVisible()) {
            if (m_phase == 7 || m_phase == 8) {
                Audio.setMode(2);
                setState(7);
                a_result = true;
            }
        } else if (a_keyCode == 128) {
            if (pauseMenu != null) {
                if (!pauseMenu.isVisible()) {
                    pauseMenu.show(0);
                } else {
                    closePauseMenu();
                }
            } else {
                closePauseMenu();
            }
        } else if (a_keyCode == 8 || a_keyCode == 4) {
            /* Scroll the message box. */
            if (m_phase == STATE_FINISHED) {
                this.messageBox.keyPressed(a_keyCode);
            } else if (m_phase == STATE_RESET) {
                this.messageBox.keyPressed(a_keyCode);
            } else if (m_phase == STATE_ROUND_END) {
                this.messageBox.keyPressed(a_keyCode);
            }
        }

        // While the menu is open every key, including the one that just opened it, is passed to it
        // as a press and a release, and false is returned even if the key was handled above.
        if (pauseMenu.isVisible()) {
            pauseMenu.keyPressed(a_keyCode);
            pauseMenu.keyReleased(a_keyCode);
            return false;
        }

        if (this.display != null) {
            // The display may also consume the key; its result is OR-ed in.
            a_result |= this.display.moveByKey(a_keyCode);
        }

        return a_result;
    }

    public abstract void onRoundEnd();

    /* Manage any cheat key activated.
     */
    public boolean handleCheatKey(int keyCode) {
        // Two-key sequence: key 64 arms the cheat and the next key disarms it; 8192 or 16384 then
        // forces outcome 1 or 2 and completes the round, 2048 forces the engine result, and any
        // other key is passed on. Key 32 toggles autoFire when cheats are enabled.
        if (GameUtil.isCheatActivated()) {
            GameUtil.deactivateCheat();
            if (keyCode == 8192) {
                this.scoreboard.outcome = 1;
                onRoundComplete();
                return true;
            } else if (keyCode == 16384) {
                this.scoreboard.outcome = 2;
                onRoundComplete();
                return true;
            } else if (keyCode == 2048) {
                Engine.forceResult();
                return true;
            }
        } else if (keyCode == 64) {
            GameUtil.activateCheat();
        } else if (keyCode == 32 && GameUtil.cheatEnabled) {
            autoFire = !autoFire;
        }

        return false;
    }

    /**
     * Forces a full repaint so the area the menu covered is redrawn.
     */
    private void closePauseMenu() {
        if (pauseMenu != null) {
            pauseMenu.hide(0);
        }
        fullRepaint = true;
    }

    /**
     * Returns the new phase if setState ran during this tick, otherwise -1; while the pause menu
     * is open only the menu updates and the game is frozen.
     */
    public int tick(int a_delta) {
        pauseMenu.update(a_delta);

        if (pauseMenu.isVisible()) {
            return -1;
        }

        // In trial mode only the aiming phases 2 to 4 count towards play time; when
        // GameScreen2.addPlayTime reports the limit, the round is completed at once.
        if (Config.trialEnabled && Config.trialTime > 0L) {
            switch (m_phase) {
                case STATE_ACTION:
                case STATE_SWIPE:
                case STATE_RELEASE:
                    if (GameScreen2.addPlayTime(a_delta)) {
                        onRoundComplete();
                    }
                    break;
            }
        }

        // Cleared here so stateChanged reflects only transitions made during this tick.
        stateChanged = false;
        if (m_phase == 0) {
            handleStateZero(a_delta);
        } else if (m_phase == 1) {
            handleStateOne(a_delta);
        } else if (m_phase == STATE_ACTION) {
            handleStateTwo(a_delta);
        } else if (m_phase == STATE_SWIPE) {
            handleStateThree(a_delta);
        } else if (m_phase == STATE_RELEASE) {
            handleStateFour(a_delta);
        } else if (m_phase == 5) {
            handleStateFive(a_delta);
        } else if (m_phase == 6) {
            advanceRoll(a_delta);
        } else if (m_phase == 7) {
            updateReplay(a_delta);
        } else if (m_phase == 8) {
            handleStateEight(a_delta);
        } else if (m_phase == STATE_FINISHED) {
            this.messageBox.update(a_delta);
        }

        Debugger.trace();

        /* Phase 8 updates the display in handleStateEight. */
        if (m_phase != 8) {
            this.display.update(a_delta);
        }

        Debugger.trace();

        if (stateChanged) {
            return m_phase;
        }
        return -1;
    }

    /* Update the state of the sprites.
     */
    public final void updatePanels(int a_delta) {
        this.label.update(a_delta);
        this.pinCounter.update(a_delta);
        this.ballPanel.update(a_delta);

        // The intro phases end here rather than on a key: once the label has finished sliding out
        // while the pin counter stays visible, aiming starts.
        if (m_phase == 0 || m_phase == 1) {
            if (this.label.isIdle() && !this.label.isVisible() && this.pinCounter.isVisible()) {
                setState(2);
            }
        }
    }

    /**
     * Clears the ball panel's result light (-1) before sliding it in.
     */
    public final void showPanels(int a_limit) {
        this.label.show(a_limit);
        this.pinCounter.show(a_limit);
        this.ballPanel.resultLight = -1;
        this.ballPanel.show(a_limit);
    }

    public final void hidePanels(int a_interval) {
        this.label.hide(a_interval);
        this.pinCounter.hide(a_interval);
        this.ballPanel.hide(a_interval);
    }

    private void handleStateOne(int a_delta) {
        updatePanels(a_delta);

    }

    private void handleStateZero(int a_delta) {
        updatePanels(a_delta);

    }

    /**
     * Phase 7 plays the recorded frames and moves to the deck view when they run out.
     */
    public final void updateReplay(int a_delta) {
        Audio.update(a_delta);

        if (Audio.isFinished()) {
            setState(8);
        }
    }

    /**
     * Only the display and ball panel animate in the deck view; the label and pin counter are left
     * as they are.
     */
    public void handleStateEight(int a_delta) {
        if (this.display != null) {
            this.display.update(a_delta);
        }
        if (this.ballPanel != null) {
            this.ballPanel.update(a_delta);
        }
    }

    /**
     * Copies the raw results of the three aim steps; beginRollPhase scales them afterwards, so an
     * override must leave raw values here.
     */
    public void computeRollParams() {
        this.hook = this.spinPanel.result;
        this.speedFactor = this.powerBar.result;
        this.releaseX = this.rollSequence.getResult();
    }

    public final void beginRollPhase() {
        computeRollParams();

        // Scales the aim results: releaseX lands between 9012 and 9012 + 43008 = 52020 when the
        // scaled term is between 0 and 43008, and speedFactor stays at least 4505 for a
        // non-negative term, which keeps the divisions in advanceRoll away from zero.
        this.hook = MathUtil.mul(28672, this.hook);
        this.speedFactor = 4505 + MathUtil.mul(this.speedFactor, 4506);
        this.releaseX = 9012 + MathUtil.mul(this.releaseX, 43008);

        this.ballX = this.releaseX;
        this.ballDepth = 0;
        this.inGutter = false;

        // releaseX - hook is where the curved path ends; if that end lies outside 9012 to 52020,
        // the ball starts in the gutter on that side, 4506 beyond the edge (56526 or 4506).
        if (this.releaseX - this.hook > 52020) {
            this.inGutter = true;
            this.ballX = 56526;
        } else if (this.releaseX - this.hook < 9012) {
            this.inGutter = true;
            this.ballX = 4506;
        }

        // Engine gets the ball's x at the path end and one speedFactor before it, computed with
        // the gutter flag decided above.
        Engine.launchBall(this.speedFactor,
                computeRollPosition(Engine.pathScale),
                computeRollPosition(Engine.pathScale - this.speedFactor),
                this.inGutter);

        // Cleared again so the phase 6 animation starts on the curved path and only switches to
        // the gutter once computeRollPosition latches it.
        this.inGutter = false;
    }

    public void setState(int a_state) {
        // Once a transition has already happened this tick and the phase is 10, further requests
        // are ignored, so the finished message stays until tick or paint clears stateChanged.
        if (stateChanged) {
            if (m_phase == STATE_FINISHED) {
                return;
            }
        }

        // Each branch prepares the panels for the phase being entered before m_phase changes.
        if (a_state == 1 || a_state == 0) {
            this.display.show(0);
            this.ballPanel.setBallType(this.m_model.ballType);
            showLabel(this.m_model.title);
        } else if (a_state == 2) {
            this.rollSequence.start();
            this.rollSequence.show(SLIDE_TIME);
            this.m_model.startAim();
        } else if (a_state == 3) {
            this.spinPanel.reset();
            this.spinPanel.show(SLIDE_TIME);
        } else if (a_state == 4) {
            this.powerBar.start();
            this.powerBar.show(SLIDE_TIME);
        } else if (a_state == 5) {
            // Entering phase 5 starts the roll: parameters are computed, Clock restarts from 0 and
            // replayBuffer is reattached for recording.
            this.m_model.startRoll();

            beginRollPhase();

            Clock.start(0);

            Canvas.loadImage(this.ballImage);

            Audio.setBuffer(this.replayBuffer);
        } else if (a_state == 8) {
            this.ballPanel.show(SLIDE_TIME);
        } else if (a_state == 7) {
            Audio.reset();
            if (this.display != null) {
                this.display.hide(SLIDE_TIME);
            }
            if (this.ballPanel != null) {
                this.ballPanel.hide(SLIDE_TIME);
            }
        } else if (a_state == 10) {
            /* Reset scroll index. */
            messageBox.scrollIndex = 0;
            messageBox.show(0);
        } else if (a_state == STATE_RESET || a_state == STATE_ROUND_END) {
            /* Reset scroll index. */
            messageBox.scrollIndex = 0;
        }
        m_phase = a_state;
        stateChanged = true;
    }

    /**
     * Rebuilds the mask from the engine: pins 0 and 3 standing give mask 1 + 8 = 9 and count 2;
     * the pin counter gets the same mask.
     */
    public final void updatePinStates() {
        this.pinCount = 0;
        this.pinMask = 0;

        Engine.PinState[] a_pins = Engine.getPins();

        for (int i = 0; i < Engine.PIN_COUNT; i++) {
            if (a_pins[i].standing) {
                this.pinCount++;
                this.pinMask |= 1 << i;
            }
        }

        this.pinCounter.mask = this.pinMask;
    }

    /**
     * Tests bit a_pin of pinMask; with mask 9, pin 3 is standing and pin 1 is not.
     */
    public final boolean isPinStanding(short a_pin) {
        if ((this.pinMask & 1 << a_pin) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Phase 5 records one simulated step per tick while Clock runs, then moves to phase 6;
     * advanceRoll ends the roll only once recording has stopped.
     */
    public void handleStateFive(int a_delta) {
        this.powerBar.update(a_delta);

        updatePanels(a_delta);

        Clock.update(a_delta);

        if (Clock.isDone()) {
            setState(6);
        } else {
            recordRollStep(a_delta);
        }
    }

    public final void recordRollStep(int a_delta) {
        // The loop runs once: Clock is pointed at the current recorded-frame count, then one
        // Engine step is simulated and stored; a failing step is swallowed, and nothing happens
        // once Audio stops recording.
        for (int i = 0; i < 1; i++) {

            int a_count = Audio.getProgress();

            Clock.setFrame(a_count);

            if (Audio.isRecording()) {
                try {
                    Engine.simulate(Engine.timeStep);

                    Audio.recordFrame();
                } catch (Throwable e) {
                }
            } else {
                break;
            }
        }
    }

    public final void advanceRoll(int a_delta) {
        // Depth grows by 2 * speedFactor per FRAME_TIME of elapsed delta, so a higher speedFactor
        // rolls faster.
        this.ballDepth += 2 * (this.speedFactor * a_delta) / Audio.FRAME_TIME;

        this.ballX = computeRollPosition(this.ballDepth);
        /* The pins as the physics had them when the ball got this far. */
        this.pinMask = (short) Audio.showFrame((this.ballDepth - Engine.START_DEPTH) / this.speedFactor - 1);

        // The roll ends only when the ball is past the path end and recording has stopped.
        if (this.ballDepth > Engine.pathScale && !Audio.isRecording()) {
            onRollEnd();
        }
    }

    public abstract void onRollEnd();

    public final int computeRollPosition(int a_value) {
        int a_position;
        if (!this.inGutter) {
            // On the lane, the ball is releaseX offset by MathUtil.interpolate of 0, 0 and -hook
            // at the fraction a_value / pathScale of the path.
            a_position = MathUtil.interpolate(0, 0, -this.hook,
                    MathUtil.div(a_value, Engine.pathScale)) + this.releaseX;

            // Leaving 9012 to 52020 latches the gutter only if the path also ends outside, so a
            // curve that swings out and back stays on the lane.
            if (a_position < 9012 || a_position > 52020) {
                if (this.releaseX - this.hook < 9012
                        || this.releaseX - this.hook > 52020) {
                    this.inGutter = true;
                }
            }
        } else {
            // In the gutter, the side is chosen from the last ballX relative to LANE_CENTER.
            if (this.ballX < Engine.LANE_CENTER) {
                a_position = 4506;
            } else {
                a_position = 56526;
            }
        }
        return a_position;
    }

    /**
     * Each aiming phase hands over to the next once its panel reports done: position to spin here,
     * spin to power below.
     */
    private void handleStateTwo(int a_delta) {
        updatePanels(a_delta);
        this.rollSequence.update(a_delta);

        if (this.rollSequence.isDone()) {
            setState(3);
        }
    }

    private void handleStateThree(int a_delta) {
        updatePanels(a_delta);
        this.spinPanel.update(a_delta);

        if (this.spinPanel.isFinished()) {
            setState(4);
        }
    }

    private void handleStateFour(int a_delta) {
        updatePanels(a_delta);
        this.powerBar.update(a_delta);
    }

    public void paint(Canvas a_g) {
        Debugger.trace();
        // Any exception while drawing ends this frame's paint quietly.
        try {
            // Intro phases clear the screen and draw string 9 centred over the lane.
            if (m_phase == 0 || m_phase == 1) {
                a_g.color = 0;
                a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

                paintSheet(a_g);
                paintBackground(a_g);

                a_g.drawString(StringTable.getString(9),
                        Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
            } else if (m_phase == STATE_ACTION) {
                paintPositionAiming(a_g);
                paintSheet(a_g);
            } else if (m_phase == STATE_SWIPE) {
                paintSpinAiming(a_g);
                paintSheet(a_g);
            } else if (m_phase == STATE_RELEASE) {
                paintPowerAiming(a_g);
                paintSheet(a_g);
            } else if (m_phase == 5) {
                paintBallRolling(a_g);
            } else if (m_phase == 6) {
                paintBallOnLane(a_g);
            } else if (m_phase == 7) {
                paintReplay(a_g);
            } else if (m_phase == 8) {
                paintDeckView(a_g);
            } else if (m_phase == STATE_FINISHED) {
                // Painting the message clears stateChanged, which lets setState leave phase 10
                // again.
                this.stateChanged = false;
                paintMessage(a_g);
            }

            if (pauseMenu.isVisible()) {
                // Removes any upward translation so the menu is drawn in screen coordinates, and
                // forces a full repaint for the frame after it closes.
                if (a_g.getTranslateY() < 0) {
                    a_g.translate(0, -a_g.getTranslateY());
                }
                fullRepaint = true;
                pauseMenu.paint(a_g);
            }
        } catch (Throwable e) {
        }

        // autoFire sends key 512 once per painted frame.
        if (autoFire) {
            handleKeyAction(512);
        }
    }

    public final void paintMessage(Canvas g) {
        paintSheet(g);
        paintLane(g);

        if (this.messageBox != null) {
            this.messageBox.paint(g);
        }
    }

    /**
     * Pins, pin counter and ball panel are drawn in lane coordinates; the label is drawn after
     * untranslating, in screen coordinates.
     */
    public final void paintBackground(Canvas a_g) {
        paintLane(a_g);

        translateToLane(a_g);
        paintPinSprites(a_g);

        this.pinCounter.paint(a_g);
        this.ballPanel.paint(a_g);
        untranslateLane(a_g);
        this.label.paint(a_g);
    }

    /**
     * Leaves the lane translation applied; the caller must undo it with untranslateLane.
     */
    public final void paintDeckBackdrop(Canvas a_g) {
        translateToLane(a_g);
        a_g.drawImage(240, Layout.centerX, 0, Graphics.TOP | Graphics.HCENTER);
    }

    public void paintReplay(Canvas a_g) {
        a_g.color = 0;
        a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

        paintDeckBackdrop(a_g);

        // Audio draws from the left edge of the lane's mid section, centerX - midLaneWidth, while
        // the deck view offsets by sideWidth.
        int a_length = Layout.centerX - this.midLaneWidth;

        a_g.translate(a_length, 0);
        Audio.paint(a_g);
        a_g.translate(-a_length, 0);

        a_g.setClip(0, 0, Layout.width, Layout.height);

        untranslateLane(a_g);
        paintSheet(a_g);

        // The caption sits two text lines above the bottom edge, shifted by Config.textOffsetY,
        // and is limited to the screen width minus 10.
        int a_y = Layout.height - this.textHeight * 2;
        if (Config.textOffsetY != 0) {
            a_y += Config.textOffsetY;
        }

        GameUtil.drawTextRun(a_g, StringTable.getString(10),
                1,
                Layout.width - 10, Layout.centerX, a_y, Graphics.TOP | Graphics.HCENTER);
    }

    public void paintDeckView(Canvas a_g) {
        a_g.color = 0;
        a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

        paintDeckBackdrop(a_g);

        int a_length = this.sideWidth;

        a_g.translate(a_length, 0);
        Audio.paint(a_g);
        a_g.translate(-a_length, 0);

        this.ballPanel.paint(a_g);

        untranslateLane(a_g);
        paintSheet(a_g);

        int a_y = Layout.height - this.textHeight * 2;

        if (Config.textOffsetY != 0) {
            a_y += Config.textOffsetY;
        }

        GameUtil.drawTextRun(a_g, StringTable.getString(10),
                1,
                Layout.width - 10, Layout.centerX, a_y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintBallRolling(Canvas a_g) {
        // Three cases: while any panel is still sliding out, the panels and power bar are drawn in
        // full; the first frame after they are gone, or after fullRepaint, clears and redraws
        // everything; otherwise only the Clock's dirty band is repainted.
        if (this.label.isVisible() || this.pinCounter.isVisible() || this.ballPanel.isVisible()) {
            paintSheet(a_g);
            paintBackground(a_g);
            this.powerBar.paint(a_g);
            this.panelsDrawn = true;
        } else if (this.panelsDrawn || fullRepaint) {
            a_g.color = 0;
            a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

            paintSheet(a_g);
            paintBackground(a_g);

            this.panelsDrawn = false;
            fullRepaint = false;
        } else {
            translateToLane(a_g);

            int a_y = Clock.getDirtyY();
            int a_height = Clock.getDirtyHeight();
            int a_textY = Layout.centerY;

            // The band is clipped to Clock's dirty rows and refilled with the near lane, then the
            // clip is widened to the whole screen before Clock paints, offset by sideWidth.
            a_g.setClip(0, a_y, Layout.width, a_height);

            paintNearLane(a_g);

            a_g.translate(this.sideWidth, 0);

            a_g.setClip(0, 0, Layout.width, Layout.height);
            Clock.paint(a_g);

            a_g.translate(-this.sideWidth, 0);

            untranslateLane(a_g);
            a_g.setClip(0, 0, Layout.width, Layout.height);

            a_g.drawString(StringTable.getString(13),
                    Layout.centerX, a_textY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void paintBallOnLane(Canvas a_g) {
        // Without fullRepaint only the lane from y 57 down is redrawn; with it the screen is
        // cleared and the sheet drawn first. Either way the pin row is redrawn after the lane
        // pieces, then pins and ball on top.
        if (!fullRepaint) {
            translateToLane(a_g);
            a_g.setClip(0, 57, Layout.width, Layout.height);
        } else {
            a_g.color = 0;
            a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

            paintSheet(a_g);
            translateToLane(a_g);

            paintPinRow(a_g);
        }

        paintMidLane(a_g);
        paintNearLane(a_g);
        paintLaneSides(a_g);
        paintPinRow(a_g);
        paintPinSprites(a_g);
        paintRollingBall(a_g);
        untranslateLane(a_g);
    }

    /**
     * Ball images are consecutive ids from ballImage, one per depth step; the ball is centred on
     * its projected point.
     */
    public final void paintRollingBall(Canvas a_g) {
        int a_frame = getRollFrame(this.ballDepth);

        int a_x = computeScreenX(this.ballX, this.ballDepth);
        int a_y = computeScreenY(this.ballDepth);

        /* Draw the rolling frame without clipping. */
        a_g.setClip(0, 0, Layout.width, Layout.height);
        a_g.drawImage(this.ballImage + a_frame, a_x, a_y,
                Graphics.HCENTER | Graphics.VCENTER);
        a_g.setClip(0, 0, Layout.width, Layout.height);
        // Resets fullRepaint so the next frame takes the clipped path.
        fullRepaint = false;
    }

    /**
     * Clamped frame index: depth 100000 / 26752 = 3 gives frame 3, while depth 749076 gives 28 and
     * is clamped to 26 with the default counts.
     */
    public final int getRollFrame(int a_position) {
        int a_frame;

        if ((a_frame = a_position / this.frameDepth) < 0) {
            a_frame = 0;
        } else if (a_frame >= this.ballFrameCount) {
            a_frame = this.ballFrameCount - 1;
        }

        return a_frame;
    }

    private void paintPinSprites(Canvas a_g) {
        // Draws from pin 9 down to pin 0 so the front rows, drawn lower on screen, cover the back
        // rows: pins 6 to 9 stand at y 52, 3 to 5 at 53, 1 and 2 at 54, and pin 0 at 55.
        for (short i = 9; i >= 0; i--) {
            /* Draw only active pins. */
            if (isPinStanding(i)) {
                int a_row;
                if (i > 5) {
                    a_row = 52;
                } else if (i > 2) {
                    a_row = 53;
                } else if (i != 0) {
                    a_row = 54;
                } else {
                    a_row = 55;
                }

                // pinPositions holds a depth and lateral offset pair per pin; depth is measured
                // back from 749076 and the offset is added to LANE_CENTER before projecting.
                int a_x = computeScreenX(Engine.LANE_CENTER + Engine.pinPositions[(i << 1) + 1],
                        749076 - Engine.pinPositions[i << 1]);
                a_g.drawImage(this.pinImage, a_x, a_row,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    private void paintSpinAiming(Canvas a_g) {
        System.out.println("Lane:paintSpinAiming");
        paintSheet(a_g);

        if (this.spinPanel.needsPartialRepaint() && !fullRepaint) {
            translateToLane(a_g);
            this.pinCounter.drawAll(a_g);

            paintMidLane(a_g);
            paintLaneSides(a_g);
            untranslateLane(a_g);
        }

        a_g.color = 0;
        a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());

        /* Paint background. */
        paintBackground(a_g);

        /* Paint already aimed roll. */
        translateToLane(a_g);
        this.rollSequence.paint(a_g);
        untranslateLane(a_g);

        // The clip is reset before the spin panel draws in screen coordinates; its front markers
        // then go in lane coordinates.
        a_g.setClip(0, 0, Layout.width, Layout.height);
        this.spinPanel.draw(a_g);
        /* Draw sweep markers. */
        translateToLane(a_g);
        this.spinPanel.drawFront(a_g);
        untranslateLane(a_g);
        fullRepaint = false;
    }

    private void paintPowerAiming(Canvas a_g) {
        paintSheet(a_g);

        if (this.powerBar.needsPartialRepaint() && !fullRepaint) {
            translateToLane(a_g);
            this.pinCounter.drawAll(a_g);

            int a_x = this.powerBar.getDirtyX();
            int a_y = this.powerBar.getDirtyY();
            int a_height = this.powerBar.getDirtyHeight();
            int a_width = this.powerBar.dirtyWidth;

            // The lane translation is dropped before setting the clip so the power bar's dirty
            // rectangle applies in screen coordinates, then restored to redraw the lane under it.
            untranslateLane(a_g);

            a_g.setClip(a_x, a_y, a_width, a_height);

            translateToLane(a_g);

            paintMidLane(a_g);
            paintPinSprites(a_g);
        } else {
            a_g.color = 0;
            a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());
            paintBackground(a_g);

            /* Paint already aimed roll. */
            translateToLane(a_g);
            this.rollSequence.paint(a_g);
        }

        // Both branches leave the lane translation applied; this undoes it.
        untranslateLane(a_g);

        a_g.setClip(0, 0, Layout.width, Layout.height);
        this.powerBar.paint(a_g);

        /* Draw sweep markers. */
        translateToLane(a_g);
        this.powerBar.paintMarkers(a_g);
        fullRepaint = false;
        untranslateLane(a_g);
    }

    public final void paintPositionAiming(Canvas a_g) {
        paintSheet(a_g);

        if (this.rollSequence.needsPartialRepaint() && !fullRepaint) {
            translateToLane(a_g);
            this.pinCounter.drawAll(a_g);

            // The dirty band spans the full width from y 167 and is two pixels taller than the
            // roll sequence's dirty height.
            int a_x = 0;
            int a_y = 167;
            int a_width = 0 + Layout.width;
            int a_height = this.rollSequence.getDirtyHeight() + 2;

            a_g.setClip(a_x, a_y, a_width, a_height);

            paintMidLane(a_g);
            paintNearLane(a_g);
            paintLaneSides(a_g);
            untranslateLane(a_g);
        } else {
            a_g.color = 0;
            a_g.fillRect(0, 0, a_g.getWidth(), a_g.getHeight());
            paintBackground(a_g);
        }

        translateToLane(a_g);
        this.rollSequence.paint(a_g);
        /* Draw sweep markers. */
        this.rollSequence.paintMarkers(a_g);

        untranslateLane(a_g);
        a_g.setClip(0, 0, Layout.width, Layout.height);

        fullRepaint = false;
    }

    public final void paintSheet(Canvas a_g) {
        this.display.paint(a_g);
    }

    /**
     * The lane is drawn below the display, so each translateToLane must be paired with
     * untranslateLane; display must be non-null.
     */
    public final void translateToLane(Canvas a_g) {
        a_g.translate(0, this.display.height);
    }

    public final void untranslateLane(Canvas a_g) {
        a_g.translate(0, -this.display.height);
    }

    public final void paintLane(Canvas a_g) {
        translateToLane(a_g);
        paintLaneSides(a_g);
        paintMidLane(a_g);
        paintPinRow(a_g);
        paintNearLane(a_g);
        untranslateLane(a_g);
    }

    public final void paintLaneSides(Canvas a_g) {
        // The side images sit flush outside the mid section, midLaneWidth either side of centerX,
        // lowered by Config.topOffset.
        a_g.drawImage(44, Layout.centerX - this.midLaneWidth,
                0 + Config.topOffset,
                Graphics.TOP | Graphics.RIGHT);
        a_g.drawImage(45, Layout.centerX + this.midLaneWidth,
                0 + Config.topOffset,
                Graphics.TOP | Graphics.LEFT);
    }

    private void paintPinRow(Canvas a_g) {
        // The centre deck frame is centred, with the left and right frames flush against its edges
        // at deckHalfWidth.
        a_g.drawImage(this.frameLeft, Layout.centerX - this.deckHalfWidth, 0, Graphics.TOP | Graphics.RIGHT);
        a_g.drawImage(this.frameCenter, Layout.centerX, 0, Graphics.TOP | Graphics.HCENTER);
        a_g.drawImage(this.frameRight, Layout.centerX + this.deckHalfWidth, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintMidLane(Canvas a_g) {
        // Near and far frames meet at centerX, starting just below the deck at rowCenter.
        a_g.drawImage(this.frameNear, Layout.centerX, this.rowCenter - 0, Graphics.TOP | Graphics.RIGHT);
        a_g.drawImage(this.frameFar, Layout.centerX, this.rowCenter - 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintNearLane(Canvas a_g) {
        int a_y = this.rowCenter + this.rowNear;

        a_g.drawImage(35, Layout.centerX, a_y, Graphics.TOP | Graphics.RIGHT);
        a_g.drawImage(36, Layout.centerX, a_y, Graphics.TOP | Graphics.LEFT);
    }

    private int computeScreenX(int a_scale, int a_height) {
        // Perspective projection: the offset from LANE_CENTER is scaled by focalLength over depth
        // + 263411, so the same offset shrinks towards centerX as depth grows; depth must stay
        // above -263411 to keep the divisor positive.
        int a_z = a_height + 263411;
        a_scale = a_scale - Engine.LANE_CENTER;

        a_scale = MathUtil.mul(a_scale, Layout.focalLength);
        a_scale = MathUtil.toInt(MathUtil.div(a_scale, a_z));

        return Layout.centerX + a_scale;
    }

    public final int computeScreenY(int a_depth) {
        // Same projection for height: cameraHeight * focalLength / (depth + 263411) + 21, largest
        // at depth 0 and falling towards 21 as depth grows.
        int a_result = MathUtil.mul(Layout.cameraHeight, Layout.focalLength);

        a_result = MathUtil.toInt(MathUtil.div(a_result, a_depth + 263411));
        return a_result + 21;
    }

    public abstract void onRoundComplete();

    public void showSkillMessage(int a_score) {
        int a_skill = this.m_model.evaluateGame(a_score);

        String[] a_result = new String[2];

        // Only skill levels 4, 5 and 6 show a message, using strings 6, 7 and 8; any other level
        // ends the round directly and applies no pending skill.
        switch (a_skill) {
            case 4:
                a_result[0] = StringTable.getString(6);
                break;

            case 5:
                a_result[0] = StringTable.getString(7);
                break;

            case 6:
                a_result[0] = StringTable.getString(8);
                break;

            default:
                /* Process the end of round. */
                onRoundEnd();
                return;
        }

        this.m_model.applyPendingSkill();

        String a_title = a_result[0];

        // Both format arguments are the same title.
        a_result[1] = a_title;

        this.messageBox
                .setText(StringTable.getFormattedString(128, a_result));

        // Centred, pushed down by a quarter of the text height; setState(10) then resets scrolling
        // and shows it.
        this.messageBox.setPosition(Layout.centerX,
                Layout.centerY + (this.messageBox.getTextHeight() >> 2));

        setState(10);
    }
}
