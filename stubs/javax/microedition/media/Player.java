/*
 * Stand-in for the Mobile Media API (JSR-135): javax.microedition.media.Player.
 * Only the members that the game calls.
 */
package javax.microedition.media;

public interface Player {
    int STARTED = 400;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    void setLoopCount(int count);

    int getState();
}
