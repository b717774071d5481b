/*
 * Collects helpers the screens share for random numbers, screen filling, wrapped text, renderer
 * creation, time text and key-to-flag mapping. It also holds one piece of shared state, a
 * key-sequence cheat. checkCheatCode walks through the sequence while cheatEnabled is set and
 * unlocks at its end, and activateCheat has effect only after that unlock.
 */
package unnamed;

import java.util.Random;

public final class GameUtil {
    public static boolean cheatEnabled;
    private static final Random random;
    private static final int[] cheatSequence;
    private static int cheatIndex;
    private static boolean cheatUnlocked;
    private static boolean cheatActivated;

    /**
     * Takes the remainder before the absolute value, so a positive bound gives 0 to bound-1; a
     * bound of 0 throws ArithmeticException.
     */
    public static final int randomInt(final int bound) {
        return Math.abs(GameUtil.random.nextInt() % bound);
    }

    public static final void fillScreen(final Canvas g, final int color) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.color = color;
        g.fillStyle = 1;
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    // Draws the text wrapped into lines, moving down or up per line depending on the anchor
    public static final int drawTextRun(final Canvas g, final String text, final int font, final int maxWidth, final int x, final int y, final int anchor) {
        int lineY = y;
        int i = 0;
        g.setFont(font);
        final int lineHeight = Canvas.fontHeight(font);
        // After each line the whitespace is skipped, so the next line never starts with a blank.
        // With bit 0x10 or 0x2, three lines of height 12 from y 100 return 136; with neither those
        // bits nor 0x20, every line is drawn at y. Empty text draws nothing and returns y.
        while (i < text.length()) {
            final int end = Canvas.lineEnd(text, i, font, maxWidth);
            g.drawSubstring(text, i, end - i, x, lineY, anchor);
            if ((anchor & 0x10) != 0x0 || (anchor & 0x2) != 0x0) {
                lineY += lineHeight;
            }
            else if ((anchor & 0x20) != 0x0) {
                lineY -= lineHeight;
            }
            i = StringTable.skipWhitespace(text, end);
        }
        return lineY;
    }

    /**
     * Types 1 to 4 each build a different renderer; any other type gives null, which the caller
     * has to handle.
     */
    public static final GameScreen4 createRenderer(final int type) {
        switch (type) {
            case 1: {
                return new GameScreen3();
            }
            case 2: {
                return new MatchGameScreen();
            }
            case 3: {
                return new TextRenderer();
            }
            case 4: {
                return new GameScreen();
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Drops leftover milliseconds and pads both parts, e.g. 125500 ms gives 125 s, 2 min 5 s,
     * "02:05"; minutes are not capped at 59.
     */
    public static final String formatTime(final int ms) {
        final int totalSec = ms / 1000;
        final int minutes = totalSec / 60;
        final int seconds = totalSec % 60;
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Only values under 10 get a leading zero, so 7 gives "07" and 100 stays "100".
     */
    public static final String padTwoDigits(final int n) {
        if (n < 10) {
            return "0" + Integer.toString(n);
        }
        return Integer.toString(n);
    }

    public static final boolean isCheatUnlocked() {
        return GameUtil.cheatUnlocked;
    }

    /**
     * Advances only on an exact match at the current position; a wrong flag leaves the position as
     * it is rather than restarting, and the index resets only while cheatEnabled is false.
     * Reaching the end unlocks and plays sound 2 once, and later calls do nothing because the
     * index stays at the length.
     */
    public static final void checkCheatCode(final int keyFlag) {
        if (GameUtil.cheatEnabled) {
            if (GameUtil.cheatIndex < GameUtil.cheatSequence.length && GameUtil.cheatSequence[GameUtil.cheatIndex] == keyFlag) {
                ++GameUtil.cheatIndex;
                if (GameUtil.cheatIndex == GameUtil.cheatSequence.length) {
                    GameUtil.cheatUnlocked = true;
                    Device.stopSound();
                    Device.playSound(2, false);
                }
            }
        }
        else {
            GameUtil.cheatIndex = 0;
        }
    }

    public static final boolean isCheatActivated() {
        return GameUtil.cheatActivated;
    }

    public static final void activateCheat() {
        if (isCheatUnlocked()) {
            GameUtil.cheatActivated = true;
            Device.stopSound();
            Device.playSound(2, false);
        }
    }

    public static final void deactivateCheat() {
        GameUtil.cheatActivated = false;
    }

    /**
     * Several codes share a flag, e.g. 50 and 1 both give 4 and 53 and -8 both give 512; an
     * unknown code gives 0.
     */
    public static final int keyToFlag(final int keyCode) {
        if (keyCode == 42) {
            return 64;
        }
        if (keyCode == 35) {
            return 128;
        }
        if (keyCode == 48) {
            return 32;
        }
        if (keyCode == 49) {
            return 2048;
        }
        if (keyCode == 50) {
            return 4;
        }
        if (keyCode == 51) {
            return 4096;
        }
        if (keyCode == 52) {
            return 1;
        }
        if (keyCode == 53) {
            return 512;
        }
        if (keyCode == 54) {
            return 2;
        }
        if (keyCode == 55) {
            return 8192;
        }
        if (keyCode == 56) {
            return 8;
        }
        if (keyCode == 57) {
            return 16384;
        }
        if (keyCode == 1) {
            return 4;
        }
        if (keyCode == 6) {
            return 8;
        }
        if (keyCode == 2) {
            return 1;
        }
        if (keyCode == 5) {
            return 2;
        }
        if (keyCode == -8) {
            return 512;
        }
        if (keyCode == Keys.softKey) {
            return 256;
        }
        return 0;
    }

    static {
        GameUtil.cheatEnabled = false;
        random = new Random();
        // The sequence is in keyToFlag flag values, so it is entered with keys whose codes map to
        // 4, 2 and 4096.
        cheatSequence = new int[] { 4, 2, 4096, 4, 4096 };
        GameUtil.cheatIndex = 0;
        GameUtil.cheatUnlocked = false;
        GameUtil.cheatActivated = false;
    }
}
