package unnamed;

public class ScrollingLabel extends SlotSprite {
    public int fontId;
    public int fontHeight;
    public int textWidth;
    public int align;
    public int areaX = 0;
    public int areaY = 0;
    public int areaWidth = 0;
    public int areaHeight = 0;
    public int scrollOffset = 0;
    public int scrollTick;
    public String text = null;
    public static long lastBlinkTime = System.currentTimeMillis();
    public static boolean blinkOn = false;

    public ScrollingLabel(String text, int fontId, int align, int imageId, int anchor) {
        super(imageId, anchor);
        this.align = align;
        setFont(fontId);
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        if (text != null) {
            this.textWidth = Canvas.stringWidth(this.fontId, text);
        } else {
            this.textWidth = 0;
        }
        this.scrollOffset = 0;
    }

    public final void setFont(int fontId) {
        this.fontId = fontId;
        this.fontHeight = Canvas.fontHeight(fontId);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
    }

    public void layoutText() {
        if (this.preferredWidth == -1) {
            setSize(this.textWidth, this.fontHeight);
        }
        setBounds(0, 0, this.width, this.height);
    }

    public void tick(int dt) {
        super.tick(dt);
        if (this.textWidth > this.areaWidth) {
            this.scrollTick += dt;
            if (this.scrollTick >= 200) {
                this.scrollTick = 0;
                scrollOffset++;
                if (scrollOffset > text.length()) {
                    scrollOffset = 0;
                }
            }
        }
    }

    public void drawBase(Canvas canvas) {
        super.paintSlot(canvas);
    }

    public final void paintSlot(Canvas canvas) {
        drawBase(canvas);
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        canvas.setClip(clipX + this.areaX, clipY + this.areaY, this.areaWidth, this.areaHeight);
        canvas.setFont(this.fontId);
        drawLines(canvas);
        canvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void drawLines(Canvas canvas) {
        if (this.text == null) {
            return;
        }

        int drawX = this.areaX;
        int drawY = 0;

        if ((this.align & 0x4) != 0) {
            drawX += 5;
        } else if ((this.align & 0x8) != 0) {
            drawX = this.width - 5 - drawX;
        } else if ((this.align & 0x1) != 0) {
            drawX = this.width >> 1;
        }

        if ((this.align & 0x10) != 0) {
            drawY = this.areaY;
        } else if ((this.align & 0x20) != 0) {
            drawY = this.areaY + this.areaHeight;
        } else if ((this.align & 0x2) != 0) {
            drawY = this.areaY + (this.areaHeight >> 1);
        }

        if (this.textWidth < this.areaWidth) {
            if (this.text.equals(StringTable.getString(221)) == false) {
                canvas.drawText(this.text, drawX, drawY, this.align);
            } else {
                if (System.currentTimeMillis() - lastBlinkTime > 400) {
                    blinkOn = !blinkOn;
                    lastBlinkTime = System.currentTimeMillis();
                }
                if (blinkOn) {
                    canvas.drawText(this.text, drawX, drawY, this.align);
                }
            }
        } else {
            try {
                int alignFlags = this.align;
                if ((alignFlags & 0x8) != 0) {
                    alignFlags &= ~0x8; // Remove right alignment
                } else if ((alignFlags & 0x1) != 0) {
                    alignFlags &= ~0x1; // Remove center alignment
                }
                alignFlags |= 0x4; // Left align always

                // Draw scrolling part of the text
                canvas.drawSubstring(this.text, scrollOffset, this.text.length() - scrollOffset, this.areaX, drawY, alignFlags);

                String extraText = StringTable.getString(4);
                int extraTextWidth = Canvas.stringWidth(this.fontId, extraText);

                int scrollWidth = Canvas.substringWidth(this.fontId, this.text, scrollOffset, this.text.length() - scrollOffset);

                if (scrollWidth < this.areaWidth) {
                    // Wrap around: separator, then the start of the text
                    canvas.drawText(extraText, this.areaX + scrollWidth, drawY, alignFlags);
                    canvas.drawSubstring(this.text, 0, scrollOffset, this.areaX + scrollWidth + extraTextWidth, drawY, alignFlags);
                }
            } catch (StringIndexOutOfBoundsException exc) {
                // scroll offset out of range for the current text; skip this frame
            }
        }
    }

    public void loadSlot() {
        super.loadSlot();
        layoutText();
    }
}
