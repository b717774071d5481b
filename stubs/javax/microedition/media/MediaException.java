/*
 * Stand-in for the Mobile Media API (JSR-135, javax.microedition.media), which no
 * registry serves for MicroEmulator. Only the members that the game calls.
 */
package javax.microedition.media;

public class MediaException extends Exception {
    public MediaException(String reason) {
        super(reason);
    }
}
