/*
 * Runs a bowling round on top of the inherited screen. The constructor sizes a scoreboard from the
 * trial settings and resets the shared RoundState. Each finished roll is scored from the drop in
 * remaining pins, and a confirm key in phase 8 moves on to the next roll or frame. When the
 * scoreboard reports the final frame done, the round ends with a trial selection dialog or a
 * result dialog showing the total. Phase 8 also paints a strike or spare caption over the parent's
 * drawing.
 */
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
            // In trial mode a positive trialLimit replaces the default 5 as the first Scoreboard
            // argument; a limit of 0 or less falls back to 5.
            scoreboard = new Scoreboard(Config.trialLimit, 2, (byte) 0);
        } else {
            scoreboard = new Scoreboard(5, 2, (byte) 0);
        }
        display = new ScaleRuler((byte) 0);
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
        // Linked before super.startRound() so the round begins with the display already
        // referencing this screen's scoreboard.
        display.leftSeries = scoreboard;
        super.startRound();
    }

    /**
     * setState
     * Handles state changes.
     */
    public void setState(int state) {
        super.setState(state);
        // Runs after the parent's own state handling; case 0 marks the model complete and then
        // falls through, so states 0 and 1 both refresh the pin counter from the scoreboard and
        // slide the panels in.
        switch (state) {
            case 0: {
                m_model.complete();
            }
            // falls through
            case 1:
                // Update score frame
                pinCounter.setSelected(scoreboard.getTotal());
                pinCounter.setCount(scoreboard.currentFrame());
                showPanels(SLIDE_TIME);
                break;
            default:
                // Nothing
                break;
        }
    }

    /**
     * onRollEnd
     * Scores the pins knocked down by a roll.
     */
    public void onRollEnd() {
        int currentValue = pinCount;
        // Pins knocked down are the count before the roll minus what RoundState still reports; 10
        // before and 3 remaining adds 7.
        int removed = currentValue - RoundState.getRemaining();
        scoreboard.addScore(removed);
        setResultLight(RoundState.getRemaining(), removed);
        setState(7);
    }

    /**
     * handleKeyAction
     * Advances the game after a roll.
     */
    public boolean handleKeyAction(int keyCode) {
        boolean result = super.handleKeyAction(keyCode);
        // Only key 512 in phase 8 is handled here, and only when the parent did not already change
        // state; otherwise the parent's result is returned untouched.
        if (keyCode == 512 && m_phase == 8 && !stateChanged) {
            ballPanel.hide(SLIDE_TIME);
            display.hide(SLIDE_TIME);
            // A finished frame advances, and a true result from advanceFrame ends the round;
            // RoundState restarts either way. Inside a frame, it restarts only when a second roll
            // leaves no pins.
            if (scoreboard.isFrameDone()) {
                if (scoreboard.advanceFrame()) {
                    onRoundComplete();
                }
                RoundState.start();
            } else if (scoreboard.secondRoll && RoundState.getRemaining() <= 0) {
                RoundState.start();
            }
            // Runs on every path, and setState(1) refreshes the pin counter and panels for the
            // next roll.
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
            // Trial mode sets the busy and active flags and pushes a selection dialog instead of
            // the result dialog.
            GameScreen2.busy = true;
            Config.trialActive = true;
            // New trial screen
            Dialog dialog = LanguageScreen.buildSelectDialog(null, 30);
            GameScreen2.pushOverlay(dialog);
            return;
        }
        // Output some data on the scoreboard
        ResultDialog dialog = new ResultDialog((byte) 0, m_model, null);
        int total = scoreboard.getTotal();
        // The total is passed as both the first and third score strings, with the formatted aim
        // time between them.
        dialog.setScores(Integer.toString(total), GameUtil.formatTime(m_model.aimTime), Integer.toString(total));
        GameScreen2.pushOverlay(dialog);
    }

    /**
     * paint
     * Draw order for this context.
     */
    public void paint(Canvas g) {
        super.paint(g);
        // Draw additional elements
        if (m_phase == 8) {
            drawStrikeOrSpare(g);
        }
    }

    /**
     * drawStrikeOrSpare
     * Render strike/spare stuff.
     */
    public final void drawStrikeOrSpare(Canvas g) {
        int textX = (Layout.titleOffsetX);
        int textY = Layout.listY;
        if (!pauseMenu.isVisible()) {
            // Strike is tested first and returns, so a strike never also shows the spare text;
            // nothing is drawn while the pause menu is visible.
            if (scoreboard.isStrike()) {
                g.drawText(StringTable.getString(11), textX, textY, 3);
                return;
            }
            if (scoreboard.isSpare()) {
                g.drawText(StringTable.getString(12), textX, textY, 3);
            }
        }
    }

    /**
     * handleCheatKey
     * Implement cheat key.
     */
    public boolean handleCheatKey(int keyCode) {
        // Cheat: score 10 in each of the first four frames
        if (GameUtil.isCheatActivated() && keyCode == 4096) {
            // Resets, then scores 10 and advances four times; advanceFrame's result is ignored, so
            // onRoundComplete is not reached from here.
            scoreboard.reset();
            for (int k = 0; k < 4; k++) {
                scoreboard.addScore(10);
                scoreboard.advanceFrame();
            }
            return true;
        }
        return super.handleCheatKey(keyCode);
    }
}
