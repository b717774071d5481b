package unnamed;

/**
 * A bowling score sheet. In the ten-pin form (mode 0) a frame holds up to two rolls of
 * pins; a strike scores the next two rolls on top, a spare the next one, and the last frame
 * gets the extra rolls its strike or spare earns. In the one-column form (mode 1) a frame
 * holds the points of its roll(s) and the frames simply add up.
 */
public final class Scoreboard {
    public static final byte MODE_PINS = 0;
    public static final byte MODE_POINTS = 1;
    public static final int PINS = 10;
    public static final int PERFECT_FRAME = 30;

    /** The number of frames of the game. */
    public final int frameCount;
    /** Whether the current frame has had a roll already. */
    public boolean secondRoll = false;
    /** A result forced by the debug cheats: 0 none, 1 won (a perfect game), 2 lost (no score). */
    public int outcome = 0;

    private final int m_columns;
    private final byte m_mode;
    /* Rolls a frame can hold. */
    private final int m_slots;
    private final int[] m_rolls;
    private final int[] m_counts;
    private int m_current = 0;

    /**
     * @param a_frames the number of frames.
     * @param a_columns the rolls of a frame (the ten-pin form has two, and three in the last frame).
     * @param a_mode MODE_PINS or MODE_POINTS.
     */
    public Scoreboard(final int a_frames, final int a_columns, final byte a_mode) {
        this.frameCount = a_frames < 1 ? 1 : a_frames;
        this.m_columns = a_columns < 1 ? 1 : a_columns;
        this.m_mode = a_mode;
        this.m_slots = a_mode == MODE_PINS ? 3 : this.m_columns;
        this.m_rolls = new int[this.frameCount * this.m_slots];
        this.m_counts = new int[this.frameCount];
    }

    /** Clears the sheet for a new game. */
    public final void reset() {
        for (int i = 0; i < this.frameCount; i++) {
            this.m_counts[i] = 0;
        }
        this.m_current = 0;
        this.secondRoll = false;
        this.outcome = 0;
    }

    /** The columns of a frame. */
    public final int getColumnCount() {
        return this.m_columns;
    }

    /** The index of the current frame. */
    public final int currentFrame() {
        return this.m_current;
    }

    /**
     * Enters a roll (pins knocked down, or points in the one-column form) into the current
     * frame, or into the next one if the current frame is complete.
     * @return the pins the next roll faces (10 for a new rack).
     */
    public final int addScore(final int a_value) {
        if (frameDone(this.m_current)) {
            if (this.m_current >= this.frameCount - 1) {
                return 0;
            }
            this.m_current++;
        }

        final int a_frame = this.m_current;
        final int a_roll = this.m_counts[a_frame];
        int a_score = a_value < 0 ? 0 : a_value;

        if (this.m_mode == MODE_PINS) {
            final int a_standing = standingFor(a_frame, a_roll);
            if (a_score > a_standing) {
                a_score = a_standing;
            }
        }
        this.m_rolls[a_frame * this.m_slots + a_roll] = a_score;
        this.m_counts[a_frame] = a_roll + 1;
        this.secondRoll = true;

        if (this.m_mode != MODE_PINS || frameDone(a_frame)) {
            return PINS;
        }
        return standingFor(a_frame, a_roll + 1);
    }

    /**
     * Moves on to the next frame once the current one is complete.
     * @return true when the completed frame is the last one: the game is over.
     */
    public final boolean advanceFrame() {
        if (!frameDone(this.m_current)) {
            return false;
        }
        if (this.m_current >= this.frameCount - 1) {
            return true;
        }
        this.m_current++;
        this.secondRoll = false;
        return false;
    }

    /** Whether the current frame has all its rolls. */
    public final boolean isFrameDone() {
        return frameDone(this.m_current);
    }

    /** Whether the last frame has all its rolls. */
    public final boolean isGameOver() {
        return this.m_current == this.frameCount - 1 && frameDone(this.m_current);
    }

    /** Whether the latest roll was a strike: all the pins of a fresh rack. */
    public final boolean isStrike() {
        final int a_roll = this.m_counts[this.m_current] - 1;
        if (this.m_mode != MODE_PINS || a_roll < 0) {
            return false;
        }
        return cleared(this.m_current, a_roll) && (a_roll == 0 || cleared(this.m_current, a_roll - 1));
    }

    /** Whether the latest roll made a spare. */
    public final boolean isSpare() {
        final int a_roll = this.m_counts[this.m_current] - 1;
        if (this.m_mode != MODE_PINS || a_roll < 1) {
            return false;
        }
        return cleared(this.m_current, a_roll) && !cleared(this.m_current, a_roll - 1);
    }

