package unnamed;

import java.util.Vector;

/**
 * A menu screen: a backdrop, the bar at the bottom with the soft-key labels, the
 * screen's entry list (lb, a ListMenu whose hint is the screen's title) and its own
 * sprites. Left and right move through the entries; a screen that has a parent goes
 * back to it with the back key. scheduleSwitch slides the screen out and then shows
 * the pending dialog or the next screen; scheduleReturn slides it back in. The
 * answer of a dialog whose listener is the screen comes to handleSelection.
 */
public abstract class BaseScreen implements ActionListener {
    public static String leftLabel = null;
    public static String rightLabel = null;
    /* The chosen entry of the screen shown. */
    public static int state = -1;
    public String title;
    public ActionListener parentScene;
    public ActionListener nextScreen = null;
    public ListMenu lb;
    public SlotSprite backdrop;
    public SlotSprite bottomBar;
    public SlotSprite form = null;
    public Vector components = new Vector();
    private int switchTime = -1;
    private int transitions = 0;

    public BaseScreen(String title, ActionListener parent) {
        this.title = title;
        this.parentScene = parent;
        this.backdrop = new SlotSprite(-2, 3);
        this.bottomBar = new SlotSprite(-1, 33);
        this.lb = new ListMenu(title);
        this.backdrop.setSize(Layout.width, Layout.height);
        this.bottomBar.setSize(Layout.width, Layout.height - Layout.bottom);
        add(this.backdrop);
        add(this.bottomBar);
        add(this.lb);
    }

    public final void add(MenuBase sprite) {
        this.components.addElement(sprite);
    }

    public final void setForm(SlotSprite form) {
        this.form = form;
        add(form);
    }

    public static final void setLeftLabel(String label) {
        leftLabel = label;
    }

    public static final void setRightLabel(String label) {
        rightLabel = label;
    }

    /* The prompt of the entry list in the language of the entry. */
    public static final void showPrompt(String prompt) {
        rightLabel = prompt;
    }

    public static final void clearLabels() {
        leftLabel = null;
        rightLabel = null;
    }

    /* Forgets the chosen entry, so that no dialog of it is pending. */
    public static final void dismissAll() {
        state = -1;
    }

    public void enter() {
        requestResources(100);
        onResourcesLoaded();
    }

    public void requestResources(int step) {
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).requestResources(step);
        }
    }

    public void onResourcesLoaded() {
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).loadSlot();
        }
        relayout();
        onShow();
    }

    public void releaseResources() {
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).unloadSlot();
        }
    }

    public void relayout() {
        this.backdrop.setPosition(Layout.centerX, Layout.centerY);
        this.bottomBar.setPosition(Layout.centerX, Layout.height);
        this.lb.setPosition(Layout.centerX, Layout.bottom - Metrics.lineHeight);
        this.lb.layout();
    }

    /* The screen is shown: its entry as the list now stands, and it slides in. */
    public void onShow() {
        this.lb.select(this.lb.selected);
        scheduleReturn(450);
    }

    /* The screen is left: a dialog answered just before does not lead to another one. */
    public void release() {
        this.transitions++;
        releaseResources();
    }

    public void resume() {
        onShow();
    }

    /* Slides the screen's sprites out; after ms the pending dialog or next screen is shown. */
    public final void scheduleSwitch(int ms) {
        this.transitions++;
        this.switchTime = ms;
        for (int i = 1; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).hide(ms);
        }
    }

    /* Slides the screen's sprites back in, with its soft-key labels: back (exit on the main menu) and select. */
    public final void scheduleReturn(int ms) {
        setLeftLabel(StringTable.getString(this.parentScene != null ? 28 : 58));
        setRightLabel(StringTable.getString(55));
        this.transitions++;
        this.switchTime = -1;
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).show(ms);
        }
    }

    /* Shows the dialog of the chosen entry; here, the next screen if there is one. */
    public void showPendingDialog() {
        ActionListener next = this.nextScreen;
        this.nextScreen = null;
        if (next != null && next == this.parentScene) {
            GameScreen2.popScene();
            next.resume();
        } else if (next != null) {
            GameScreen2.pushScene(next);
        }
    }

    public void handleSelection(int index) {
    }

    /* A dialog of the screen was answered; a dialog that follows from the answer is shown. */
    public final void onDialogClosed(int index) {
        int before = this.transitions;
        handleSelection(index);
        if (this.transitions == before) {
            showPendingDialog();
        }
    }

    /* Left and right move through the entries; back goes to the parent screen. */
    public boolean handleCommand(int command) {
        if (command == 1 || command == 2) {
            return this.lb.scrollSelection(command);
        }
        if (command == 256 && this.parentScene != null) {
            state = -1;
            this.nextScreen = this.parentScene;
            scheduleSwitch(450);
            return true;
        }
        return false;
    }

    public void update(int dt) {
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).tick(dt);
        }
        if (this.switchTime >= 0) {
            this.switchTime -= dt;
            if (this.switchTime < 0) {
                showPendingDialog();
            }
        }
    }

    public void paintBackground(Canvas g) {
    }

    public void paintForeground(Canvas g) {
    }

    public void paint(Canvas g) {
        GameUtil.fillScreen(g, 0);
        paintBackground(g);
        for (int i = 0; i < this.components.size(); i++) {
            ((MenuBase) this.components.elementAt(i)).paint(g);
        }
        g.translate(this.lb.x, this.lb.y);
        this.lb.drawArrows(g);
        g.translate(-this.lb.x, -this.lb.y);
        paintForeground(g);
        g.setFont(1);
        if (leftLabel != null) {
            g.drawString(leftLabel, 3, Layout.height - 2, 36);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, Layout.width - 3, Layout.height - 2, 40);
        }
    }

    public void keyPressed(int key) {
        handleCommand(key);
    }

    public void keyReleased(int key) {
    }

    public int translateKey(int keyCode, int flags) {
        return flags;
    }

    public boolean isLocked() {
        return this.switchTime >= 0;
    }
}
