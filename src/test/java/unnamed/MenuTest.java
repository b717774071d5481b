package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import portinglib.Framework;

public class MenuTest {
    private static String shippedVersion = null;

    /* The phone gets the shipped MIDlet attributes, as the start command's --propertiesjad gives them. */
    @BeforeClass
    public static void shippedAttributes() throws Exception {
        Phone.start();
        JadProperties jad = new JadProperties();
        jad.read(new FileInputStream("src/main/data/bowlstars.jad"));
        Field field = Common.class.getDeclaredField("jad");
        field.setAccessible(true);
        field.set(MIDletBridge.getMicroEmulator(), jad);
        shippedVersion = jad.getProperty("MIDlet-Version");
    }

    /* Moves the list of a screen to an entry and opens it with fire. */
    private static ActionListener open(BaseScreen screen, int entry) throws Exception {
        while (screen.lb.selected < entry) {
            Phone.key(5);
        }
        Phone.key(53);
        return Phone.current();
    }

    @Test
    public void mainMenuEntriesOpenAndBackReturns() throws Exception {
        LanguageScreen menu = Phone.toMainMenu();
        Class[] opened = { Dialog.class, Dialog.class, LevelSelectScreen.class, OptionsScreen.class, MenuScreen.class };
        for (int i = 0; i < opened.length; i++) {
            assertTrue(opened[i].isInstance(open(menu, i)));
            Phone.key(-6);
            assertSame(menu, Phone.current());
            assertEquals(StringTable.getString(58), BaseScreen.leftLabel);
            assertEquals(StringTable.getString(55), BaseScreen.rightLabel);
        }
    }

    @Test
    public void soundOffAtStartUpKeepsTheMusicOff() throws Exception {
        Phone.start();
        GameScreen2.state = 0;
        Phone.screen.onResume();
        Phone.key(53);
        Phone.key(53);
        assertEquals(null, BaseScreen.leftLabel);
        Phone.key(5);
        Phone.key(53);
        Phone.frames(4000);
        Phone.key(53);
        assertTrue(Phone.current() instanceof LanguageScreen);
        assertFalse(Device.isSoundEnabled());
        assertFalse(GameScreen2.soundEnabled);
    }

    @Test
    public void exitAsksThenOffersThenEndsTheMidlet() throws Exception {
        LanguageScreen menu = Phone.toMainMenu();
        try {
            Phone.key(-6);
            assertEquals(StringTable.getString(51), ((Dialog) Phone.current()).title);
            Phone.key(53);
            assertSame(menu, Phone.current());
            open(menu, menu.lb.items.size() - 1);
            Phone.key(5);
            Phone.key(53);
            assertEquals(Config.title, ((Dialog) Phone.current()).textBox.text);
            Phone.key(5);
            Phone.key(53);
            Field destroyed = MIDlet.class.getDeclaredField("destroyed");
            destroyed.setAccessible(true);
            assertEquals(Boolean.TRUE, destroyed.get(Framework.instance));
        } finally {
            Config.languageSet = false;
        }
    }

    @Test
    public void soundOffAndOnThroughOptions() throws Exception {
        LanguageScreen menu = Phone.toMainMenu();
        OptionsScreen options = (OptionsScreen) open(menu, 3);
        Dialog sound = (Dialog) open(options, 0);
        assertEquals(0, sound.answers.selected);
        Phone.key(5);
        Phone.key(53);
        assertFalse(GameScreen2.soundEnabled);
        assertFalse(Device.isSoundEnabled());
        sound = (Dialog) open(options, 0);
        assertEquals(1, sound.answers.selected);
        Phone.key(2);
        Phone.key(53);
        assertTrue(GameScreen2.soundEnabled);
        assertTrue(Device.isSoundEnabled());
    }

    @Test
    public void resetIsLockedInTheShippedBuild() throws Exception {
        OptionsScreen options = (OptionsScreen) open(Phone.toMainMenu(), 3);
        assertSame(options, open(options, 1));
        assertEquals(StringTable.getString(69), options.lb.itemLabel.text);
    }

    @Test
    public void resetClearsSavedProgress() throws Exception {
        GameModel player = new GameModel(GameModel.PROFILE_DEFAULT);
        for (int round = 0; round < 5; round++) {
            player.checkUnlock(0, new GameModel(GameModel.OPPONENT_BASE + round));
        }
        GameModel.markUnlocked();
        assertTrue(GameModel.isUnlocked(1));
        Config.trialMode = false;
        try {
            OptionsScreen options = (OptionsScreen) open(Phone.toMainMenu(), 3);
            open(options, 1);
            Phone.key(5);
            Phone.key(53);
        } finally {
            Config.trialMode = true;
        }
        GameModel.initialize();
        ChoiceMenuScreen career = new ChoiceMenuScreen(null, (byte) 0);
        assertTrue(career.lb.isEnabled(0));
        assertFalse(career.lb.isEnabled(1));
    }

    @Test
    public void aboutShowsTheVersionsAndBackLeadsToTheMainMenu() throws Exception {
        LanguageScreen menu = Phone.toMainMenu();
        MenuScreen help = (MenuScreen) open(menu, 4);
        String text = ((Dialog) open(help, 2)).textBox.text;
        assertTrue(text.indexOf("Version " + shippedVersion) >= 0);
        assertTrue(text.indexOf("v" + Config.versionName) >= 0);
        Phone.key(-6);
        assertSame(help, Phone.current());
        Phone.key(-6);
        assertSame(menu, Phone.current());
    }

    @Test
    public void longHelpTextScrolls() throws Exception {
        MenuScreen help = (MenuScreen) open(Phone.toMainMenu(), 4);
        ListBox box = ((Dialog) open(help, 0)).textBox;
        Phone.key(6);
        assertEquals(1, box.scrollIndex);
        Phone.key(1);
        assertEquals(0, box.scrollIndex);
    }
}
