package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class DemoTest {
    private final long timeLimit = Config.demoTimeLimit;

    @After
    public void restore() {
        Config.demoTimeLimit = this.timeLimit;
        GameScreen2.busy = false;
        GameScreen2.message = null;
    }

    /* The plays counted in record store "demo_game". */
    private static int plays() throws Exception {
        Phone.start();
        RecordStore rs = RecordStore.openRecordStore("demo_game", true);
        int plays = rs.getNumRecords() > 0 ? rs.getRecord(1)[0] : 0;
        rs.closeRecordStore();
        return plays;
    }

    private static void setPlays(int plays) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("demo_game", true);
        byte[] data = { (byte) plays };
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, 1);
        } else {
            rs.setRecord(1, data, 0, 1);
        }
        rs.closeRecordStore();
    }

    /* Main menu Play, the demo dialog, the first level, its dialog, the match preview and its dialog. */
    private static void startGame() throws Exception {
        Phone.toMainMenu();
        for (int i = 0; i < 6; i++) {
            Phone.key(53);
        }
    }

    /* The game, free of what stands over it: a dialog left by the menus, the pause box. */
    private static void toGame() throws Exception {
        Phone.start();
        Phone.freshPlays();
        startGame();
        if (!(Phone.current() instanceof OverlayScene)) {
            Phone.key(Keys.backKey);
        }
        if (GameScreen4.pauseMenu.isVisible()) {
            Phone.key(35);
        }
        assertTrue(Phone.current() instanceof OverlayScene);
    }

    /* The dialog that the game's scene hosts at the end of a trial, else null. */
    private static Dialog offer() throws Exception {
        Object scene = Phone.current();
        if (!(scene instanceof OverlayScene)) {
            return null;
        }
        Field field = OverlayScene.class.getDeclaredField("overlay");
        field.setAccessible(true);
        Object overlay = field.get(scene);
        return overlay instanceof Dialog ? (Dialog) overlay : null;
    }

    @Test
    public void eachGameCountsAPlay() throws Exception {
        Phone.toMainMenu();
        int before = plays();
        toGame();
        assertEquals(before + 1, plays());
    }

    @Test
    public void trialEndsAtItsFramesWithTheOffer() throws Exception {
        toGame();
        for (int i = 0; i < 80 && offer() == null; i++) {
            Phone.key(53);
        }
        assertEquals(Config.title, offer().textBox.text);
        assertTrue(GameScreen2.busy);
        Phone.urlRequested();
        Phone.key(53);
        assertEquals(2, GameScreen2.state);
        assertTrue(Phone.urlRequested());
        // back at the main menu, Play offers the full game
        Phone.frames(4000);
        Phone.key(53);
        assertEquals(Config.resumeText, ((Dialog) Phone.current()).title);
    }

    @Test
    public void trialEndsWhenItsPlayingTimeRunsOut() throws Exception {
        toGame();
        Config.demoTimeLimit = 0L;
        Phone.key(53);
        Phone.frames(3000);
        assertEquals(Config.title, offer().textBox.text);
    }

    @Test
    public void noPlayLeftAfterARestartLeadsToTheDemosEnd() throws Exception {
        int before = plays();
        setPlays(Config.demoPlayLimit);
        try {
            startGame();
            assertEquals(Config.demoPlayLimit, plays());
            assertEquals(Config.resumeText, GameScreen2.message);
            Phone.key(53);
            assertNull(GameScreen2.message);
            Phone.frames(4000);
            // the menu of the demo's end: the offer, and exit behind a question
            MenuScreen2 end = (MenuScreen2) Phone.current();
            assertEquals(Config.title, end.lb.items.elementAt(0));
            Phone.key(5);
            Phone.key(5);
            Phone.key(53);
            assertEquals(StringTable.getString(51), ((Dialog) Phone.current()).title);
        } finally {
            setPlays(before);
            Phone.toMainMenu();
        }
    }
}
