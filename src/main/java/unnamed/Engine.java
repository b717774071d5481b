package unnamed;

/**
 * The lane physics: the ball and the ten pins on the pin deck, seen from above, in 16.16
 * fixed-point lane units (MathUtil). The lane is 43008 wide and its head pin stands 749076 from
 * the foul line. On the deck, along-lane coordinates run from the head pin towards the bowler
 * (the rows behind it are negative; the depth from the foul line is 749076 minus them) and
 * lateral ones from the lane's centre line (30516 in GameScreen4's lane coordinates).
 * The ball knocks pins over, and pins knock each other over, when a hit changes their speed
 * enough; fallen pins slide on, hit other pins, bounce off the side walls and drop into the pit.
 */
public final class Engine {

    /** The state of one pin. */
    public static final class PinState {
        /** Whether the pin still stands. */
        public boolean standing = false;
        /** Whether the pin is on the deck (not swept away nor in the pit). */
        boolean onDeck = false;
    }

    public static final int PIN_COUNT = 10;
    public static final int ALL_PINS = 1023;
    /** The lateral lane coordinate of the centre line. */
    public static final int LANE_CENTER = 30516;
    /** Half the lane's width: further out from the centre line is the gutter. */
    public static final int LANE_HALF_WIDTH = 21504;
    /** The along-lane coordinate of the pit's edge: pins and ball beyond it are gone. */
    public static final int PIT = -36000;
    /** The path's length, foul line to pins, over which GameScreen4 bends the ball's path. */
    public static final int pathScale = 775778;
    /** The simulation step of one frame of the roll (velocities are per step). */
    public static final int timeStep = MathUtil.ONE;
    /** Per pin i: [2i] its along-lane, [2i + 1] its lateral coordinate. */
    public static final int[] pinPositions = new int[PIN_COUNT << 1];

    private static final int HEAD_PIN_DEPTH = 749076;
    /* Where the ball is put on its path, in front of the head pin. */
    private static final int BALL_START = 16384;
    /** The ball's depth (from the foul line) when the simulation takes it over. */
    public static final int START_DEPTH = HEAD_PIN_DEPTH - BALL_START;
    private static final int ROW = 10811;
    private static final int HALF_SPACING = 6242;
    private static final int PIN_RADIUS = 2479;
    /* A fallen pin lies and tumbles, so it reaches further than a standing one. */
    private static final int FALLEN_RADIUS = 5000;
    private static final int BALL_RADIUS = 4470;
    /* The lateral coordinate of a ball in the gutter. */
    private static final int GUTTER = 26010;
    /* The side walls (kickbacks) of the pin deck. */
    private static final int KICKBACK = 31208;
    /* Where pins swept away are kept (beyond the pit). */
    private static final int OFF_DECK = -56000;
    /* Pins flying this far towards the bowler leave the deck. */
    private static final int FRONT = 40000;
    private static final int BALL_INVERSE_MASS = 16384;
    private static final int BALL_BOUNCE = 39322;
    private static final int PIN_BOUNCE = 45875;
    private static final int WALL_BOUNCE = 32768;
    /* A pin falls when a hit changes its speed by more than this. */
    private static final int FALL_SPEED = 1000;
    /* The part of its speed a pin loses per step. */
    private static final int FALLEN_DRAG = 6554;
    private static final int STANDING_DRAG = 32768;
    private static final int REST_SPEED = 64;
    private static final int SUB_STEPS = 4;
    private static final int BALL = PIN_COUNT;

    /* Rack spots: along-lane, lateral for pins 1 to 10. */
    private static final int[] RACK = {
        0, 0,
        -ROW, -HALF_SPACING, -ROW, HALF_SPACING,
        -2 * ROW, -2 * HALF_SPACING, -2 * ROW, 0, -2 * ROW, 2 * HALF_SPACING,
        -3 * ROW, -3 * HALF_SPACING, -3 * ROW, -HALF_SPACING, -3 * ROW, HALF_SPACING, -3 * ROW, 3 * HALF_SPACING
    };

