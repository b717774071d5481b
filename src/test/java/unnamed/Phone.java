package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import portinglib.Framework;

/**
 * The phone for the tests: MicroEmulator's default device with record stores in memory,
 * the game's resources and its screen, made as the start makes them but not shown, so
 * that a test drives the loop itself: keys, frame times and painting.
 */
final class Phone {
    static GameScreen2 screen = null;
    private static int now = 0;
    private static final Canvas canvas = new Canvas();
    /* The phone's messages: an address that the game asks it to open shows up as one. */
    private static final Vector messages = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                messages.addElement(text);
            }
        });
    }

    /* Whether the game asked the phone to open an address since the last call. */
    static boolean urlRequested() throws Exception {
        Thread.sleep(500);
        boolean requested = false;
        for (int i = 0; i < messages.size(); i++) {
            requested |= ((String) messages.elementAt(i)).indexOf(Config.url) >= 0;
        }
        messages.removeAllElements();
        return requested;
    }

    static synchronized GameScreen2 start() throws Exception {
        if (Framework.instance != null && MIDletBridge.getMIDletContext(Framework.instance) == null) {
            // a test that ended the MIDlet took its context with it: the phone gets a new one
            new Framework();
        }
        if (screen == null) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            Vector params = new Vector();
            params.addElement("--rms");
            params.addElement("memory");
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ResourceLoader.load(new Framework());
            screen = new GameScreen2();
            screen.onResume();
        }
        return screen;
    }

    /* Lets ms of frames pass, painting each one. */
    static void frames(int ms) {
        Image image = Image.createImage(Layout.screenWidth, Layout.screenHeight);
        for (int t = 0; t < ms; t += 100) {
            now += 100;
            screen.tickFrame(now);
            canvas.begin(image.getGraphics());
            screen.render(canvas);
        }
    }

    /* Presses and releases a key, then lets a second of frames pass. */
    static void key(int keyCode) {
        screen.pressKey(keyCode);
        screen.releaseKey(keyCode);
        frames(1000);
    }

    /* The demo's record of plays, none used yet; the next start-up reads it. */
    static void freshPlays() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("demo_game", true);
        byte[] data = { 0 };
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, 1);
        } else {
            rs.setRecord(1, data, 0, 1);
        }
        rs.closeRecordStore();
    }

    /* Runs the start-up from the language list (English) to the main menu. */
    static LanguageScreen toMainMenu() throws Exception {
        start();
        GameScreen2.state = 0;
        screen.onResume();
        key(53);
        key(53);
        key(53);
        frames(4000);
        key(53);
        return (LanguageScreen) current();
    }

    static ActionListener current() throws Exception {
        Field field = GameScreen2.class.getDeclaredField("currentScene");
        field.setAccessible(true);
        return (ActionListener) field.get(null);
    }
}
