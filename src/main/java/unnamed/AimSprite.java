package unnamed;

/**
 * The panel that slides in at a corner of the lane view: the ball in play, the
 * player's name, and after a roll a light for how it went (resultLight: 1 few pins
 * left, 0 some, 2 many; -1 none yet).
 */
public final class AimSprite extends SlotSprite {
    public int resultLight = -1;
    public int ballType = 0;
    public String text = null;

    public AimSprite(int anchor, int style) {
        super(style, anchor);
    }

    public final void setBallType(int type) {
        this.ballType = type;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void loadSlot() {
        super.loadSlot();
        if (this.imageId < 0) {
            setSize(Math.max(60, this.text == null ? 0 : Canvas.stringWidth(2, this.text) + 8), 40);
        }
    }

    public final void paintSlot(Canvas g) {
        if (this.imageId < 0) {
            g.color = 0x202040;
            g.fillRect(0, 0, this.width, this.height);
        } else {
            super.paintSlot(g);
        }
        g.drawImage(105 + this.ballType, 4, 4, 20);
        if (this.resultLight >= 0) {
            g.color = this.resultLight == 1 ? 0x20C020 : (this.resultLight == 0 ? 0xE0C020 : 0xD02020);
            g.fillRect(this.width - 14, 6, 10, 10);
        }
        if (this.text != null) {
            g.setFont(2);
            g.drawString(this.text, 4, this.height - 2, 36);
        }
    }
}
