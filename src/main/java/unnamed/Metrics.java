package unnamed;

/**
 * Text metrics of the screens: the height of a line of the main font and the margin
 * that dialogs keep above the soft-key bar.
 */
public final class Metrics {
    public static int lineHeight = 20;
    public static int bottomMargin = 4;

    /* Height of the soft-key bar, one line of the main font; sets the line metrics. */
    public static final int softKeyHeight() {
        lineHeight = Canvas.fontHeight(1) + 4;
        return lineHeight;
    }
}
