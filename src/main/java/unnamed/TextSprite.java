package unnamed;

import java.util.Vector;

/**
 * A sprite of text wrapped into lines no wider than its maximum width, sized to
 * its lines.
 */
public class TextSprite extends SlotSprite {
    public int fontId;
    public int maxWidth;
    public String text = null;
    public Vector lines;

    public TextSprite(String text, int fontId, int maxWidth, int anchor) {
        super(-1, anchor);
        this.fontId = fontId;
        this.maxWidth = maxWidth;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        this.lines = Canvas.wrap(text, this.fontId, this.maxWidth);
    }

    /* Sizes the sprite to its lines. */
    public final void layoutText() {
        int w = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            w = Math.max(w, Canvas.stringWidth(this.fontId, (String) this.lines.elementAt(i)));
        }
        setSize(w, this.lines.size() * Canvas.fontHeight(this.fontId));
    }

    public void loadSlot() {
        super.loadSlot();
        layoutText();
    }

    public void paintSlot(Canvas g) {
        g.setFont(this.fontId);
        int lineHeight = Canvas.fontHeight(this.fontId);
        for (int i = 0; i < this.lines.size(); i++) {
            g.drawString((String) this.lines.elementAt(i), this.width >> 1, i * lineHeight, 17);
        }
    }
}
