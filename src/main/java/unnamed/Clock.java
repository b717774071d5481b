package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Steps the rolling ball while the roll is being computed: the ball, as seen at the foul
 * line (the first frame of the rolling ball), rolls to and fro across the lane there until
 * all frames of the roll have been computed (recorded by Audio). It is drawn about the
 * screen's centre, whatever x the canvas is translated by, in the lane view's rows.
 */
public final class Clock {
    /** The rolling ball's image at the foul line (GameScreen4.ballImage). */
    public static final int BALL_IMAGE = 105;
    /** The ball's speed across the lane, pixels per second. */
    public static final int SPEED = 120;
    /* The lane camera of GameScreen4.computeScreenX/computeScreenY: distance to the foul
     * line and the row offset of the lane view. */
    private static final int CAMERA_DISTANCE = 263411;
    private static final int ROW_OFFSET = 21;

    private static int frame = -1;
    private static int time = 0;
    private static int size = 1;
    private static int row = 0;
    private static int range = 1;

    /** Measures the ball and the foul line's row and width on the lane view. */
    public static final void load() {
        Clock.size = Math.max(1, Canvas.getImageHeight(BALL_IMAGE));
        Clock.row = MathUtil.toInt(MathUtil.div(MathUtil.mul(Layout.cameraHeight, Layout.focalLength),
                CAMERA_DISTANCE)) + ROW_OFFSET;

        final int a_halfWidth = MathUtil.toInt(MathUtil.div(
                MathUtil.mul(Engine.LANE_HALF_WIDTH, Layout.focalLength), CAMERA_DISTANCE));
        /* Within the near lane (images 35 and 36), which is painted again under the ball. */
        Clock.range = Math.max(1, Math.min(a_halfWidth, Canvas.getImageWidth(35))
                - (Canvas.getImageWidth(BALL_IMAGE) >> 1));
    }

    /** Starts the clock at a_time milliseconds, at frame 0. */
    public static final void start(final int a_time) {
        Clock.time = a_time;
        Clock.frame = 0;
    }

    /** Sets the frame the roll's computation has reached; -1 stops the clock and hides the ball. */
    public static final void setFrame(final int a_frame) {
        Clock.frame = a_frame;
    }

    /** Moves the ball on by a_delta milliseconds. */
    public static final void update(final int a_delta) {
        if (Clock.frame >= 0) {
            Clock.time += a_delta;
        }
    }

    /** Whether all frames of the roll have been computed. */
    public static final boolean isDone() {
        return Clock.frame >= 0 && !Audio.isRecording();
    }

    /** Draws the ball. */
    public static final void paint(final Canvas a_g) {
        if (Clock.frame < 0) {
            return;
        }
        final int a_span = Clock.range << 1;
        final int a_travel = (Clock.time * SPEED / 1000) % (a_span << 1);
        final int a_x = a_travel < a_span ? a_travel - Clock.range : Clock.range - (a_travel - a_span);

        final int a_left = -a_g.graphics.getTranslateX();

        /* The whole width of the screen, whatever the canvas is translated by. */
        a_g.setClip(a_left, 0, Layout.width, Layout.height);
        a_g.drawImage(BALL_IMAGE, a_left + Layout.centerX + a_x, Clock.row, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** The top of the band the ball is drawn in. */
    public static final int getDirtyY() {
        return Clock.row - (Clock.size >> 1) - 1;
    }

    /** The height of the band the ball is drawn in. */
    public static final int getDirtyHeight() {
        return Clock.size + 2;
    }
}
