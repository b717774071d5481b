package unnamed;

/**
 * GameScreen3 - bowling game screen.
 */
public class GameScreen3 extends GameScreen4 {

    /**
     * Constructor.
     */
    public GameScreen3() {
        super();
        setFrameSet(0);
        if (Config.trialMode && Config.trialLimit > 0) {
            menu = new Scoreboard(Config.trialLimit, 2, (byte) 0);
        } else {
            menu = new Scoreboard(5, 2, (byte) 0);
        }
        ballSprite = new BallSprite((byte) 0);
        RoundState.setRunning(false);
        RoundState.start();
    }

    /**
     * startRound
     */
    public void startRound() {
        if (Config.trialMode) {
            GameScreen2.advanceProgress();
        }
        ballSprite.scoreboard = menu;
        ballSprite.ballState = game.getState();
        super.startRound();
    }

    /**
     * setState
     * Handles state changes.
     */
    public void setState(int state) {
        super.setState(state);
        switch (state) {
            case 0: {
                game.complete();
            }
            // falls through
            case 1:
                // Update score frame
                pinPanel.setValue(menu.getScore());
                pinPanel.setTotal(menu.total);
                prepareRound(450);
                break;
            default:
                // Nothing
                break;
        }
    }

    /**
     * tick
     * Scores the pins knocked down by a roll.
     */
    public void tick() {
        int currentValue = pinCount;
        int removed = currentValue - RoundState.getRemaining();
        menu.addScore(removed);
        setAimDirection(RoundState.getRemaining(), removed);
        setState(7);
    }

    /**
     * handleKeyAction
     * Advances the game after a roll.
     */
    public boolean handleKeyAction(int keyCode) {
        boolean result = super.handleKeyAction(keyCode);
        if (keyCode == 512 && GameScreen4.phase == 8 && !stateChanged) {
            aimSprite.setDelay(450);
            ballSprite.setDelay(450);
            if (menu.isOver()) {
                if (menu.advanceFrame()) {
                    onRoundComplete();
                }
                RoundState.start();
            } else if (menu.secondRoll && RoundState.getRemaining() <= 0) {
                RoundState.start();
            }
            RoundState.finish();
            updatePinStates();
            setState(1);
            return true;
        }
        return result;
    }

    /**
     * onRoundComplete
     */
    public void onRoundComplete() {
        onRoundEnd();
    }

    /**
     * onRoundEnd
     * Shows the trial dialog or the result dialog.
     */
    public void onRoundEnd() {
        if (Config.trialMode) {
            GameScreen2.busy = true;
            Config.trialActive = true;
            // New trial screen
            Dialog dialog = LanguageScreen.buildSelectDialog(null, 30);
            GameScreen2.pushOverlay(dialog);
            return;
        }
        // Output some data on the scoreboard
        ResultDialog result = new ResultDialog((byte) 0, game, null);
        int number = menu.getRounds();
        result.setValues(Integer.toString(number), GameUtil.formatTime(game.points), Integer.toString(number));
        GameScreen2.pushOverlay(result);
    }

    /**
     * paint
     * Draw order for this context.
     */
    public void paint(Canvas g) {
        super.paint(g);
        // Draw additional elements
        if (GameScreen4.phase == 8) {
            drawWarnings(g);
        }
    }

    /**
     * drawWarnings
     * Render strike/spare stuff.
     */
    public final void drawWarnings(Canvas g) {
        int textX = (Layout.titleOffsetX);
        int textY = Layout.listX;
        if (!GameScreen4.hud.isHidden()) {
            if (menu.isStrike()) {
                g.drawText(StringTable.getString(11), textX, textY, 3);
                return;
            }
            if (menu.isSpare()) {
                g.drawText(StringTable.getString(12), textX, textY, 3);
            }
        }
    }

    /**
     * handleSpecialKey
     * Implement cheat key.
     */
    public boolean handleSpecialKey(int keyCode) {
        // Cheat: score 10 in each of the first four frames
        if (GameUtil.isCheatActivated() && keyCode == 4096) {
            menu.reset();
            for (int k = 0; k < 4; k++) {
                menu.addScore(10);
                menu.advanceFrame();
            }
            return true;
        }
        return super.handleSpecialKey(keyCode);
    }
}
