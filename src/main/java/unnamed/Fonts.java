package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

/**
 * The game's fonts by id: the phone's system fonts with a text colour each, read
 * from the font table of resources.dat (count, then face, style, size and RGB colour).
 */
public final class Fonts {
    private static Font[] fonts = new Font[0];
    private static int[] colors = new int[0];

    public static final void loadFonts(DataInputStream dis) throws IOException {
        int count = dis.readUnsignedByte();
        fonts = new Font[count];
        colors = new int[count];
        for (int i = 0; i < count; i++) {
            int face = dis.readUnsignedByte();
            int style = dis.readUnsignedByte();
            int size = dis.readUnsignedByte();
            fonts[i] = Font.getFont(face, style, size);
            colors[i] = (dis.readUnsignedByte() << 16) | (dis.readUnsignedByte() << 8) | dis.readUnsignedByte();
        }
    }

    /* The font of an id; ids past the table use the default font. */
    public static final Font getFont(int id) {
        if (id >= 0 && id < fonts.length) {
            return fonts[id];
        }
        return Font.getDefaultFont();
    }

    public static final int getColor(int id) {
        if (id >= 0 && id < colors.length) {
            return colors[id];
        }
        return 0xFFFFFF;
    }
}