    /* Whether roll a_roll of frame a_frame knocked down all the pins it faced. */
    private boolean cleared(final int a_frame, final int a_roll) {
        return getValue(a_frame, a_roll) == standingFor(a_frame, a_roll);
    }

    /** The latest roll of the current frame, -1 if it has none. */
    public final int getRoll() {
        final int a_count = this.m_counts[this.m_current];
        return a_count == 0 ? -1 : getValue(this.m_current, a_count - 1);
    }

    /** Roll a_roll of frame a_frame, -1 if not rolled. */
    public final int getValue(final int a_frame, final int a_roll) {
        if (a_frame < 0 || a_frame >= this.frameCount || a_roll < 0 || a_roll >= this.m_counts[a_frame]) {
            return -1;
        }
        return this.m_rolls[a_frame * this.m_slots + a_roll];
    }

    /** The score up to and with frame a_frame, -1 while that cannot be counted yet. */
    public final int getTotal(final int a_frame) {
        if (a_frame < 0 || a_frame > this.m_current) {
            return -1;
        }
        int a_total = 0;
        for (int i = 0; i <= a_frame; i++) {
            final int a_score = frameScore(i);
            if (a_score < 0) {
                return -1;
            }
            a_total += a_score;
        }
        return a_total;
    }

    /** The score of the frames counted so far (or the result forced by outcome). */
    public final int getTotal() {
        if (this.outcome == 1) {
            return this.frameCount * PERFECT_FRAME;
        } else if (this.outcome == 2) {
            return 0;
        }
        int a_total = 0;
        for (int i = 0; i <= this.m_current; i++) {
            final int a_score = frameScore(i);
            if (a_score < 0) {
                break;
            }
            a_total += a_score;
        }
        return a_total;
    }

    /** Whether the last frame's extra roll is a strike: ten pins of a fresh rack. */
    public final boolean hasFullBonus() {
        return getValue(this.frameCount - 1, 2) == PINS && cleared(this.frameCount - 1, 1);
    }

    /** Whether the last frame's extra roll makes a spare, after a strike. */
    public final boolean hasPartialBonus() {
        final int a_last = this.frameCount - 1;
        final int a_second = getValue(a_last, 1);
        final int a_third = getValue(a_last, 2);

        return getValue(a_last, 0) == PINS && a_second < PINS && a_third >= 0 && a_second + a_third == PINS;
    }

    private boolean frameDone(final int a_frame) {
        final int a_count = this.m_counts[a_frame];

        if (this.m_mode != MODE_PINS) {
            return a_count >= this.m_columns;
        }
        if (a_frame < this.frameCount - 1) {
            return a_count >= 2 || (a_count == 1 && getValue(a_frame, 0) == PINS);
        }
        return a_count >= 3 || (a_count == 2 && getValue(a_frame, 0) + getValue(a_frame, 1) < PINS);
    }

    /* The pins standing for roll a_roll of frame a_frame (ten-pin form). */
    private int standingFor(final int a_frame, final int a_roll) {
        if (a_roll == 0) {
            return PINS;
        }
        final int a_first = getValue(a_frame, 0);
        if (a_roll == 1) {
            return a_first == PINS ? PINS : PINS - a_first;
        }
        final int a_second = getValue(a_frame, 1);
        if (a_first == PINS) {
            return a_second == PINS ? PINS : PINS - a_second;
        }
        return PINS;
    }

    /* The score of frame a_frame alone, -1 while it or its bonus rolls are not complete. */
    private int frameScore(final int a_frame) {
        if (!frameDone(a_frame)) {
            return -1;
        }
        final int a_count = this.m_counts[a_frame];
        if (this.m_mode != MODE_PINS || a_frame == this.frameCount - 1) {
            int a_sum = 0;
            for (int i = 0; i < a_count; i++) {
                a_sum += getValue(a_frame, i);
            }
            return a_sum;
        }

        final int a_first = getValue(a_frame, 0);
        int a_bonus = 0;
        if (a_first == PINS) {
            a_bonus = nextRolls(a_frame, 2);
        } else if (a_first + getValue(a_frame, 1) == PINS) {
            a_bonus = nextRolls(a_frame, 1);
        } else {
            return a_first + getValue(a_frame, 1);
        }
        return a_bonus < 0 ? -1 : PINS + a_bonus;
    }

    /* The sum of the a_count rolls after frame a_frame, -1 if they are not all rolled. */
    private int nextRolls(final int a_frame, final int a_count) {
        int a_sum = 0;
        int a_needed = a_count;

        for (int f = a_frame + 1; f < this.frameCount && a_needed > 0; f++) {
            for (int i = 0; i < this.m_counts[f] && a_needed > 0; i++) {
                a_sum += getValue(f, i);
                a_needed--;
            }
        }
        return a_needed > 0 ? -1 : a_sum;
    }
}
