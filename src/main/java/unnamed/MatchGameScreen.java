/*
 * Plays a bowling round in which each throw must knock down the next pin of a fixed order, one row
 * of PERMUTATIONS chosen by the model's pattern. hitCount is both the number of pins hit in that
 * order and the index of the next expected pin. State 0 starts the round and maskRemaining leaves
 * standing only the pins not yet hit. onRollEnd scores the throw, and key 512 in phase 8 advances
 * hitCount and moves to the next throw or frame. bonus collects the extra points that the result
 * dialog shows apart from the base score.
 */
package unnamed;

/**
 * Game mode in which the pins have to be knocked down in the order
 * of one of the permutations.
 */
public final class MatchGameScreen extends GameScreen4
{

    /**
     * Each row lists pins 1 to 10 in the required order; the code subtracts 1 to get zero-based
     * pin indices. In row 1 the first target is pin 1 (index 0), then pin 3 (index 2).
     */
    public static final int[][] PERMUTATIONS = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {1, 3, 6, 2, 4, 5, 10, 9, 8, 7},
        {1, 3, 2, 5, 4, 7, 8, 6, 9, 10},
        {2, 4, 1, 3, 6, 5, 9, 8, 7, 10},
        {3, 6, 5, 1, 4, 2, 7, 9, 8, 10}
    };
    private int permIndex = 0;
    private int hitCount = 0;
    /**
     * Sum of the extra points earned on hits; onRoundEnd subtracts it from the total to get the
     * base score.
     */
    private int bonus = 0;
    private PieceSprite pinsDisplay = null;

    /**
     * Constructs the screen.
     */
    public MatchGameScreen()
    {
        setFrameSet(0);
        if (Config.debugMode &&
                Config.debugFrameCount > 0) {
            scoreboard = new Scoreboard(
                               Config.debugFrameCount, 1, Scoreboard.MODE_POINTS);
        } else {
            // A normal game has ten frames; debug mode can shorten it.
            scoreboard = new Scoreboard(
                               10, 1, Scoreboard.MODE_POINTS);
        }
        display = new ScaleRuler((byte)1);
        pinCounter.type = 1;
        // Type 2 draws the remaining pins and marks the expected and the actually hit pin after a
        // miss.
        pinsDisplay = new PieceSprite((byte)2);

        String[] args = { StringTable.getString(37)
                        };
        pauseMenu.setText(
                     StringTable.getFormattedString(
                                   33,
                                   args)
                     );
    }

    /**
     * Starts a round.
     */
    public final void startRound()
    {
        display.leftSeries = scoreboard;
        display.startLabel = m_model.getName();
        super.startRound();
    }

    public final void relayout()
    {
        super.relayout();
        pinsDisplay.loadSlot();
    }

    public final void requestResources(int step)
    {
        super.requestResources(step);
        pinsDisplay.requestResources(100);
    }

    public final void setState(int state)
    {
        super.setState(state);
        switch(state)
        {

        // Starting a round clears the hit count, picks the permutation row from the model's
        // pattern (which must be 0 to 4) and sets up the pins.
        case 0:
            hitCount = 0;
            m_model.nextRound();
            permIndex = m_model.pattern;
            maskRemaining();
            updatePinStates();
            break;

        case 1:
            break;

        // States 7 and 8 only slide the pin display, and only after a miss; they return before the
        // counter update below.
        case 7:
             if (!isTargetHit()) {
                 pinsDisplay.hide(SLIDE_TIME);
             }
             return;

        case 8:
             if (!isTargetHit())
                 pinsDisplay.show(SLIDE_TIME);
             return;

        default:
             return;
        }
        // States 0 and 1 point the counter at the next expected pin and show the last roll and the
        // one-based frame number.
        int frameIndex = scoreboard.currentFrame();
        int lastRoll = scoreboard.getRoll();

        // show pin in working view
        pinCounter.resetTo(PERMUTATIONS[permIndex][hitCount] - 1);
        pinCounter.setSelected(lastRoll);
        pinCounter.setCount(frameIndex);
        // show standing pins in picture view
        pinsDisplay.mask = pinMask;
        showPanels(SLIDE_TIME);
    }

    public final void handleStateEight(int timeStep)
    {
        super.handleStateEight(timeStep);
        if (!isTargetHit())
            pinsDisplay.tick(timeStep);
    }

    /**
     * Handles the roll.
     */
    public final void onRollEnd()
    {
        int score = 0;
        if (isTargetHit())
        {
            // On a hit, the extra is pinCount - remaining - currentFrame - 1, floored at 0 and
            // forced to 45 when bonus is exactly 45. With pinCount 10, 6 remaining, frame 2 and
            // hitCount 3: extra 1, score 10 + 4 + 1 = 15. A miss scores 0.
            int newScore = pinCount - RoundState.getRemaining() - scoreboard.currentFrame() - 1;
            if (newScore < 0) {
                newScore = 0;
            }
            if (bonus == 45)
                newScore = 45;

            score = (10 + hitCount + 1 + newScore);
            bonus += newScore;
        }
        scoreboard.addScore(score);
        setState(7);
        if (isTargetHit())
            setResultLight(0, 10);
        else {
            setResultLight(10, 0);
            // After a miss the display marks the pin that was expected and the one last hit.
            pinsDisplay.setCurrent(
                               PERMUTATIONS[permIndex][hitCount] - 1);
            pinsDisplay.setLast(RoundState.getLastPin());
        }
    }

    /**
     * Checks whether the last pin hit is the expected one.
     * @return Whether it is a match.
     */
    public final boolean isTargetHit()
    {
        // RoundState reports the pin zero-based, so the table value is reduced by 1 before
        // comparing.
        if (RoundState.getLastPin() ==
               PERMUTATIONS[permIndex][hitCount] - 1)
        {
            return true;
        }
        return false;
    }

    public final boolean handleKeyAction(int key)
    {
        boolean did = super.handleKeyAction(key);
        // Runs once per throw: only on key 512 in phase 8, and only if the base class did not
        // change state. The hit is counted before the next expected pin is read.
        if ((key == 512) &&
                (m_phase == 8) &&
                !stateChanged)
        {
            if (isTargetHit())
            {
                hitCount++;
            }
            RoundState.finish();
            ballPanel.hide(SLIDE_TIME);
            // At the end of a frame the round ends if the game is over; otherwise a new frame
            // starts with the remaining order re-masked.
            if (scoreboard.isFrameDone())
            {
                if (scoreboard.isGameOver())
                {
                    this.onRoundComplete();
                    return true;
                }
                RoundState.start();
                maskRemaining();
            }
            updatePinStates();
            setState(1);
            did = true;
        }
        return did;
    }

    public final boolean handleCheatKey(int key)
    {
        if (GameUtil.isCheatActivated() && key == 8192) {
            hitCount = 10;
            bonus = 90;
        }
        return super.handleCheatKey(key);
    }

    public final void onRoundComplete()
    {
        new StringBuffer().
                append(("in analyzeMatchResult currentFrame = ")).
                append(hitCount).toString();
        // Nine or more pins hit in order complete the model's level.
        if (hitCount >= 9)
        {
            m_model.complete();
        }
        showSkillMessage(scoreboard.getTotal());
    }

    /**
     * Shows the result dialog of the round.
     */
    public final void onRoundEnd()
    {
        ResultDialog rd = new ResultDialog(
                              (byte) 1,
                              m_model,
                              null
                              );
        int score = scoreboard.getTotal();
        // Shows base score, bonus and total; with total 120 and bonus 20 it shows 100, 20 and 120.
        rd.setScores(Integer.toString(score-bonus),
                        Integer.toString(bonus),
                        Integer.toString(score)
                        );
        rd.setCaption(
                      Integer.toString(hitCount) + ("/") +(10)
                      );
        GameScreen2.pushOverlay(rd);
    }

    /**
     * Sets up the pins of the current permutation that are still to be
     * knocked down.
     */
    private void maskRemaining()
    {
        // Sets a bit for each pin from hitCount onward in the row. Row 1 with hitCount 2 leaves
        // pins 6, 2, 4, 5, 10, 9, 8 and 7 standing, which are bits 5, 1, 3, 4, 9, 8, 7 and 6.
        int mask = 0;
        for (int i = hitCount; i < 10; i++)
        {
            mask |= 1 << (PERMUTATIONS[permIndex][i] - 1);
        }
        RoundState.setPins(mask);
    }

    /**
     * Draws the strike text on a match, otherwise the pin display.
     */
    public final void paintDeckView(Canvas g2)
    {
        super.paintDeckView(g2);
        // String 20 is drawn in the centre on a hit; otherwise the pin display shows what was
        // missed.
        if (isTargetHit()) {
            int y = Layout.centerY;
            g2.drawString(StringTable.getString(20),
                    Layout.centerX,
                    y,
                    3);
        } else
            pinsDisplay.paint(g2);
    }
}
