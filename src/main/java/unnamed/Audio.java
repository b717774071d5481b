package unnamed;

/**
 * The recorded pin motion of a roll. While the roll runs, each step of the lane physics is
 * recorded into a frame of the buffer (the ten pins' Engine.pinPositions, halved to fit a
 * short); afterwards the frames are played back as a replay of the pin deck seen from above.
 * The replay is drawn with the lane's centre line at the screen's centre, whatever x the
 * canvas is translated by, and the deck's top at y 0.
 */
public final class Audio {
    /** Milliseconds a frame is shown in the replay at normal speed. */
    public static final int FRAME_TIME = 40;
    /** Pixels per lane unit in the replay. */
    public static final int PIXELS_PER_UNIT = 210;
    /** The replay's row of the head pin. */
    public static final int HEAD_PIN_Y = 128;
    /* Values per frame: along-lane and lateral coordinates of ten pins. */
    private static final int FRAME_SIZE = Engine.PIN_COUNT << 1;

    private static int image = 0;
    private static int anchor = 0;
    private static int maxFrames = 0;
    private static short[] buffer = null;
    /* Per frame, the pins standing (bit i for pin i). */
    private static short[] standing = new short[0];
    private static int capacity = 0;
    private static int recorded = 0;
    private static boolean recording = false;
    private static int mode = 1;
    private static int time = 0;
    private static int frame = 0;

    /**
     * @param a_image the image of a pin.
     * @param a_maxFrames the number of frames a recording holds at most.
     * @param a_anchor the anchor the pin image is drawn with.
     */
    public static final void init(final int a_image, final int a_maxFrames, final int a_anchor) {
        Audio.image = a_image;
        Audio.maxFrames = a_maxFrames;
        Audio.anchor = a_anchor;
        Audio.standing = new short[a_maxFrames];
        setBuffer(null);
    }

    /**
     * Sets the buffer the next recording goes to (frames x 10 pins x 2 values) and starts
     * recording into it; null drops it.
     */
    public static final void setBuffer(final short[] a_buffer) {
        Audio.buffer = a_buffer;
        Audio.capacity = a_buffer == null ? 0 : Math.min(Audio.maxFrames, a_buffer.length / FRAME_SIZE);
        Audio.recorded = 0;
        Audio.recording = Audio.capacity > 0;
        Audio.mode = 1;
        reset();
    }

    /**
     * Records the pins' positions into the next frame; the recording ends when the buffer
     * is full or nothing moves on the lane any more.
     */
    public static final void recordFrame() {
        if (!Audio.recording) {
            return;
        }
        final int a_base = Audio.recorded * FRAME_SIZE;
        for (int i = 0; i < FRAME_SIZE; i++) {
            int a_value = Engine.pinPositions[i] >> 1;
            if (a_value > Short.MAX_VALUE) {
                a_value = Short.MAX_VALUE;
            } else if (a_value < Short.MIN_VALUE) {
                a_value = Short.MIN_VALUE;
            }
            Audio.buffer[a_base + i] = (short) a_value;
        }
        int a_mask = 0;
        for (int i = 0; i < Engine.PIN_COUNT; i++) {
            if (Engine.getPins()[i].standing) {
                a_mask |= 1 << i;
            }
        }
        Audio.standing[Audio.recorded] = (short) a_mask;
        Audio.recorded++;
        if (Audio.recorded >= Audio.capacity || !Engine.isMoving()) {
            Audio.recording = false;
        }
    }

    /** Whether the roll is still being recorded. */
    public static final boolean isRecording() {
        return Audio.recording;
    }

    /** The number of frames recorded. */
    public static final int getProgress() {
        return Audio.recorded;
    }

    /** Rewinds the replay to its first frame. */
    public static final void reset() {
        Audio.time = 0;
        Audio.frame = 0;
    }

    /** Sets the replay's speed: 1 normal, 2 half speed (the replay asked for with '*'). */
    public static final void setMode(final int a_mode) {
        Audio.mode = a_mode < 1 ? 1 : a_mode;
    }

    /** Plays the replay on by a_delta milliseconds. */
    public static final void update(final int a_delta) {
        Audio.time += a_delta;
        Audio.frame = Audio.time / (FRAME_TIME * Audio.mode);
        if (Audio.frame > Audio.recorded - 1) {
            Audio.frame = Audio.recorded - 1;
        }
    }

    /** Whether the replay has reached the last recorded frame. */
    public static final boolean isFinished() {
        return Audio.frame >= Audio.recorded - 1;
    }

    /** Skips the replay to its last frame. */
    public static final void skipToEnd() {
        Audio.frame = Audio.recorded - 1;
        Audio.time = Audio.frame * FRAME_TIME * Audio.mode;
    }

    /**
     * Puts the pins of recorded frame a_frame (clamped to the recording) back into
     * Engine.pinPositions, for the lane view of the rolling ball, and gives the pins
     * standing then; -1 (all pins) when nothing is recorded.
     */
    public static final int showFrame(final int a_frame) {
        if (Audio.buffer == null || Audio.recorded == 0) {
            return -1;
        }
        final int a_base = Math.max(0, Math.min(a_frame, Audio.recorded - 1)) * FRAME_SIZE;
        for (int i = 0; i < FRAME_SIZE; i++) {
            Engine.pinPositions[i] = Audio.buffer[a_base + i] << 1;
        }
        return Audio.standing[a_base / FRAME_SIZE];
    }

    /** Draws the pins of the replay's current frame that stand on the deck. */
    public static final void paint(final Canvas a_g) {
        if (Audio.buffer == null || Audio.recorded == 0) {
            return;
        }
        int a_frame = Audio.frame;
        if (a_frame < 0) {
            a_frame = 0;
        } else if (a_frame >= Audio.recorded) {
            a_frame = Audio.recorded - 1;
        }
        final int a_base = a_frame * FRAME_SIZE;
        final int a_centre = Layout.centerX - a_g.graphics.getTranslateX();

        /* Back rows first. */
        for (int i = Engine.PIN_COUNT - 1; i >= 0; i--) {
            final int a_along = Audio.buffer[a_base + (i << 1)] << 1;
            if (a_along < Engine.PIT || (Audio.standing[a_frame] & 1 << i) == 0) {
                continue;
            }
            final int a_lateral = Audio.buffer[a_base + (i << 1) + 1] << 1;
            a_g.drawImage(Audio.image,
                    a_centre + MathUtil.mul(a_lateral, PIXELS_PER_UNIT),
                    HEAD_PIN_Y + MathUtil.mul(a_along, PIXELS_PER_UNIT),
                    Audio.anchor);
        }
    }
}
