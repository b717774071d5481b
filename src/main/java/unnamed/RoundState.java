package unnamed;

/**
 * The rack the rolls are played on: sets up a full or a partial rack on the lane (Engine),
 * clears the fallen pins away after a roll, counts the pins left standing and remembers
 * the pin the last roll hit: the first one it knocked down, which the ball struck.
 */
public final class RoundState {
    private static boolean running = false;
    private static int lastPin = -1;

    /** Sets up a fresh rack of all ten pins. */
    public static final void start() {
        Engine.startRound();
        RoundState.lastPin = -1;
    }

    /** Sets up a rack of only the pins in a_mask (bit i for pin i). */
    public static final void setPins(final int a_mask) {
        Engine.rackPins(a_mask);
        RoundState.lastPin = -1;
    }

    /**
     * Ends the roll: the fallen pins are cleared off the deck, the pins left standing stay
     * for the next roll, and the last pin is forgotten.
     */
    public static final void finish() {
        Engine.sweep();
        RoundState.lastPin = -1;
        RoundState.running = false;
    }

    /** Sets whether a roll runs (Engine.launchBall starts one, finish ends it). */
    public static final void setRunning(final boolean a_running) {
        RoundState.running = a_running;
    }

    /** Called by the Engine when a pin falls; the first to fall while a roll runs is the pin hit. */
    public static final void knockDown(final int a_pin) {
        if (RoundState.running && RoundState.lastPin < 0) {
            RoundState.lastPin = a_pin;
        }
    }

    /** The pin (0-9) the last roll hit, -1 if none. */
    public static final int getLastPin() {
        return RoundState.lastPin;
    }

    /** The number of pins standing. */
    public static final int getRemaining() {
        final Engine.PinState[] a_pins = Engine.getPins();
        int a_count = 0;

        for (int i = 0; i < a_pins.length; i++) {
            if (a_pins[i].standing) {
                a_count++;
            }
        }
        return a_count;
    }
}
