package unnamed;

public final class GameScreen extends GameScreen3 {

    private AimSprite opponentPanel;
    public Scoreboard playerGrid;
    public Scoreboard enemyGrid;
    public GameModel opponent = null;
    public TurnInfo turnInfo = new TurnInfo();
    public int standingPins;
    public int frameTimer = 0;
    public static int[] resultBuffer = new int[3];
    private int unlockCode = 0;

    public GameScreen() {
        if (Config.customGrid && Config.gridSize > 0) {
            this.scoreboard = new Scoreboard(Config.gridSize, 2, Scoreboard.MODE_PINS);
        } else {
            this.scoreboard = new Scoreboard(10, 2, Scoreboard.MODE_PINS);
        }
        this.playerGrid = this.scoreboard;
        if (Config.customGrid && Config.gridSize > 0) {
            this.enemyGrid = new Scoreboard(Config.gridSize, 2, Scoreboard.MODE_PINS);
        } else {
            this.enemyGrid = new Scoreboard(10, 2, Scoreboard.MODE_PINS);
        }
        this.display = new ScaleRuler((byte) 3);
        String[] args = new String[1];
        args[0] = StringTable.getString(37);
        pauseMenu.setText(StringTable.getFormattedString(34, args));
        this.opponentPanel = new AimSprite(24, GameModel.aimStyle);
    }

    public final void setOpponent(GameModel opponent, int skill) {
        this.opponent = opponent;
        this.turnInfo.skill = skill;
        String msg = StringTable.getFormattedString(123, new String[]{this.opponent.getName(), MatchRules.getLaneText(129)});
        this.messageBox.setText(msg);
        this.opponentPanel.setText(opponent.title);
    }

    public final void startRound() {
        RoundState.start();
        restart();
        this.display.leftSeries = this.playerGrid;
        this.display.rightSeries = this.enemyGrid;
        this.display.startLabel = this.m_model.getName();
        this.display.unitLabel = this.opponent.getName();
        this.playerGrid.reset();
        this.enemyGrid.reset();
        Device.vibrate(1, Config.vibrateMs);
        setState(16);
    }

    public final void relayout() {
        super.relayout();
        this.opponentPanel.loadSlot();
        this.opponentPanel.refresh();
        this.opponentPanel.setPosition(this.opponentPanel.width, 0);
        this.opponentPanel.setExitPosition(0, 0);
    }

    public final void requestResources(int step) {
        super.requestResources(step);
        this.opponentPanel.requestResources(step);
    }

    public final void releaseResources() {
        super.releaseResources();
        this.enemyGrid = null;
        this.opponent = null;
        this.turnInfo = null;
    }

    public final int tick(int dt) {
        super.tick(dt);
        if (pauseMenu.isVisible()) {
            return -1;
        }
        switch (m_phase) {
        case 14:
            Audio.update(dt);
            if (Audio.isFinished()) {
                setState(15);
            }
            break;
        case 12:
            handleStateFive(dt);
            break;
        case 11:
            tickTimer(dt);
            break;
        case 13:
            advanceRoll(dt);
            break;
        case 8:
            this.opponentPanel.tick(dt);
            break;
        case 15:
            this.display.tick(dt);
            this.opponentPanel.tick(dt);
            this.label.tick(dt);
            break;
        case 16:
        case 17:
            this.messageBox.tick(dt);
            break;
        }
        if (this.stateChanged) {
            return m_phase;
        }
        return -1;
    }

    public final void tickTimer(int dt) {
        if (this.frameTimer >= 400) {
            this.frameTimer = 0;
            computeScreenY(450);
            setState(12);
        } else {
            this.frameTimer += dt;
        }
        updatePanels(dt);
    }

    public final void handleStateFive(int dt) {
        switch (m_phase) {
        case 12:
            updatePanels(dt);
            Clock.update(dt);
            if (Clock.isDone()) {
                setState(13);
                return;
            } else {
                recordRollStep(dt);
                return;
            }
        case 5:
            super.handleStateFive(dt);
            return;
        }
    }

