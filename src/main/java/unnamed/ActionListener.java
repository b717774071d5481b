package unnamed;

/**
 * A scene that GameScreen2 drives: screens, dialogs, overlays and the game itself.
 * enter when shown, release when left or paused, resume when shown again; frame
 * times to update, painting to paint; translateKey turns a key code and its flags
 * into the action key that keyPressed/keyReleased receive.
 */
public interface ActionListener {
    void enter();

    void release();

    void resume();

    void update(int dt);

    void paint(Canvas g);

    void keyPressed(int key);

    void keyReleased(int key);

    int translateKey(int keyCode, int flags);

    boolean isLocked();
}