    private static final PinState[] pins = new PinState[PIN_COUNT];
    /* Positions and velocities of the pins and, at index BALL, the ball. */
    private static final int[] posA = new int[PIN_COUNT + 1];
    private static final int[] posL = new int[PIN_COUNT + 1];
    private static final int[] velA = new int[PIN_COUNT + 1];
    private static final int[] velL = new int[PIN_COUNT + 1];
    private static boolean ballOnDeck = false;
    private static boolean ballInGutter = false;

    static {
        for (int i = 0; i < PIN_COUNT; i++) {
            Engine.pins[i] = new PinState();
        }
    }

    /**
     * Sets the lane up empty: no ball, no pins on the deck.
     * @param a_rack whether to set up a full rack at once (else startRound does it).
     */
    public static final void init(final boolean a_rack) {
        rackPins(a_rack ? ALL_PINS : 0);
    }

    /** Sets up a full rack: all ten pins standing on their spots. */
    public static final void startRound() {
        rackPins(ALL_PINS);
    }

    /**
     * Sets up a rack of the pins in a_mask (bit i for pin i) standing on their spots;
     * the others are off the deck. Nothing moves.
     */
    public static final void rackPins(final int a_mask) {
        for (int i = 0; i < PIN_COUNT; i++) {
            final boolean racked = (a_mask & (1 << i)) != 0;
            Engine.pins[i].standing = racked;
            Engine.pins[i].onDeck = racked;
            Engine.posA[i] = racked ? RACK[i << 1] : OFF_DECK;
            Engine.posL[i] = RACK[(i << 1) + 1];
        }
        stopAll();
        publish();
    }

    /** Clears the fallen pins off the deck and stops everything; standing pins stay where they stand. */
    public static final void sweep() {
        for (int i = 0; i < PIN_COUNT; i++) {
            if (!Engine.pins[i].standing) {
                Engine.pins[i].onDeck = false;
                Engine.posA[i] = OFF_DECK;
            }
        }
        stopAll();
        publish();
    }

    /**
     * Puts the ball on its path in front of the pins.
     * @param a_speed the ball's speed, along-lane distance per step.
     * @param a_xAtPins the ball's lateral lane coordinate where its path ends (pathScale).
     * @param a_xBefore its lateral lane coordinate a_speed before that, which gives its heading.
     * @param a_gutter whether the ball runs in the gutter.
     */
    public static final void launchBall(final int a_speed, final int a_xAtPins, final int a_xBefore, final boolean a_gutter) {
        final int speed = a_speed < 1 ? 1 : a_speed;

        Engine.velA[BALL] = -speed;
        Engine.posA[BALL] = BALL_START;
        if (a_gutter) {
            Engine.velL[BALL] = 0;
            Engine.posL[BALL] = a_xAtPins < LANE_CENTER ? -GUTTER : GUTTER;
        } else {
            /* Steps from the start to the path's end, which lies behind the head pin. */
            final int steps = MathUtil.div(BALL_START + pathScale - HEAD_PIN_DEPTH, speed);

            Engine.velL[BALL] = a_xAtPins - a_xBefore;
            Engine.posL[BALL] = a_xAtPins - LANE_CENTER - MathUtil.mul(Engine.velL[BALL], steps);
        }
        Engine.ballInGutter = a_gutter;
        Engine.ballOnDeck = true;
        RoundState.setRunning(true);
    }

    /**
     * Moves the ball and the pins on by a_step (timeStep is one step) and resolves their hits.
     */
    public static final void simulate(final int a_step) {
        final int dt = a_step / SUB_STEPS;

        for (int s = 0; s < SUB_STEPS; s++) {
            moveBall(dt);
            for (int i = 0; i < PIN_COUNT; i++) {
                movePin(i, dt);
            }
            if (Engine.ballOnDeck && !Engine.ballInGutter) {
                for (int i = 0; i < PIN_COUNT; i++) {
                    if (Engine.pins[i].onDeck) {
                        collide(BALL, i);
                    }
                }
            }
            for (int i = 0; i < PIN_COUNT; i++) {
                for (int j = i + 1; j < PIN_COUNT; j++) {
                    if (Engine.pins[i].onDeck && Engine.pins[j].onDeck) {
                        collide(i, j);
                    }
                }
            }
        }

        for (int i = 0; i < PIN_COUNT; i++) {
            slowDown(i, a_step);
        }
        publish();
    }

