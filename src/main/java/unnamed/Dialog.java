package unnamed;

/**
 * A dialog shown over the scene below it: a title, a text box and a list of
 * answers chosen with left/right and fire; the back key answers -1 unless the
 * dialog's alignment is 2 (a question that must be answered). The answer goes to
 * the listener screen's handleSelection; a dialog with no listener leads back to
 * the menus.
 */
public class Dialog implements ActionListener {
    /* 2: the back key does not close the dialog. */
    public int alignment = 0;
    /* 1: a long text that takes the whole screen and scrolls. */
    public int style = 0;
    /* The scene that hosts the dialog when it is shown alone (OverlayScene); closing it leads back to the menus through the splash (state 2). */
    public ActionListener scene = null;
    public String title;
    public ListBox textBox;
    public ListMenu answers = new ListMenu(null);
    public ActionListener listener = null;
    /* The address the first answer opens when no screen listens (the offer of the full game), or null. */
    public String url = null;
    private int posX = Layout.centerX;
    private int posY = Layout.bottom;
    private int anchor;

    public Dialog(String title, String text, int anchor) {
        this.title = title;
        this.anchor = anchor;
        this.textBox = new ListBox(text, 1, 17, 17, -1, true);
    }

    public final void addItem(String item) {
        this.answers.addItem(item);
    }

    public final void setSelected(int index) {
        this.answers.select(index);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void enter() {
        if (this.alignment == 2) {
            // a question that must be answered has no back key
            BaseScreen.setLeftLabel(null);
        }
        if (this.style == 1 && this.title != null) {
            // a long text comes as the title: it goes into the scrolling box, the caption above it
            String caption = this.textBox.text;
            this.textBox.setText(this.title);
            this.title = caption;
        }
        layout();
    }

    /* Stacks title, text and answers upwards from the anchor point. */
    public final void layout() {
        this.answers.loadSlot();
        int lineHeight = Canvas.fontHeight(1);
        int answersHeight = this.answers.items != null ? lineHeight + 10 : 0;
        int titleHeight = this.title != null ? countLines(this.title) * lineHeight + 4 : 0;
        int room = this.posY - titleHeight - answersHeight - 4;
        this.textBox.setViewSize(Layout.width - 10, this.style == 1 ? room : Math.min(room, Layout.height >> 1));
        this.textBox.format();
        if (this.textBox.text == null || this.textBox.text.length() == 0) {
            this.textBox.setSize(this.textBox.width, 0);
        }
        int bottom = (this.anchor & 32) != 0 ? this.posY : this.posY + this.textBox.height + answersHeight + titleHeight;
        this.answers.setPosition(this.posX, bottom - 2);
        this.answers.layout();
        this.textBox.setPosition(this.posX, bottom - answersHeight - this.textBox.height);
    }

    /* The lines of the title as GameUtil.drawTextRun wraps them. */
    private static int countLines(String text) {
        return Math.max(Canvas.wrap(text, 1, Layout.width - 10).size(), 1);
    }

    public void release() {
    }

    public void resume() {
        layout();
    }

    public void update(int dt) {
        this.answers.tick(dt);
    }

    public void paint(Canvas g) {
        int lineHeight = Canvas.fontHeight(1);
        int boxTop = this.textBox.y - (this.title != null ? countLines(this.title) * lineHeight + 4 : 0) - 4;
        int boxBottom = this.answers.items != null ? this.answers.y + 2 : this.textBox.bottom + 4;
        g.color = 0x102060;
        g.fillRect(2, boxTop, Layout.width - 4, boxBottom - boxTop);
        g.color = 0xFFFFFF;
        g.drawLine(2, boxTop, Layout.width - 3, boxTop);
        g.drawLine(2, boxBottom, Layout.width - 3, boxBottom);
        if (this.title != null) {
            GameUtil.drawTextRun(g, this.title, 1, Layout.width - 10, Layout.centerX, boxTop + 2, 17);
        }
        if (this.textBox.height > 0) {
            this.textBox.paint(g);
        }
        if (this.answers.items != null) {
            this.answers.paint(g);
            g.translate(this.answers.x, this.answers.y);
            this.answers.drawArrows(g);
            g.translate(-this.answers.x, -this.answers.y);
        }
    }

    public void keyPressed(int key) {
        if (key == 1 || key == 2) {
            this.answers.scrollSelection(key);
        } else if (key == 4 || key == 8) {
            this.textBox.keyPressed(key);
        } else if (key == 512) {
            choose(this.answers.items != null ? this.answers.selected : 0);
        } else if (key == 256 && this.alignment != 2) {
            choose(-1);
        }
    }

    public void keyReleased(int key) {
    }

    public int translateKey(int keyCode, int flags) {
        return flags;
    }

    public boolean isLocked() {
        return false;
    }

    /* Closes the dialog with an answer. */
    public final void choose(int index) {
        if (this.scene != null) {
            GameScreen2.clearScene();
            GameScreen2.state = 2;
        } else {
            GameScreen2.popScene();
        }
        if (this.listener instanceof BaseScreen) {
            ((BaseScreen) this.listener).onDialogClosed(index);
        } else if (this.url != null && index == 0) {
            // the offer after a trial (LanguageScreen.buildSelectDialog): its first answer takes it
            try {
                Debugger.openUrl(this.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
