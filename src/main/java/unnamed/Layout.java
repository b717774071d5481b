package unnamed;

/**
 * Screen geometry, computed from the screen's size: the screen and its centre, the
 * content area above the soft-key bar, the anchor points of logos, lists and dialogs,
 * and the lane camera (16.16 fixed point) of the game screens.
 */
public final class Layout {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int width = 240;
    public static int height = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    /* Centre x of logos, lists and dialogs. */
    public static int left = 120;
    public static int titleOffsetX = 120;
    /* Centre y of the logo above the lists. */
    public static int top = 106;
    public static int listY = 106;
    /* Bottom of the content area, above the soft-key bar. */
    public static int bottom = 300;
    public static int containerWidth = 240;
    public static int containerHeight = 300;
    public static int scrollMargin = 10;
    public static int focalLength = 0;
    public static int cameraHeight = 0;
    /* Control points of the pendulum's curve: x0, y0, x1, y1, x2, y2 (16.16). */
    public static int[] curve = new int[6];

    public static final void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        left = centerX;
        titleOffsetX = centerX;
        top = h / 3;
        listY = top;
        bottom = h - Metrics.softKeyHeight();
        containerWidth = w;
        containerHeight = bottom;
        // a lateral offset of the lane's half width spans 2/5 of the width at the foul line (depth 263411)
        int span = w * 2 / 5;
        focalLength = (int) (span * 263411L * MathUtil.ONE / Engine.LANE_HALF_WIDTH);
        // and the foul line lies 3/5 of the height below the pins
        cameraHeight = (h * 3 / 5) * Engine.LANE_HALF_WIDTH / span;
        int r = w >> 2;
        curve[0] = 0;
        curve[1] = 0;
        curve[2] = (r * 3 / 5) << 16;
        curve[3] = 0;
        curve[4] = r << 16;
        curve[5] = -(r >> 1) << 16;
    }
}