    public final void onRollEnd() {
        int knocked = this.pinCount - RoundState.getRemaining();
        this.standingPins = this.scoreboard.addScore(knocked);
        setResultLight(RoundState.getRemaining(), knocked);
        if (m_phase == 13) {
            setState(14);
        } else {
            setState(7);
        }
    }

    public final void paint(Canvas g) {
        switch (m_phase) {
        case 11:
            paintDeckView(g);
            drawStrikeOrSpare(g);
            paintPositionAiming(g);
            g.drawText(StringTable.getString(27), Layout.centerX, (Layout.height >> 1) + 50, 3);
            break;
        case 14:
            paintReplay(g);
            break;
        case 12:
            paintNearLane(g);
            break;
        case 13:
            paintRollingBall(g);
            break;
        case 16:
            paintDeckView(g);
            paintMidLane(g);
            this.messageBox.paint(g);
            break;
        case 15:
            paintRollView(g);
            paintSheet(g);
            break;
        case 17:
            paintDeckView(g);
            paintMidLane(g);
            paintPositionAiming(g);
            this.messageBox.paint(g);
            break;
        }
        super.paint(g);
    }

    public final void setResultLight(int standing, int knocked) {
        if (this.scoreboard == this.playerGrid) {
            super.setResultLight(standing, knocked);
            setOpponentResultLight(10 - standing, 10 - knocked);
        } else {
            setOpponentResultLight(standing, knocked);
            super.setResultLight(10 - standing, 10 - knocked);
        }
    }

    public final void setOpponentResultLight(int standing, int knocked) {
        if (knocked > 0) {
            if (standing < 3) {
                this.opponentPanel.resultLight = 1;
            } else if (standing < 7) {
                this.opponentPanel.resultLight = 0;
            } else {
                this.opponentPanel.resultLight = 2;
            }
        } else {
            this.opponentPanel.resultLight = 2;
        }
    }

    public final void paintReplay(Canvas g) {
        paintDeckView(g);
        paintDeckBackdrop(g);
        g.translate(this.sideWidth, 0);
        Audio.paint(g);
        g.translate(-this.sideWidth, 0);
        untranslateLane(g);
        paintPositionAiming(g);
        this.display.paint(g);
        g.setClip(0, 0, Layout.width, Layout.height);
        int textY = Layout.height - this.display.height;
        GameUtil.drawTextRun(g, StringTable.getString(10), 1, Layout.width - 10, Layout.centerX, textY - (this.textHeight << 1), 17);
    }

    public final void paintRollView(Canvas g) {
        paintDeckView(g);
        paintDeckBackdrop(g);
        g.translate(this.sideWidth, 0);
        Audio.paint(g);
        g.translate(-this.sideWidth, 0);
        untranslateLane(g);
        this.label.paint(g);
        paintPositionAiming(g);
        this.display.paint(g);
        g.setClip(0, 0, Layout.width, Layout.height);
        this.display.paintScrolled(g);
        this.display.paintStartLabel(g);
        this.display.paintUnitLabel(g);
        int barY = Layout.height - this.display.height - this.opponentPanel.height;
        g.translate(0, barY);
        this.opponentPanel.paint(g);
        g.translate(0, -barY);
        g.setClip(0, 0, Layout.width, Layout.height);
        int textY = Layout.height - this.display.height - this.textHeight;
        int offsetY = 0;
        if (Config.textOffsetY != 0) {
            offsetY = Config.textOffsetY;
        }
        GameUtil.drawTextRun(g, StringTable.getString(10), 1, Layout.width - 10, this.opponentPanel.width + 5, textY - this.textHeight * 2 + offsetY, 20);
    }

    public final void computeRollParams() {
        if (m_phase == 11) {
            this.turnInfo.compute(this.standingPins, resultBuffer);
            this.hook = resultBuffer[0];
            this.releaseX = resultBuffer[1];
            this.speedFactor = resultBuffer[2];
            return;
        }
        super.computeRollParams();
    }

