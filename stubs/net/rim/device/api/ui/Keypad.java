/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.ui.Keypad).
 * A BlackBerry key code holds the key character in its high 16 bits.
 */
package net.rim.device.api.ui;

public final class Keypad {
    public static int key(int keycode) {
        return keycode >>> 16;
    }
}
