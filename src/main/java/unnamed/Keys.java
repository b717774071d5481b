package unnamed;

/**
 * Key codes of the phone's keys that the game reads: the left soft key, which reaches
 * the scenes as the back flag 256, doubles as the back key.
 */
public final class Keys {
    public static int softKey = -6;
    public static int backKey = -6;
}
