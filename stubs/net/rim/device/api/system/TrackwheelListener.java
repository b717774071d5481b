/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system.TrackwheelListener).
 * Only the members that the game implements. The emulated phone has no trackwheel.
 */
package net.rim.device.api.system;

public interface TrackwheelListener {
    boolean trackwheelClick(int status, int time);

    boolean trackwheelUnclick(int status, int time);

    boolean trackwheelRoll(int amount, int status, int time);
}
