package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CareerTest {
    private static final int LEFT = 52;
    private static final int RIGHT = 54;
    private static final int FIRE = 53;
    private static final int BACK = -6;

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /* A won match as GameScreen.recordScore counts it. */
    private static int win(GameModel player, int score) {
        int code = player.checkUnlock(MatchRules.getStage(player), MatchRules.getOpponent(player));
        if (code != 0) {
            GameModel.markUnlocked();
        }
        player.totalScore += score;
        player.gamesWon++;
        player.onVictory();
        player.save();
        return code;
    }

    /* Main menu, Play, the demo dialog: the career screen. */
    private static ChoiceMenuScreen openCareer() throws Exception {
        Phone.toMainMenu();
        Phone.key(FIRE);
        Phone.key(FIRE);
        return (ChoiceMenuScreen) Phone.current();
    }

    @Test
    public void recordsShowTheSavedBestScores() throws Exception {
        Phone.start();
        GameModel.resetAll();
        win(new GameModel(GameModel.PROFILE_DEFAULT), 150);
        GameModel.initialize();
        Phone.toMainMenu();
        Phone.key(RIGHT);
        Phone.key(RIGHT);
        Phone.key(FIRE);
        LevelSelectScreen records = (LevelSelectScreen) Phone.current();
        String summary = ((ListBox) field(records, "summaryBox")).text;
        assertTrue(summary, summary.startsWith(StringTable.getString(21) + " 150\n"));
        assertTrue(summary, summary.indexOf(StringTable.getString(23) + " 0\n") > 0);
        assertTrue(summary, summary.endsWith(StringTable.getString(109) + " 150"));
        Phone.key(RIGHT);
        assertEquals("2", ((ScrollingLabel) field(records, "starsValue")).text);
        assertEquals("150", ((ScrollingLabel) field(records, "bestScoreValue")).text);
        assertTrue(((ScrollingLabel) field(records, "percentLabel")).text.endsWith(" 20%"));
        // a label gives back the clip it was painted in
        Canvas g = new Canvas();
        g.begin(Image.createImage(Layout.screenWidth, Layout.screenHeight).getGraphics());
        g.setClip(0, 30, 100, 100);
        ((ScrollingLabel) field(records, "starsValue")).paintSlot(g);
        assertEquals(30, g.getClipY());
        Phone.key(LEFT);
        assertTrue(records.components.contains(field(records, "summaryBox")));
        assertFalse(records.components.contains(field(records, "levelPanel")));
        Phone.key(BACK);
        assertTrue(Phone.current() instanceof LanguageScreen);
    }

    @Test
    public void careerStartsTheMatchOfTheOpenLeague() throws Exception {
        Phone.start();
        GameModel.resetAll();
        MatchRules.instance = null;
        ChoiceMenuScreen career = openCareer();
        assertTrue(career.lb.isEnabled(0));
        for (int i = 1; i < GameModel.LEVEL_COUNT; i++) {
            assertFalse(career.lb.isEnabled(i));
        }
        Phone.key(RIGHT);
        Phone.key(FIRE);
        assertSame(career, Phone.current());
        Phone.key(LEFT);
        Phone.key(FIRE);
        Dialog stage = (Dialog) Phone.current();
        assertEquals(StringTable.getString(21), stage.title);
        assertEquals(StringTable.getString(44), stage.answers.items.elementAt(0));
        Phone.key(FIRE);
        assertEquals(StringTable.getString(83), ((TextSprite) field(career, "badgeRight")).text);
        Phone.key(FIRE);
        Phone.key(FIRE);
        assertNotNull(MatchRules.instance);
    }

    @Test
    public void wonMatchesOpenTheNextRoundAndLeague() throws Exception {
        Phone.start();
        GameModel.resetAll();
        GameModel player = new GameModel(GameModel.PROFILE_DEFAULT);
        assertEquals(1, player.level);
        win(player, 100);
        assertEquals(2, player.level);
        assertEquals(1, player.getResult(0, 0));
        assertEquals(1, MatchRules.getStage(player));
        // a round already won again does not move the league on
        GameModel replay = new GameModel(GameModel.OPPONENT_BASE);
        player.checkUnlock(0, replay);
        player.onVictory();
        assertEquals(2, player.level);
        int code = 0;
        for (int round = 2; round <= 5; round++) {
            assertFalse(GameModel.isUnlocked(1));
            code = win(player, 230);
        }
        assertEquals(3, code);
        GameModel.initialize();
        GameModel again = new GameModel(GameModel.PROFILE_DEFAULT);
        assertTrue(GameModel.isUnlocked(1));
        assertFalse(GameModel.isUnlocked(2));
        assertTrue(again.complete);
        assertEquals(1 + 4 * 4, again.stars);
        again.setLevel(1);
        assertEquals(6, again.level);
        assertEquals(StringTable.getString(83 + 3), MatchRules.getOpponent(again).getName());
    }

    @Test
    public void restartAsksThenClearsTheLeague() throws Exception {
        Phone.start();
        GameModel.resetAll();
        win(new GameModel(GameModel.PROFILE_DEFAULT), 100);
        ChoiceMenuScreen career = openCareer();
        Phone.key(FIRE);
        Dialog stage = (Dialog) Phone.current();
        assertEquals(StringTable.getFormattedString(82, new String[] { "2", StringTable.getString(21) }), stage.title);
        Phone.key(RIGHT);
        Phone.key(FIRE);
        assertEquals(StringTable.getString(105), ((Dialog) Phone.current()).title);
        Phone.key(FIRE);
        assertSame(career, Phone.current());
        GameModel.initialize();
        assertEquals(2, new GameModel(GameModel.PROFILE_DEFAULT).level);
        Phone.key(FIRE);
        Phone.key(RIGHT);
        Phone.key(FIRE);
        Phone.key(RIGHT);
        Phone.key(FIRE);
        GameModel.initialize();
        assertEquals(1, new GameModel(GameModel.PROFILE_DEFAULT).level);
    }
}
