package unnamed;

/**
 * The computer opponent's aim for its roll: spin, release position and power, as 16.16
 * fractions in the ranges GameScreen4.beginRollPhase converts, scattered the more the
 * weaker the opponent is.
 */
public final class TurnInfo {
    /** Lateral offset of the 1-3 pocket from the centre line, aimed at on a full rack. */
    public static final int POCKET = 3121;
    /** The spin the opponent rolls with. */
    public static final int SPIN = 8192;
    /** The widest miss (lateral, lane units) of the weakest opponent. */
    public static final int MAX_ERROR = 32000;
    /** The most power the weakest opponent loses. */
    public static final int MAX_POWER_LOSS = 16384;
    /* The conversions of GameScreen4.beginRollPhase: hook for full spin, the lane's left
     * edge and width. */
    private static final int HOOK_RANGE = 28672;
    private static final int LANE_LEFT = 9012;
    private static final int LANE_WIDTH = 43008;

    /** The opponent's skill, 0 (wild) to 100 (never misses). */
    public int skill = 50;

    /**
     * Aims the opponent's roll.
     * @param a_standing the pins the roll faces: on a full rack the opponent aims at the
     *            pocket, else at the middle of the pins left standing.
     * @param a_out receives the spin, the release position and the power.
     */
    public final void compute(final int a_standing, final int[] a_out) {
        final int a_skill = this.skill < 0 ? 0 : (this.skill > 100 ? 100 : this.skill);
        final int a_miss = 100 - a_skill;
        final int a_spread = MAX_ERROR * a_miss / 100;

        int a_target = POCKET;
        if (a_standing < Engine.PIN_COUNT) {
            a_target = standingMiddle();
        }
        a_target += GameUtil.randomInt(2 * a_spread + 1) - a_spread;

        /* The spin bends the path by the hook, so release that far to the other side. */
        final int a_release = Engine.LANE_CENTER + a_target + MathUtil.mul(HOOK_RANGE, SPIN);
        int a_position = MathUtil.div(a_release - LANE_LEFT, LANE_WIDTH);
        if (a_position < 0) {
            a_position = 0;
        } else if (a_position > MathUtil.ONE) {
            a_position = MathUtil.ONE;
        }

        a_out[0] = SPIN;
        a_out[1] = a_position;
        a_out[2] = MathUtil.ONE - GameUtil.randomInt(MAX_POWER_LOSS * a_miss / 100 + 1);
    }

    /* The mean lateral position of the standing pins, 0 if none stands. */
    private static int standingMiddle() {
        final Engine.PinState[] a_pins = Engine.getPins();
        int a_sum = 0;
        int a_count = 0;

        for (int i = 0; i < a_pins.length; i++) {
            if (a_pins[i].standing) {
                a_sum += Engine.pinPositions[(i << 1) + 1];
                a_count++;
            }
        }
        return a_count == 0 ? 0 : a_sum / a_count;
    }
}
