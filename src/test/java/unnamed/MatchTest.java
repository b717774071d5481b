package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The match against a computer opponent (GameScreen), reached from behind the demo's trial
 * check: the career plays it once Config.trialMode is off.
 */
public class MatchTest {

    /* Starts the career's match of the saved profile as GameScreen2.restartGame does. */
    private static GameScreen startMatch() throws Exception {
        Phone.start();
        Phone.freshPlays();
        Phone.toMainMenu();
        GameModel profile = new GameModel(GameModel.PROFILE_DEFAULT);
        GameScreen2.setProfile(profile);
        GameScreen2.setStage(MatchRules.getStage(profile));
        GameScreen2.setLevel((byte) 0);
        GameScreen2.restartGame();
        Field field = MatchRules.class.getDeclaredField("game");
        field.setAccessible(true);
        return (GameScreen) field.get(MatchRules.instance);
    }

    private static void fire() {
        Phone.screen.pressKey(53);
        Phone.screen.releaseKey(53);
    }

    private static String resultText() throws Exception {
        Field field = OverlayScene.class.getDeclaredField("overlay");
        field.setAccessible(true);
        return ((Dialog) field.get(Phone.current())).textBox.text;
    }

    @Test
    public void matchPlaysBothSheetsToTheResult() throws Exception {
        Config.trialMode = false;
        try {
            GameScreen game = startMatch();
            GameModel before = new GameModel(GameModel.PROFILE_DEFAULT);
            String opponent = game.opponent.getName();
            Scoreboard mine = game.playerGrid;
            Scoreboard theirs = game.enemyGrid;
            assertEquals(StringTable.getFormattedString(123, new String[] { opponent, MatchRules.getLaneText(129) }), game.messageBox.text);
            int phase = -1;
            int standing = 10;
            int replays = 0;
            String message = null;
            for (int i = 0; i < 5000 && MatchRules.instance != null; i++) {
                int now = GameScreen4.m_phase;
                if (now != phase && (now == 2 || now == 11)) {
                    standing = RoundState.getRemaining();
                }
                if (now != phase && (now == 8 || now == 15)) {
                    /* Each roll scores the pins it knocked over, on the roller's own sheet. */
                    Scoreboard sheet = now == 8 ? mine : theirs;
                    assertTrue(game.scoreboard == sheet);
                    assertEquals(standing - RoundState.getRemaining(), sheet.getRoll());
                }
                if (now != phase && now == 11) {
                    /* The opponent's turn follows each of the player's frames. */
                    assertEquals(mine.currentFrame(), theirs.currentFrame() + (mine.isGameOver() ? 0 : 1));
                }
                phase = now;
                if (now == 15 && replays == 0) {
                    replays++;
                    Phone.screen.pressKey(42);
                    Phone.screen.releaseKey(42);
                    assertEquals(14, GameScreen4.m_phase);
                } else if (now == 17) {
                    Phone.frames(500);
                    assertTrue(game.messageBox.isVisible());
                    message = game.messageBox.text;
                    fire();
                } else if (now == 16 || now == 0 || now == 1 || now == 2 || now == 3 || now == 4 || now == 8 || now == 15) {
                    fire();
                }
                Phone.frames(200);
            }
            assertTrue(mine.isGameOver() && theirs.isGameOver());
            int player = mine.getTotal();
            int other = theirs.getTotal();
            boolean won = player > other;
            assertEquals(MatchRules.getLaneText(won ? 158 : 187), message);
            String[] scores = won ? new String[] { before.getName(), "" + player, "" + other } : new String[] { opponent, "" + other, "" + player };
            assertEquals(StringTable.getFormattedString(220, scores), resultText());
            GameModel.initialize();
            GameModel after = new GameModel(GameModel.PROFILE_DEFAULT);
            assertEquals(before.gamesWon + (won ? 1 : 0), after.gamesWon);
            assertEquals(before.totalScore + (won ? player : 0), after.totalScore);
        } finally {
            Config.trialMode = true;
            GameModel.resetAll();
        }
    }

    @Test
    public void wonMatchUnlocksAndKeepsTheRecords() throws Exception {
        Config.trialMode = false;
        try {
            GameModel.resetAll();
            GameScreen game = startMatch();
            for (int i = 0; i < 12; i++) {
                game.playerGrid.addScore(10);
            }
            for (int i = 0; i < 20; i++) {
                game.enemyGrid.addScore(i == 0 ? 9 : 0);
            }
            game.setState(15);
            Phone.key(53);
            assertEquals(17, GameScreen4.m_phase);
            assertEquals(MatchRules.getLaneText(158), game.messageBox.text);
            Phone.key(53);
            String name = game.opponent.getName();
            assertEquals(10, GameScreen4.m_phase);
            assertEquals(StringTable.getFormattedString(125, new String[] { name, name }), game.messageBox.text);
            Phone.key(53);
            assertEquals(StringTable.getFormattedString(220, new String[] { StringTable.getString(101), "300", "9" }), resultText());
            Phone.urlRequested();
            Phone.key(53);
            assertEquals(2, GameScreen2.state);
            assertFalse(Phone.urlRequested());

            /* The records are saved: read back from the record store. */
            GameModel.initialize();
            GameModel profile = new GameModel(GameModel.PROFILE_DEFAULT);
            assertEquals(300, profile.totalScore);
            assertEquals(1, profile.gamesWon);
            assertEquals(300, profile.highScore);
            assertEquals(300, profile.highTotal);
            assertEquals(2, profile.level);
        } finally {
            Config.trialMode = true;
            GameModel.resetAll();
        }
    }
}