    /** Whether the ball is still on the deck or any pin still moves. */
    public static final boolean isMoving() {
        if (Engine.ballOnDeck) {
            return true;
        }
        for (int i = 0; i < PIN_COUNT; i++) {
            if (Engine.pins[i].onDeck && (Engine.velA[i] != 0 || Engine.velL[i] != 0)) {
                return true;
            }
        }
        return false;
    }

    /** The ten pins. */
    public static final PinState[] getPins() {
        return Engine.pins;
    }

    /** Debug cheat: knocks every standing pin over. */
    public static final void forceResult() {
        for (int i = 0; i < PIN_COUNT; i++) {
            if (Engine.pins[i].standing) {
                knockDown(i);
            }
        }
    }

    private static void knockDown(final int a_pin) {
        Engine.pins[a_pin].standing = false;
        RoundState.knockDown(a_pin);
    }

    private static void stopAll() {
        for (int i = 0; i <= PIN_COUNT; i++) {
            Engine.velA[i] = 0;
            Engine.velL[i] = 0;
        }
        Engine.ballOnDeck = false;
        Engine.ballInGutter = false;
    }

    private static void publish() {
        for (int i = 0; i < PIN_COUNT; i++) {
            Engine.pinPositions[i << 1] = Engine.posA[i];
            Engine.pinPositions[(i << 1) + 1] = Engine.posL[i];
        }
    }

    private static int radius(final int a_body) {
        if (a_body == BALL) {
            return BALL_RADIUS;
        }
        return Engine.pins[a_body].standing ? PIN_RADIUS : FALLEN_RADIUS;
    }

    private static int inverseMass(final int a_body) {
        return a_body == BALL ? BALL_INVERSE_MASS : MathUtil.ONE;
    }

    private static void moveBall(final int a_dt) {
        if (!Engine.ballOnDeck) {
            return;
        }
        Engine.posA[BALL] += MathUtil.mul(Engine.velA[BALL], a_dt);
        Engine.posL[BALL] += MathUtil.mul(Engine.velL[BALL], a_dt);

        /* Off the lane's edge the ball drops into the gutter. */
        if (!Engine.ballInGutter
                && (Engine.posL[BALL] > LANE_HALF_WIDTH || Engine.posL[BALL] < -LANE_HALF_WIDTH)) {
            Engine.ballInGutter = true;
            Engine.posL[BALL] = Engine.posL[BALL] < 0 ? -GUTTER : GUTTER;
            Engine.velL[BALL] = 0;
        }
        if (Engine.posA[BALL] < PIT - BALL_RADIUS || Engine.posA[BALL] > FRONT) {
            Engine.ballOnDeck = false;
        }
    }

    private static void movePin(final int a_pin, final int a_dt) {
        if (!Engine.pins[a_pin].onDeck || (Engine.velA[a_pin] == 0 && Engine.velL[a_pin] == 0)) {
            return;
        }
        Engine.posA[a_pin] += MathUtil.mul(Engine.velA[a_pin], a_dt);
        Engine.posL[a_pin] += MathUtil.mul(Engine.velL[a_pin], a_dt);

        final int wall = KICKBACK - radius(a_pin);
        if (Engine.posL[a_pin] > wall) {
            Engine.posL[a_pin] = wall;
            Engine.velL[a_pin] = -MathUtil.mul(Engine.velL[a_pin], WALL_BOUNCE);
        } else if (Engine.posL[a_pin] < -wall) {
            Engine.posL[a_pin] = -wall;
            Engine.velL[a_pin] = -MathUtil.mul(Engine.velL[a_pin], WALL_BOUNCE);
        }

        if (Engine.pins[a_pin].standing
                && (Engine.posL[a_pin] > LANE_HALF_WIDTH || Engine.posL[a_pin] < -LANE_HALF_WIDTH)) {
            knockDown(a_pin);
        }
        if (Engine.posA[a_pin] < PIT || Engine.posA[a_pin] > FRONT) {
            if (Engine.pins[a_pin].standing) {
                knockDown(a_pin);
            }
            Engine.pins[a_pin].onDeck = false;
            Engine.velA[a_pin] = 0;
            Engine.velL[a_pin] = 0;
        }
    }

