import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Build-time packer: turns the readable sources under src/main/data into the resources the game
 * loads (/resources.dat, /str/bN[_lang].bin, /img/N.png, /snd/*). Run from the repository root:
 * java tools/Pack.java src/main/data target/classes
 */
public class Pack {
    static final String[] LANG_CODES = {"en", "fr", "it", "de", "es", "pt", "ptbr"};
    static final String[] LANG_NAMES = {"ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH",
            "ESPA\u00d1OL", "PORTUGU\u00caS", "PORTUGU\u00caS BR"};
    static final int IMAGE_COUNT = 256; // resource ids 0..255 are /img/<id>.png
    static final int BLOCK_SIZE = 64;   // texts per string block

    static Path in, out;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        in = Paths.get(args[0]);
        out = Paths.get(args[1]);

        // string blocks: one set per language file, English also as the plain fallback
        Map<String, TreeMap<Integer, String>> langs = new LinkedHashMap<>();
        for (String code : LANG_CODES) {
            Path f = in.resolve("strings/" + code + ".txt");
            if (Files.exists(f)) langs.put(code, readStrings(f));
        }
        Map<Integer, String> en = langs.get("en");
        if (en == null) throw new IOException("missing strings/en.txt");
        int count = 0; // ids 0..max id of any language
        for (TreeMap<Integer, String> m : langs.values()) count = Math.max(count, m.lastKey() + 1);
        int blocks = (count + BLOCK_SIZE - 1) / BLOCK_SIZE;
        for (String lang : langs.keySet()) {
            for (int b = 0; b < blocks; b++) {
                int end = Math.min(count, (b + 1) * BLOCK_SIZE);
                byte[] data = stringBlock(langs.get(lang), en, b * BLOCK_SIZE, end, lang);
                write("str/b" + b + "_" + lang + ".bin", data);
                if (lang.equals("en")) write("str/b" + b + ".bin", data);
            }
        }

        // placeholder images: "id width height rrggbb [border-rrggbb]"
        for (String[] f : records("images.txt")) {
            int id = Integer.parseInt(f[0]), w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            if (id < 0 || id >= IMAGE_COUNT) throw new IOException("image id out of range: " + id);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(f[3], 16)));
            g.fillRect(0, 0, w, h);
            if (f.length > 4) {
                g.setColor(new Color(Integer.parseInt(f[4], 16)));
                g.drawRect(0, 0, w - 1, h - 1);
            }
            g.dispose();
            File file = out.resolve("img/" + id + ".png").toFile();
            file.getParentFile().mkdirs();
            ImageIO.write(img, "png", file);
        }

        // device table and sounds: "platform N" and "sound /path mime" lines, sound id = order
        int platform = 0;
        List<String[]> sounds = new ArrayList<>();
        for (String[] f : records("device.txt")) {
            if (f[0].equals("platform")) platform = Integer.parseInt(f[1]);
            else if (f[0].equals("sound")) sounds.add(new String[] {f[1], f[2]});
            else throw new IOException("device.txt: unknown entry " + f[0]);
        }
        for (String[] s : sounds) {
            String name = s[0].substring(s[0].lastIndexOf('/') + 1, s[0].lastIndexOf('.'));
            if (s[0].endsWith(".mid")) write(s[0].substring(1), midi(records("sounds/" + name + ".txt")));
            else if (s[0].endsWith(".wav")) write(s[0].substring(1), silentWav(1600));
            else throw new IOException("no generator for " + s[0]);
        }

        // the resource table, in the order ResourceLoader.load reads it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(1); d.write(0); d.write(0);                 // format version
        d.writeShort(IMAGE_COUNT + blocks);                  // resource names
        for (int i = 0; i < IMAGE_COUNT; i++) shortString(d, "/img/" + i + ".png");
        for (int b = 0; b < blocks; b++) shortString(d, "/str/b" + b + ".bin");
        d.writeShort(0);                                     // 2 * packed entries
        d.write(0);                                          // packs
        List<String[]> fonts = records("fonts.txt");         // Fonts.loadFonts
        d.write(fonts.size());
        for (String[] f : fonts) {
            for (int k = 0; k < 3; k++) d.write(Integer.parseInt(f[k]));
            int rgb = Integer.parseInt(f[3], 16);
            d.write(rgb >> 16); d.write(rgb >> 8); d.write(rgb);
        }
        d.write(platform);                                   // Device.loadDevice
        d.write(sounds.size());
        for (String[] s : sounds) { d.writeUTF(s[0]); d.writeUTF(s[1]); }
        d.writeShort(IMAGE_COUNT);                           // StringTable.loadTable: block offset
        d.write(blocks);
        for (int b = 0; b < blocks; b++) d.writeShort(Math.min(count, (b + 1) * BLOCK_SIZE) - b * BLOCK_SIZE);
        d.writeShort(0);                                     // read and ignored
        d.write(LANG_CODES.length);
        for (int i = 0; i < LANG_CODES.length; i++) { shortString(d, LANG_CODES[i]); d.writeUTF(LANG_NAMES[i]); }
        d.writeShort(0);                                     // extras
        write("resources.dat", bytes.toByteArray());
        System.out.println("Pack: " + count + " string ids in " + blocks + " blocks, languages " + langs.keySet()
                + ", " + sounds.size() + " sounds, " + fonts.size() + " fonts -> " + out);
    }

    /** "id<TAB>text" lines; # starts a comment line; \n is a newline and \\ a backslash. */
    static TreeMap<Integer, String> readStrings(Path f) throws IOException {
        TreeMap<Integer, String> map = new TreeMap<>();
        List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (n == 0 && line.startsWith("\ufeff")) line = line.substring(1);
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            if (tab < 0) throw new IOException(f + ":" + (n + 1) + ": expected id<TAB>text");
            int id = Integer.parseInt(line.substring(0, tab).trim());
            String text = line.substring(tab + 1).replace("\\\\", "\u0001").replace("\\n", "\n")
                    .replace('\u0001', '\\');
            if (map.put(id, text) != null) throw new IOException(f + ":" + (n + 1) + ": duplicate id " + id);
        }
        return map;
    }

    /** What StringTable.loadStringBlock reads: all texts run together, then one char per text length. */
    static byte[] stringBlock(Map<Integer, String> lang, Map<Integer, String> en, int from, int to, String code)
            throws IOException {
        StringBuilder all = new StringBuilder(), lengths = new StringBuilder();
        for (int id = from; id < to; id++) {
            String s = lang.containsKey(id) ? lang.get(id) : en.getOrDefault(id, "");
            all.append(s);
            lengths.append((char) s.length());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        try {
            d.writeUTF(all.toString());
            d.writeUTF(lengths.toString());
        } catch (java.io.UTFDataFormatException e) {
            throw new IOException("string block " + from / BLOCK_SIZE + " (" + code + ") is over 65535 bytes", e);
        }
        return bytes.toByteArray();
    }

    /** Format 0 MIDI file from "tempo BPM", "program N" and "NOTE SIXTEENTHS" lines (C4 = 60, R = rest). */
    static byte[] midi(List<String[]> lines) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        int tempo = 120, program = 0, delta = 0, tick = 24; // 96 ticks per quarter, 24 per sixteenth
        for (String[] f : lines) {
            if (f[0].equals("tempo")) tempo = Integer.parseInt(f[1]);
            else if (f[0].equals("program")) program = Integer.parseInt(f[1]);
        }
        int us = 60000000 / tempo; // microseconds per quarter note
        t.write(new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us});
        t.write(new byte[] {0, (byte) 0xC0, (byte) program});
        for (String[] f : lines) {
            if (f[0].equals("tempo") || f[0].equals("program")) continue;
            int len = Integer.parseInt(f[1]) * tick;
            if (f[0].equals("R")) { delta += len; continue; }
            int note = noteNumber(f[0]);
            varLen(t, delta); t.write(new byte[] {(byte) 0x90, (byte) note, 100});
            varLen(t, len);   t.write(new byte[] {(byte) 0x80, (byte) note, 0});
            delta = 0;
        }
        varLen(t, delta); t.write(new byte[] {(byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        d.writeBytes("MTrk"); d.writeInt(t.size()); d.write(t.toByteArray());
        return bytes.toByteArray();
    }

    static int noteNumber(String name) {
        int n = "C D EF G A B".indexOf(Character.toUpperCase(name.charAt(0)));
        int i = 1;
        if (name.charAt(i) == '#') { n++; i++; } else if (name.charAt(i) == 'b') { n--; i++; }
        return 12 * (Integer.parseInt(name.substring(i)) + 1) + n;
    }

    static void varLen(ByteArrayOutputStream o, int v) {
        int buf = v & 0x7F;
        while ((v >>= 7) > 0) buf = (buf << 8) | 0x80 | (v & 0x7F);
        while (true) { o.write(buf & 0xFF); if ((buf & 0x80) == 0) break; buf >>= 8; }
    }

    /** 8 kHz, 8-bit mono PCM of silence. */
    static byte[] silentWav(int samples) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + samples)); d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));                                          // fmt chunk size
        d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1)); // PCM, mono
        d.writeInt(Integer.reverseBytes(8000)); d.writeInt(Integer.reverseBytes(8000));   // rate, bytes/s
        d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 8)); // align, bits
        d.writeBytes("data"); d.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) d.write(128);
        return bytes.toByteArray();
    }

    /** Whitespace-separated fields of each non-comment line; # starts a comment anywhere. */
    static List<String[]> records(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(in.resolve(name), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            if (!line.trim().isEmpty()) list.add(line.trim().split("\\s+"));
        }
        return list;
    }

    /** The unsigned byte length + ASCII bytes that ResourceLoader.readString reads. */
    static void shortString(DataOutputStream d, String s) throws IOException {
        d.write(s.length());
        d.writeBytes(s);
    }

    static void write(String name, byte[] data) throws IOException {
        Path p = out.resolve(name);
        Files.createDirectories(p.getParent() == null ? out : p.getParent());
        Files.write(p, data);
    }
}
