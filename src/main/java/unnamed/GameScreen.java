package unnamed;

public final class GameScreen extends GameScreen3 {

    private AimSprite scoreBar;
    public Scoreboard playerGrid;
    public Scoreboard enemyGrid;
    public GameModel currentModel = null;
    public TurnInfo turnInfo = new TurnInfo();
    public int result;
    public int frameTimer = 0;
    public static int[] resultBuffer = new int[3];
    private int errorCode = 0;

    public GameScreen() {
        if (Config.customGrid && Config.gridSize > 0) {
            this.activeGrid = new Scoreboard(Config.gridSize, 2, (byte) 0);
        } else {
            this.activeGrid = new Scoreboard(10, 2, (byte) 0);
        }
        this.playerGrid = this.activeGrid;
        if (Config.customGrid && Config.gridSize > 0) {
            this.enemyGrid = new Scoreboard(Config.gridSize, 2, (byte) 0);
        } else {
            this.enemyGrid = new Scoreboard(10, 2, (byte) 0);
        }
        this.ballSprite = new BallSprite((byte) 3);
        String[] args = new String[1];
        args[0] = StringTable.getString(37);
        game.hud.setText(StringTable.getFormattedString(34, args));
        this.scoreBar = new AimSprite(24, GameModel.defaultTitle);
    }

    public final void startTurn(GameModel model, int turn) {
        this.currentModel = model;
        this.turnInfo.value = turn;
        String msg = StringTable.getFormattedString(123, new String[]{this.currentModel.getName(), MatchRules.getRule(129)});
        this.messageBox.setText(msg);
        this.messageBox.setText(this.currentModel.title);
        this.scoreBar.setText(model.title);
    }

    public final void startRound() {
        Clock.reset();
        reset();
        this.ballSprite.grid = this.playerGrid;
        this.ballSprite.enemy = this.enemyGrid;
        this.ballSprite.playerName = this.player.getName();
        this.ballSprite.name = this.currentModel.getName();
        this.playerGrid.reset();
        this.enemyGrid.reset();
        Device.play(1, Config.vibrateMs);
        setState(16);
    }

    public final void update() {
        super.update();
        this.scoreBar.refresh();
        this.scoreBar.setOffset(this.scoreBar.width, 0);
        this.scoreBar.setOrigin(0, 0);
    }

    public final void onKeyPressed(int keyCode) {
        super.onKeyPressed(keyCode);
        this.scoreBar.onKey(keyCode);
    }

    public final void resume() {
        super.resume();
        this.enemyGrid = null;
        this.currentModel = null;
        this.turnInfo = null;
    }

