package unnamed;

/**
 * Game type 3, practice: every roll is on a full rack and scores the pins it knocks
 * down on a one-column sheet of ten rolls; the game's end gives the skill message of
 * GameModel.evaluateGame, then the result dialog.
 */
public final class TextRenderer extends GameScreen4 {

    public TextRenderer() {
        setFrameSet(0);
        scoreboard = new Scoreboard(10, 1, Scoreboard.MODE_POINTS);
        display = new ScaleRuler((byte) 1);
    }

    public void startRound() {
        display.leftSeries = scoreboard;
        RoundState.start();
        super.startRound();
    }

    /* Before each roll: the counter shows the roll and the total, and the panels come in. */
    public void setState(int state) {
        super.setState(state);
        if (state == 0 || state == 1) {
            pinCounter.setSelected(scoreboard.getTotal());
            pinCounter.setCount(scoreboard.currentFrame());
            showPanels(SLIDE_TIME);
        }
    }

    /* The roll has ended: its pins count, then the replay. */
    public void onRollEnd() {
        int knocked = pinCount - RoundState.getRemaining();
        scoreboard.addScore(knocked);
        setResultLight(RoundState.getRemaining(), knocked);
        setState(7);
    }

    public boolean handleKeyAction(int keyCode) {
        boolean result = super.handleKeyAction(keyCode);
        if (keyCode == 512 && m_phase == 8 && !stateChanged) {
            ballPanel.hide(SLIDE_TIME);
            if (scoreboard.isGameOver()) {
                onRoundComplete();
                return true;
            }
            RoundState.start();
            updatePinStates();
            setState(1);
            return true;
        }
        return result;
    }

    public void onRoundComplete() {
        showSkillMessage(scoreboard.getTotal());
    }

    public void onRoundEnd() {
        ResultDialog result = new ResultDialog((byte) 0, m_model, null);
        result.setScores(Integer.toString(scoreboard.getTotal()), GameUtil.formatTime(m_model.aimTime), null);
        GameScreen2.pushOverlay(result);
    }
}