    /* Resolves a contact of two bodies: pushes them apart and exchanges momentum along the
     * line between their centres; a pin whose speed changes enough falls. */
    private static void collide(final int a_first, final int a_second) {
        int dA = Engine.posA[a_second] - Engine.posA[a_first];
        int dL = Engine.posL[a_second] - Engine.posL[a_first];
        final int reach = radius(a_first) + radius(a_second);

        if (dA >= reach || dA <= -reach || dL >= reach || dL <= -reach
                || (long) dA * dA + (long) dL * dL >= (long) reach * reach) {
            return;
        }

        int distance = MathUtil.length(dA, dL);
        if (distance == 0) {
            dL = 1;
            distance = 1;
        }
        final int normalA = MathUtil.div(dA, distance);
        final int normalL = MathUtil.div(dL, distance);
        final int inverseFirst = inverseMass(a_first);
        final int inverseSecond = inverseMass(a_second);
        final int inverseSum = inverseFirst + inverseSecond;

        /* Push the two apart, the lighter one the more. */
        final int overlap = reach - distance;
        final int shareFirst = MathUtil.mul(overlap, MathUtil.div(inverseFirst, inverseSum));
        final int shareSecond = overlap - shareFirst;
        Engine.posA[a_first] -= MathUtil.mul(normalA, shareFirst);
        Engine.posL[a_first] -= MathUtil.mul(normalL, shareFirst);
        Engine.posA[a_second] += MathUtil.mul(normalA, shareSecond);
        Engine.posL[a_second] += MathUtil.mul(normalL, shareSecond);

        final int closing = MathUtil.mul(Engine.velA[a_second] - Engine.velA[a_first], normalA)
                + MathUtil.mul(Engine.velL[a_second] - Engine.velL[a_first], normalL);
        if (closing >= 0) {
            return;
        }

        final int bounce = (a_first == BALL || a_second == BALL) ? BALL_BOUNCE : PIN_BOUNCE;
        final int impulse = MathUtil.div(MathUtil.mul(-(MathUtil.ONE + bounce), closing), inverseSum);
        final int changeFirst = MathUtil.mul(impulse, inverseFirst);
        final int changeSecond = MathUtil.mul(impulse, inverseSecond);

        Engine.velA[a_first] -= MathUtil.mul(changeFirst, normalA);
        Engine.velL[a_first] -= MathUtil.mul(changeFirst, normalL);
        Engine.velA[a_second] += MathUtil.mul(changeSecond, normalA);
        Engine.velL[a_second] += MathUtil.mul(changeSecond, normalL);

        if (a_first != BALL && changeFirst > FALL_SPEED && Engine.pins[a_first].standing) {
            knockDown(a_first);
        }
        if (a_second != BALL && changeSecond > FALL_SPEED && Engine.pins[a_second].standing) {
            knockDown(a_second);
        }
    }

    private static void slowDown(final int a_pin, final int a_step) {
        final int drag = MathUtil.mul(Engine.pins[a_pin].standing ? STANDING_DRAG : FALLEN_DRAG, a_step);

        Engine.velA[a_pin] -= MathUtil.mul(Engine.velA[a_pin], drag);
        Engine.velL[a_pin] -= MathUtil.mul(Engine.velL[a_pin], drag);
        if (Engine.velA[a_pin] < REST_SPEED && Engine.velA[a_pin] > -REST_SPEED
                && Engine.velL[a_pin] < REST_SPEED && Engine.velL[a_pin] > -REST_SPEED) {
            Engine.velA[a_pin] = 0;
            Engine.velL[a_pin] = 0;
        }
    }
}
