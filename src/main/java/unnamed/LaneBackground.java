/*
 * Shows a full-screen text panel made of string 216, a blank line and string 217 formatted with
 * the given number, and paints it over a grid of lines two pixels apart. paintGrid also tiles
 * backgroundImage every 16 pixels when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LaneBackground {
    public long timeStamp = 0L;
    private ListBox infoPanel;
    private Image backgroundImage;

    /**
     * The panel is sized to the whole screen, formatted, centred and shown at once, so paintGrid
     * can draw it with no further setup.
     */
    public LaneBackground(int a_title) {
        StringBuffer m_buffer = new StringBuffer(256);

        Object str = null;
        Object obj = null;

        m_buffer.append(StringTable.getString(216));
        m_buffer.append("\n\n").append(StringTable.getFormattedString(217, new String[] { Integer.toString(a_title) }));

        this.infoPanel = new ListBox(m_buffer.toString(), 1, 17, 3, -1,
                false);

        this.infoPanel.setViewSize(Layout.width,
                Layout.height);

        this.infoPanel.setSize(Layout.width,
                Layout.height);

        this.infoPanel.format();
        this.infoPanel.loadSlot();

        this.infoPanel.setPosition(Layout.centerX, Layout.centerY);

        this.infoPanel.show(0);
    }

    public final void paintGrid(Canvas a_g) {
        // Lines two pixels apart in colour 0 in both directions form the grid; the tiled image and
        // the panel are drawn on top.
        a_g.color = 0;

        /* Draw grid. */
        for (int i = 0; i < Layout.width; i += 2) {
            a_g.drawLine(i, 0, i, Layout.height);
        }

        for (int i = 0; i < Layout.height; i += 2) {
            a_g.drawLine(0, i, Layout.width, i);
        }

        if (this.backgroundImage != null) {
            for (int i = 0; i < Layout.width; i += 16) {
                for (int j = 0; j < Layout.height; j += 16) {
                    a_g.graphics.drawImage(this.backgroundImage, i, j,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        /* Draw information panel. */
        this.infoPanel.paint(a_g);
    }
}
