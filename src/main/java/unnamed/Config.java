package unnamed;

/**
 * The build's settings. This is the demo build: its play, trial and offer checks are
 * in force; the debug and cheat switches are off.
 */
public final class Config {
    /* Demo build: countdown screen with the plays left, counted in record store "demo_game". */
    public static boolean demoMode = true;
    public static int demoPlayLimit = 5;
    /* Playing time of a trial, in ms. */
    public static long demoTimeLimit = 300000L;
    /* Trial games end after trialLimit frames. */
    public static boolean trialMode = true;
    public static int trialLimit = 3;
    public static boolean trialActive = false;
    public static boolean trialEnabled = true;
    public static long trialTime = demoTimeLimit;
    /* The offer of the full game: menu entry, dialogs and the address they open. */
    public static boolean fullVersion = true;
    public static String url = "http://localhost/bowlstars/full";
    public static String title = "Get the full game";
    public static String infoTitle = "BowlStars";
    public static String newGameText = "Demo";
    public static String resumeText = "Demo over";
    public static boolean languageSet = false;
    /* Operator service entry; not in this build. */
    public static boolean extended = false;
    public static String serviceCode = null;
    public static String productCode = "0";
    public static String versionName = "1.0.0";
    public static int startMode = 0;
    public static int[] keyRemap = null;
    public static boolean loopMusic = true;
    public static int soundLevel = 50;
    public static int hapticDuration = 100;
    public static int vibrateMs = 200;
    public static boolean debugMode = false;
    public static int debugFrameCount = 0;
    public static boolean customGrid = false;
    public static int gridSize = 0;
    public static boolean compactLayout = false;
    public static int lineGap = 0;
    public static int marginX = 0;
    public static int marginY = 0;
    public static int menuOffsetY = 0;
    public static int scrollMargin = 0;
    public static int textOffsetY = 0;
    public static int topOffset = 0;
}
