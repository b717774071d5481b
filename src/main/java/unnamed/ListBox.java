package unnamed;

import java.util.Vector;

/**
 * A box of text wrapped into lines within its view size, on its style's image (or
 * a dark panel when the style is -1); a scrolling box moves its lines with up and
 * down when they do not all fit.
 */
public class ListBox extends SlotSprite {
    public int fontId;
    public int align;
    public boolean scrollable;
    public String text = null;
    public Vector lines;
    public int scrollIndex = 0;
    public int viewWidth;
    public int viewHeight;

    public ListBox(String text, int fontId, int align, int anchor, int style, boolean scrollable) {
        super(style, anchor);
        this.fontId = fontId;
        this.align = align;
        this.scrollable = scrollable;
        this.viewWidth = Layout.width - 10;
        this.viewHeight = Layout.bottom - 10;
        setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        this.scrollIndex = 0;
        format();
    }

    public final void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /* Wraps the text into lines and sizes the box to them, within the view size. */
    public final void format() {
        this.lines = Canvas.wrap(this.text, this.fontId, this.viewWidth - 10);
        int h = Math.min(getTextHeight() + 10, this.viewHeight);
        setSize(this.imageId > -1 ? Math.max(this.imageWidth, this.viewWidth) : this.viewWidth, Math.max(h, this.imageHeight));
    }

    public final int getTextHeight() {
        return this.lines.size() * Canvas.fontHeight(this.fontId);
    }

    private int visibleLines() {
        return Math.max(1, (this.height - 10) / Canvas.fontHeight(this.fontId));
    }

    public void loadSlot() {
        super.loadSlot();
        format();
    }

    /* Up (4) and down (8) scroll the lines of a scrolling box. */
    public final void keyPressed(int key) {
        if (!this.scrollable) {
            return;
        }
        if (key == 4 && this.scrollIndex > 0) {
            this.scrollIndex--;
        } else if (key == 8 && this.scrollIndex + visibleLines() < this.lines.size()) {
            this.scrollIndex++;
        }
    }

    public final void keyReleased(int key) {
    }

    public void paintSlot(Canvas g) {
        if (this.imageId == -1) {
            g.color = 0x202040;
            g.fillRect(0, 0, this.width, this.height);
            g.color = 0xFFFFFF;
            g.drawLine(0, 0, this.width - 1, 0);
            g.drawLine(0, this.height - 1, this.width - 1, this.height - 1);
        } else {
            super.paintSlot(g);
        }
        g.setFont(this.fontId);
        int lineHeight = Canvas.fontHeight(this.fontId);
        int x = (this.align & 1) != 0 ? this.width >> 1 : ((this.align & 8) != 0 ? this.width - 5 : 5);
        int count = Math.min(visibleLines(), this.lines.size() - this.scrollIndex);
        int y = 5;
        if ((this.align & 2) != 0) {
            y = (this.height - count * lineHeight) >> 1;
        }
        for (int i = 0; i < count; i++) {
            g.drawString((String) this.lines.elementAt(this.scrollIndex + i), x, y + i * lineHeight, (this.align & 13) | 16);
        }
        if (this.scrollIndex > 0) {
            g.drawString(StringTable.getString(2), this.width - 2, 2, 24);
        }
        if (this.scrollIndex + count < this.lines.size()) {
            g.drawString(StringTable.getString(3), this.width - 2, this.height - 2, 40);
        }
    }
}
