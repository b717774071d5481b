/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system.Application).
 * Holds the registered key and trackwheel listeners; the game's framework screen
 * (unnamed.Debugger) hands each key press to the key listeners first, as the
 * BlackBerry event dispatcher does.
 */
package net.rim.device.api.system;

import java.util.Vector;

public class Application {
    private final Vector keyListeners = new Vector();
    private final Vector trackwheelListeners = new Vector();

    public void addKeyListener(KeyListener listener) {
        keyListeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
        trackwheelListeners.addElement(listener);
    }

    /** Offers a key press (key character in the high 16 bits) to the listeners; true when one consumed it. */
    public boolean keyDown(int keycode, int time) {
        for (int i = 0; i < keyListeners.size(); i++) {
            if (((KeyListener) keyListeners.elementAt(i)).keyDown(keycode, time)) {
                return true;
            }
        }
        return false;
    }
}
