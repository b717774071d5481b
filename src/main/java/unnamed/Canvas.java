package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's drawing wrapper over an lcdui Graphics: colours and styles are set
 * through its fields, images and fonts are addressed by resource id. Text is drawn
 * in its font's colour (Fonts), shapes in `color`; a fill uses `fillColor` when
 * `fillMode` is 1 and lines use `strokeColor` once it is set, for the current frame.
 */
public final class Canvas {
    public Graphics graphics = null;
    public int color = 0;
    public int fillColor = 0;
    public int strokeColor = -1;
    public int secondaryColor = 0;
    public int gradientColor = 0;
    public int fillMode = 0;
    public int fillStyle = 0;
    public int gradientStyle = 0;
    public int boxStyle = 0;
    private int font = 0;
    private static Image[] images = new Image[256];

    /* Starts a frame on the given Graphics. */
    public final void begin(Graphics g) {
        this.graphics = g;
        this.strokeColor = -1;
        this.fillMode = 0;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public final int getWidth() {
        return Layout.screenWidth;
    }

    public final int getHeight() {
        return Layout.screenHeight;
    }

    public final void setFont(int id) {
        this.font = id;
        this.graphics.setFont(Fonts.getFont(id));
    }

    public final void drawString(String text, int x, int y, int anchor) {
        drawSubstring(text, 0, text.length(), x, y, anchor);
    }

    public final void drawText(String text, int x, int y, int anchor) {
        drawSubstring(text, 0, text.length(), x, y, anchor);
    }

    public final void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
        if (length <= 0) {
            return;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= Fonts.getFont(this.font).getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        this.graphics.setColor(Fonts.getColor(this.font));
        this.graphics.drawSubstring(text, offset, length, x, y, textAnchor(anchor));
    }

    private static int textAnchor(int anchor) {
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        return anchor;
    }

    public final void drawImage(int id, int x, int y, int anchor) {
        Image image = image(id);
        if (image != null) {
            if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
                anchor |= Graphics.LEFT;
            }
            if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == 0) {
                anchor |= Graphics.TOP;
            }
            this.graphics.drawImage(image, x, y, anchor);
        }
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.setColor(this.strokeColor != -1 ? this.strokeColor : this.color);
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.setColor(this.fillMode == 1 ? this.fillColor : this.color);
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillBackground(int x, int y, int w, int h) {
        this.graphics.setColor(this.secondaryColor);
        this.graphics.fillRect(x, y, w, h);
    }

    /* Fills from `color` at the top to `gradientColor` at the bottom. */
    public final void fillGradient(int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            this.graphics.setColor(blend(this.color, this.gradientColor, i, h));
            this.graphics.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    private static int blend(int from, int to, int step, int steps) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 255;
            int b = (to >> shift) & 255;
            result |= (a + (b - a) * step / steps) << shift;
        }
        return result;
    }

    /* A box filled with fillColor and framed with color; boxStyle 3 fills and frames, 1 only frames. */
    public final void drawBox(int x, int y, int w, int h) {
        if ((this.boxStyle & 2) != 0) {
            this.graphics.setColor(this.fillColor);
            this.graphics.fillRect(x, y, w, h);
        }
        this.graphics.setColor(this.color);
        this.graphics.drawRect(x, y, w - 1, h - 1);
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final int getClipX() {
        return this.graphics.getClipX();
    }

    public final int getClipY() {
        return this.graphics.getClipY();
    }

    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    public final void translate(int dx, int dy) {
        this.graphics.translate(dx, dy);
    }

    public final int getTranslateY() {
        return this.graphics.getTranslateY();
    }

    /* The image of a resource id, loaded on first use. */
    private static Image image(int id) {
        if (id < 0 || id >= images.length) {
            return null;
        }
        if (images[id] == null) {
            loadImage(id);
        }
        return images[id];
    }

    public static final void loadImage(int id) {
        if (id < 0 || id >= images.length || images[id] != null) {
            return;
        }
        byte[] data = ResourceLoader.getResourceBytes(id);
        if (data != null) {
            try {
                images[id] = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                images[id] = null;
            }
        }
    }

    public static final void releaseImage(int id) {
        if (id >= 0 && id < images.length) {
            images[id] = null;
        }
    }

    public static final int getImageWidth(int id) {
        Image image = image(id);
        return image == null ? 0 : image.getWidth();
    }

    public static final int getImageHeight(int id) {
        Image image = image(id);
        return image == null ? 0 : image.getHeight();
    }

    public static final int fontHeight(int id) {
        return Fonts.getFont(id).getHeight();
    }

    public static final int stringWidth(int id, String text) {
        return Fonts.getFont(id).stringWidth(text);
    }

    public static final int substringWidth(int id, String text, int offset, int length) {
        return Fonts.getFont(id).substringWidth(text, offset, length);
    }

    /* The text broken into the lines that lineEnd gives; no lines for no text. */
    public static final Vector wrap(String text, int id, int maxWidth) {
        Vector lines = new Vector();
        int i = 0;
        while (text != null && i < text.length()) {
            int end = lineEnd(text, i, id, maxWidth);
            lines.addElement(text.substring(i, end));
            i = StringTable.skipWhitespace(text, end);
        }
        return lines;
    }

    /* The end of the line that starts at `start`: a newline, or the last break that fits maxWidth. */
    public static final int lineEnd(String text, int start, int id, int maxWidth) {
        Font f = Fonts.getFont(id);
        int end = start;
        int lastBreak = -1;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (c == '\n' || c == '\r') {
                return end;
            }
            if (f.substringWidth(text, start, end - start + 1) > maxWidth) {
                if (lastBreak > start) {
                    return lastBreak;
                }
                return end > start ? end : end + 1;
            }
            if (c == ' ') {
                lastBreak = end;
            }
            end++;
        }
        return end;
    }
}
