package unnamed;

/**
 * Hosts a scene shown alone, with nothing under it (GameScreen2.pushOverlay): the
 * game, or the dialog that follows it. A hosted dialog knows its host, and closing
 * it leads back to the menus.
 */
public final class OverlayScene implements ActionListener {
    private final ActionListener overlay;

    public OverlayScene(ActionListener overlay) {
        this.overlay = overlay;
        if (overlay instanceof Dialog) {
            ((Dialog) overlay).scene = this;
        }
    }

    public void enter() {
        this.overlay.enter();
    }

    public void release() {
        this.overlay.release();
    }

    public void resume() {
        this.overlay.resume();
    }

    public void update(int dt) {
        this.overlay.update(dt);
    }

    public void paint(Canvas g) {
        if (this.overlay instanceof Dialog) {
            GameUtil.fillScreen(g, 0);
        }
        this.overlay.paint(g);
    }

    public void keyPressed(int key) {
        this.overlay.keyPressed(key);
    }

    public void keyReleased(int key) {
        this.overlay.keyReleased(key);
    }

    public int translateKey(int keyCode, int flags) {
        return this.overlay.translateKey(keyCode, flags);
    }

    public boolean isLocked() {
        return this.overlay.isLocked();
    }
}