    public final int tick(int dt) {
        super.tick(dt);
        if (game.hud.isVisible()) {
            return -1;
        }
        switch (game.phase) {
        case 14:
            Audio.update(dt);
            if (Audio.isDone()) {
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
            showPinMessage(dt);
            break;
        case 8:
            this.scoreBar.tick(dt);
            break;
        case 15:
            this.ballSprite.tick(dt);
            this.scoreBar.tick(dt);
            this.lanePanel.tick(dt);
            break;
        case 16:
        case 17:
            this.messageBox.tick(dt);
            break;
        }
        if (this.stateChanged) {
            return game.phase;
        }
        return -1;
    }

    public final void tickTimer(int dt) {
        if (this.frameTimer >= 400) {
            this.frameTimer = 0;
            computeProgressY(450);
            setState(12);
        } else {
            this.frameTimer += dt;
        }
        updatePins(dt);
    }

    public final void handleStateFive(int dt) {
        switch (game.phase) {
        case 12:
            updatePins(dt);
            Countdown.tick(dt);
            if (Countdown.isExpired()) {
                setState(13);
                return;
            } else {
                waitForBall(dt);
                return;
            }
        case 5:
            super.handleStateFive(dt);
            return;
        }
    }

    public final void releaseBall() {
        int timeLeft = this.roundTime - Clock.elapsed();
        this.result = this.activeGrid.roll(timeLeft);
        setAimDirection(Clock.elapsed(), timeLeft);
        if (game.phase == 13) {
            setState(14);
        } else {
            setState(7);
        }
    }

    public final void paint(Canvas g) {
        switch (game.phase) {
        case 11:
            paintAim(g);
            drawWarnings(g);
            paintChargeAim(g);
            g.drawText(StringTable.getString(27), Layout.centerX, (Layout.height >> 1) + 50, 3);
            break;
        case 14:
            paintAimLine(g);
            break;
        case 12:
            paintBackPins(g);
            break;
        case 13:
            paintScoreText(g);
            break;
        case 16:
            paintAim(g);
            paintFrontPins(g);
            this.messageBox.paint(g);
            break;
        case 15:
            paintRollView(g);
            paintHud(g);
            break;
        case 17:
            paintAim(g);
            paintFrontPins(g);
            this.messageBox.paint(g);
            paintChargeAim(g);
            break;
        }
        super.paint(g);
    }

    public final void setAimDirection(int x, int y) {
        if (this.activeGrid == this.playerGrid) {
            super.setAimDirection(x, y);
            selectFrame(10 - x, 10 - y);
        } else {
            selectFrame(x, y);
            super.setAimDirection(10 - x, 10 - y);
        }
    }

    public final void selectFrame(int x, int y) {
        if (y > 0) {
            if (x < 3) {
                this.scoreBar.mode = 1;
            } else if (x < 7) {
                this.scoreBar.mode = 0;
            } else {
                this.scoreBar.mode = 2;
            }
        } else {
            this.scoreBar.mode = 2;
        }
    }

    public final void paintAimLine(Canvas g) {
        paintAim(g);
        paintBallBase(g);
        g.translate(this.offsetX, 0);
        Audio.paint(g);
        g.translate(-this.offsetX, 0);
        paintChargeAim(g);
        this.ballSprite.paint(g);
        g.setClip(0, 0, Layout.width, Layout.height);
        int textY = Layout.height - this.ballSprite.bottomInset;
        GameUtil.drawTextRun(g, StringTable.getString(10), 1, Layout.width - 10, Layout.centerX, textY - (this.rowHeight << 1), 17);
    }

    public final void paintRollView(Canvas g) {
        paintAim(g);
        paintBallBase(g);
        g.translate(this.offsetX, 0);
        Audio.paint(g);
        g.translate(-this.offsetX, 0);
        this.lanePanel.paint(g);
        paintChargeAim(g);
        this.ballSprite.paint(g);
        g.setClip(0, 0, Layout.width, Layout.height);
        this.ballSprite.paintGrids(g);
        this.ballSprite.paintNames(g);
        int barY = Layout.height - this.ballSprite.bottomInset - this.scoreBar.height;
        g.translate(0, barY);
        this.scoreBar.paint(g);
        g.translate(0, -barY);
        g.setClip(0, 0, Layout.width, Layout.height);
        int textY = Layout.height - this.ballSprite.bottomInset - this.rowHeight;
        int offsetY = 0;
        if (Config.textOffsetY != 0) {
            offsetY = Config.textOffsetY;
        }
        GameUtil.drawTextRun(g, StringTable.getString(10), 1, Layout.width - 10, this.scoreBar.width + 5, textY - this.rowHeight * 2 + offsetY, 20);
    }

    public final void computeRollParams() {
        if (game.phase == 11) {
            this.turnInfo.compute(this.result, resultBuffer);
            this.rollX = resultBuffer[0];
            this.rollY = resultBuffer[1];
            this.rollSpeed = resultBuffer[2];
            return;
        }
        super.computeRollParams();
    }

    public final void setState(int state) {
        switch (state) {
        case 0:
            this.currentModel.finish();
            // falls through
        case 1:
            this.messageBox.show(450);
            this.activeGrid = this.playerGrid;
            break;
        case 16:
            this.ballSprite.hide(0);
            this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.getHeight() >> 1));
            this.messageBox.hide(450);
            break;
        case 15:
            this.scoreBar.hide(450);
            this.lanePanel.setTitle(this.player.title);
            if (this.ballSprite != null) {
                this.ballSprite.hide(450);
            }
            if (this.lanePanel != null) {
                this.lanePanel.hide(450);
            }
            break;
        case 10:
            String playerMsg;
            String[] args;
            if (this.errorCode != 0) {
                args = new String[2];
                switch (this.errorCode) {
                case 1:
                    args[0] = this.currentModel.getName();
                    args[1] = args[0];
                    playerMsg = StringTable.getFormattedString(125, args);
                    this.messageBox.setText(playerMsg);
                    break;
                case 2:
                    playerMsg = replaceNewlines(ActionHandler.getName(GameScreen2.getStage()));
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
                this.messageBox.setText(GameModel.unlockTitle);
                this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.getHeight() >> 1));
                break;
            }
            onRoundEnd();
            break;
        case 14:
            Audio.stop();
            if (this.ballSprite != null) {
                this.ballSprite.show(450);
            }
            if (this.lanePanel != null) {
                this.lanePanel.setTitle(this.currentModel.title);
                this.lanePanel.show(450);
            }
            this.scoreBar.show(450);
            break;
        case 7:
            this.scoreBar.show(450);
            break;
        case 8:
            this.scoreBar.hide(450);
            break;
        case 11:
            this.lanePanel.setTitle(this.currentModel.title);
            this.activeGrid = this.enemyGrid;
            ScorePanel.setFrameCount(this.activeGrid.frameCount);
            ScorePanel.setCurrentFrame(this.activeGrid.currentFrame());
            this.frameTimer = 0;
            setOpponentName(this.currentModel.getName());
            setFrame(0);
            this.currentModel.end();
            break;
        case 12:
            this.currentModel.start();
            resetSequence();
            Audio.play(this.bottomInset);
            Countdown.reset(0);
            break;
        }
        super.setState(state);
    }

    private String replaceNewlines(String str) {
        return str.replace('\n', '\u0000');
    }

    public final boolean handleKeyAction(int keyCode) {
        boolean handled = false;
        if (game.hud.isVisible()) {
            super.handleKeyAction(keyCode);
            return true;
        }

        if (keyCode == 512) {
            if (game.phase == 16) {
                setState(0);
            } else if (game.phase == 8) {
                this.lanePanel.show(450);
                this.ballSprite.show(450);
                if (this.playerGrid.isDone()) {
                    this.playerGrid.finish();
                    Clock.reset();
                    setState(11);
                } else {
                    if (this.playerGrid.isEmpty && Clock.elapsed() <= 0) {
                        Clock.reset();
                    } else {
                        Clock.start();
                    }
                    setState(1);
                }
                reset();
                handled = true;
            } else if (game.phase == 15) {
                this.lanePanel.show(450);
                this.ballSprite.show(450);
                if (this.enemyGrid.isDone()) {
                    Clock.reset();
                    reset();
                    if (this.enemyGrid.finish()) {
                        onRoundComplete();
                        return true;
                    }
                    setState(1);
                } else {
                    if (this.activeGrid.isEmpty && Clock.elapsed() <= 0) {
                        Clock.reset();
                    } else {
                        Clock.start();
                    }
                    setState(11);
                }
                reset();
                handled = true;
            } else if (game.phase == 14) {
                Audio.skip();
                setState(15);
                handled = true;
            } else if (game.phase == 17) {
                setState(10);
                handled = true;
            }
        } else if (keyCode == 64 && (game.phase == 14 || game.phase == 15)) {
            Audio.play(2);
            setState(14);
            handled = true;
        }
        if (!handled) {
            handled |= super.handleKeyAction(keyCode);
        }
        return handled;
    }

    public final void onRoundComplete() {
        int playerScore = this.playerGrid.count();
        int enemyScore = this.enemyGrid.count();
        String resultText;
        if (playerScore > enemyScore) {
            resultText = MatchRules.getRule(158);
        } else {
            resultText = MatchRules.getRule(187);
        }

        recordScore(playerScore);

        this.messageBox.setText(resultText);
        this.messageBox.setText(this.currentModel.title);
        this.messageBox.setPosition(Layout.centerX, Layout.centerY + (this.messageBox.getHeight() >> 2));
        setState(17);
    }

    public final void recordScore(int playerScore) {
        int enemyScore = this.enemyGrid.count();
        if (playerScore > enemyScore) {
            int stage = GameScreen2.getStage();
            this.errorCode = this.player.checkUnlock(stage, this.currentModel);
            if (this.errorCode != 0) {
                GameModel.markUnlocked();
            }
            this.player.totalScore += playerScore;
            this.player.gamesWon++;
            this.player.highScore = (short) Math.max(this.player.highScore, playerScore);
            this.player.highTotal = (short) Math.max(this.player.highTotal, this.player.totalScore);
            if (playerScore > enemyScore) {
                this.player.onVictory();
            }
            this.player.save();
        }
    }

    public final void onRoundEnd() {
        int playerScore = this.playerGrid.count();
        int enemyScore = this.enemyGrid.count();
        int playerSkill = this.player.skill;
        int enemySkill = this.currentModel.skill;
        if (enemySkill < playerSkill / 4) {
            int newSkill = playerSkill + GameUtil.randomInt(playerSkill / 5) - (playerSkill / 10);
            if (newSkill > this.currentModel.skill) {
                this.currentModel.skill = newSkill;
            }
        }

        ResultDialog dialog;
        if (playerScore > enemyScore) {
            dialog = new ResultDialog((byte)3, this.player, this.currentModel);
        } else {
            dialog = new ResultDialog((byte)3, this.currentModel, this.player);
        }

        String label = StringTable.getString(28);
        if (playerScore > enemyScore) {
            dialog.setText(Integer.toString(enemyScore), Integer.toString(playerScore), label);
        } else {
            dialog.setText(Integer.toString(playerScore), Integer.toString(enemyScore), label);
        }

        dialog.owner = this.player;
        GameScreen2.pushOverlay(dialog);
    }

    public final boolean handleSpecialKey(int keyCode) {
        // debug shortcuts for ending a match early
        if (GameUtil.isCheatUnlocked()) {
            GameUtil.deactivateCheat();

            if (keyCode == 4096) {
                this.playerGrid.reset();
                this.enemyGrid.reset();
                for (int i = 0; i < 9; i++) {
                    this.playerGrid.roll(10);
                    this.enemyGrid.roll(0);
                    this.enemyGrid.roll(0);
                    this.playerGrid.finish();
                    this.enemyGrid.finish();
                }
                return true;
            } else if (keyCode == 16384) {
                this.playerGrid.flag = 2;
                this.enemyGrid.flag = 1;
                onRoundComplete();
                return true;
            } else if (keyCode == 8192) {
                this.playerGrid.flag = 1;
                this.enemyGrid.flag = 2;
                onRoundComplete();
                return true;
            } else if (keyCode == 512) {
                this.playerGrid.flag = 1;
                this.enemyGrid.flag = 2;
                this.player.highTotal = 5100;
                this.player.totalScore = 5100;
                this.player.rank = 18;
                onRoundComplete();
                return true;
            }
            GameUtil.activateCheat();
        }
        return super.handleSpecialKey(keyCode);
    }
}