    public final void setState(int state) {
        switch (state) {
        case 0:
            this.opponent.endTurn();
            // falls through
        case 1:
            this.messageBox.hide(SLIDE_TIME);
            this.scoreboard = this.playerGrid;
            break;
        case 16:
            this.display.show(0);
            this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.height >> 1));
            this.messageBox.show(SLIDE_TIME);
            break;
        case 15:
            this.opponentPanel.show(SLIDE_TIME);
            showLabel(this.m_model.title);
            if (this.display != null) {
                this.display.show(SLIDE_TIME);
            }
            if (this.label != null) {
                this.label.show(SLIDE_TIME);
            }
            break;
        case 10:
            String playerMsg;
            String[] args;
            if (this.unlockCode != 0) {
                args = new String[2];
                switch (this.unlockCode) {
                case 1:
                    args[0] = this.opponent.getName();
                    args[1] = args[0];
                    playerMsg = StringTable.getFormattedString(125, args);
                    this.messageBox.setText(playerMsg);
                    break;
                case 2:
                    playerMsg = replaceNewlines(ActionHandler.getStageName(GameScreen2.getStage()));
                    args[0] = playerMsg;
                    args[1] = playerMsg;
                    playerMsg = StringTable.getFormattedString(126, args);
                    this.messageBox.setText(playerMsg);
                    break;
                case 3:
                    playerMsg = StringTable.getString(127);
                    this.messageBox.setText(playerMsg);
                    break;
                }
                this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.height >> 1));
                break;
            }
            onRoundEnd();
            break;
        case 14:
            Audio.reset();
            if (this.display != null) {
                this.display.hide(SLIDE_TIME);
            }
            if (this.label != null) {
                showLabel(this.opponent.title);
                this.label.hide(SLIDE_TIME);
            }
            this.opponentPanel.hide(SLIDE_TIME);
            break;
        case 7:
            this.opponentPanel.show(SLIDE_TIME);
            break;
        case 8:
            this.opponentPanel.hide(SLIDE_TIME);
            break;
        case 11:
            showLabel(this.opponent.title);
            this.scoreboard = this.enemyGrid;
            this.pinCounter.setSelected(this.scoreboard.getTotal());
            this.pinCounter.setCount(this.scoreboard.currentFrame());
            this.frameTimer = 0;
            this.display.unitLabel = this.opponent.getName();
            Clock.setFrame(0);
            this.opponent.beginTurn();
            break;
        case 12:
            this.opponent.startRoll();
            beginRollPhase();
            Audio.setBuffer(this.replayBuffer);
            Clock.start(0);
            break;
        }
        super.setState(state);
    }

    private String replaceNewlines(String str) {
        return str.replace('\n', '\u0000');
    }

    public final boolean handleKeyAction(int keyCode) {
        boolean handled = false;
        if (pauseMenu.isVisible()) {
            super.handleKeyAction(keyCode);
            return true;
        }

        if (keyCode == 512) {
            if (m_phase == 16) {
                setState(0);
            } else if (m_phase == 8) {
                this.label.hide(SLIDE_TIME);
                this.display.hide(SLIDE_TIME);
                if (this.playerGrid.isFrameDone()) {
                    this.playerGrid.advanceFrame();
                    RoundState.start();
                    setState(11);
                } else {
                    if (this.playerGrid.secondRoll && RoundState.getRemaining() <= 0) {
                        RoundState.start();
                    } else {
                        RoundState.finish();
                    }
                    setState(1);
                }
                restart();
                updatePinStates();
                handled = true;
            } else if (m_phase == 15) {
                this.label.hide(SLIDE_TIME);
                this.display.hide(SLIDE_TIME);
                if (this.enemyGrid.isFrameDone()) {
                    RoundState.start();
                    restart();
                    if (this.enemyGrid.advanceFrame()) {
                        onRoundComplete();
                        return true;
                    }
                    setState(1);
                } else {
                    if (this.scoreboard.secondRoll && RoundState.getRemaining() <= 0) {
                        RoundState.start();
                    } else {
                        RoundState.finish();
                    }
                    setState(11);
                }
                restart();
                updatePinStates();
                handled = true;
            } else if (m_phase == 14) {
                Audio.skipToEnd();
                setState(15);
                handled = true;
            } else if (m_phase == 17) {
                setState(10);
                handled = true;
            }
        } else if (keyCode == 64 && (m_phase == 14 || m_phase == 15)) {
            Audio.setMode(2);
            setState(14);
            handled = true;
        }
        if (!handled) {
            handled |= super.handleKeyAction(keyCode);
        }
        return handled;
    }

    public final void onRoundComplete() {
        int playerScore = this.playerGrid.getTotal();
        int enemyScore = this.enemyGrid.getTotal();
        String resultText;
        if (playerScore > enemyScore) {
            resultText = MatchRules.getLaneText(158);
        } else {
            resultText = MatchRules.getLaneText(187);
        }

        recordScore(playerScore);

        this.messageBox.setText(resultText);
        this.messageBox.show(SLIDE_TIME);
        this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.height >> 2));
        setState(17);
    }

    public final void recordScore(int playerScore) {
        int enemyScore = this.enemyGrid.getTotal();
        if (playerScore > enemyScore) {
            int stage = GameScreen2.getStage();
            this.unlockCode = this.m_model.checkUnlock(stage, this.opponent);
            if (this.unlockCode != 0) {
                GameModel.markUnlocked();
            }
            this.m_model.totalScore += playerScore;
            this.m_model.gamesWon++;
            this.m_model.highScore = (short) Math.max(this.m_model.highScore, playerScore);
            this.m_model.highTotal = (short) Math.max(this.m_model.highTotal, this.m_model.totalScore);
            if (playerScore > enemyScore) {
                this.m_model.onVictory();
            }
            this.m_model.save();
        }
    }

    public final void onRoundEnd() {
        int playerScore = this.playerGrid.getTotal();
        int enemyScore = this.enemyGrid.getTotal();
        int playerSkill = this.m_model.skill;
        int enemySkill = this.opponent.skill;
        if (enemySkill < playerSkill / 4) {
            int newSkill = playerSkill + GameUtil.randomInt(playerSkill / 5) - (playerSkill / 10);
            if (newSkill > this.opponent.skill) {
                this.opponent.skill = newSkill;
            }
        }

        ResultDialog dialog;
        if (playerScore > enemyScore) {
            dialog = new ResultDialog((byte)3, this.m_model, this.opponent);
        } else {
            dialog = new ResultDialog((byte)3, this.opponent, this.m_model);
        }

        String label = StringTable.getString(28);
        if (playerScore > enemyScore) {
            dialog.setScores(Integer.toString(enemyScore), Integer.toString(playerScore), label);
        } else {
            dialog.setScores(Integer.toString(playerScore), Integer.toString(enemyScore), label);
        }

        dialog.owner = this.m_model;
        GameScreen2.pushOverlay(dialog);
    }

    public final boolean handleCheatKey(int keyCode) {
        // debug shortcuts for ending a match early
        if (GameUtil.isCheatUnlocked()) {
            GameUtil.deactivateCheat();

            if (keyCode == 4096) {
                this.playerGrid.reset();
                this.enemyGrid.reset();
                for (int i = 0; i < 9; i++) {
                    this.playerGrid.addScore(10);
                    this.enemyGrid.addScore(0);
                    this.enemyGrid.addScore(0);
                    this.playerGrid.advanceFrame();
                    this.enemyGrid.advanceFrame();
                }
                return true;
            } else if (keyCode == 16384) {
                this.playerGrid.outcome = 2;
                this.enemyGrid.outcome = 1;
                onRoundComplete();
                return true;
            } else if (keyCode == 8192) {
                this.playerGrid.outcome = 1;
                this.enemyGrid.outcome = 2;
                onRoundComplete();
                return true;
            } else if (keyCode == 512) {
                this.playerGrid.outcome = 1;
                this.enemyGrid.outcome = 2;
                this.m_model.highTotal = 5100;
                this.m_model.totalScore = 5100;
                this.m_model.rank = 18;
                onRoundComplete();
                return true;
            }
            GameUtil.activateCheat();
        }
        return super.handleCheatKey(keyCode);
    }
}
