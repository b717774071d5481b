package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BowlingTest {
    /* A ten-frame sheet with the given rolls entered. */
    private static Scoreboard sheet(int[] rolls) {
        Scoreboard s = new Scoreboard(10, 2, Scoreboard.MODE_PINS);
        for (int i = 0; i < rolls.length; i++) {
            s.addScore(rolls[i]);
        }
        return s;
    }

    /* Rolls the ball from a_xAtPins, straight, at full power, until nothing moves on the lane. */
    private static void rollStraight(int xAtPins, boolean gutter) {
        RoundState.start();
        Engine.launchBall(9011, xAtPins, xAtPins, gutter);
        for (int i = 0; i < 300 && Engine.isMoving(); i++) {
            Engine.simulate(Engine.timeStep);
        }
    }

    /* Starts a game of the mode (GameScreen2.level) the way the menus do. */
    private static GameScreen4 startGame(int level) throws Exception {
        Phone.start();
        Phone.freshPlays();
        Phone.toMainMenu();
        GameScreen2.setProfile(new GameModel(GameModel.PROFILE_DEFAULT));
        GameScreen2.setLevel((byte) level);
        GameScreen2.restartGame();
        GameScreen2.setLevel((byte) 0);
        Phone.frames(1000);
        return MatchRules.instance.game;
    }

    /* Fire starts the aim; the three steps of a roll as aim, spin and power leave them, then the roll and its replay. */
    private static void roll(GameScreen4 game, int aim, int spin) {
        Phone.key(53);
        assertEquals(2, GameScreen4.m_phase);
        game.rollSequence.result = aim;
        game.spinPanel.result = spin;
        game.powerBar.result = MathUtil.ONE;
        game.setState(5);
        Phone.frames(12000);
        assertEquals(8, GameScreen4.m_phase);
    }

    @Test
    public void openFramesAddUp() {
        Scoreboard s = sheet(new int[] {3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4});
        assertEquals(7, s.getTotal(0));
        assertEquals(35, s.getTotal(4));
        assertEquals(70, s.getTotal());
        assertTrue(s.isGameOver());
    }

    @Test
    public void strikeAndSpareCountTheirBonusRolls() {
        Scoreboard s = sheet(new int[] {10, 3});
        assertEquals(-1, s.getTotal(0));
        s.addScore(4);
        s.addScore(6);
        s.addScore(4);
        assertTrue(s.isSpare());
        assertEquals(-1, s.getTotal(2));
        s.addScore(5);
        assertEquals(17, s.getTotal(0));
        assertEquals(24, s.getTotal(1));
        assertEquals(39, s.getTotal(2));
        assertFalse(s.isStrike());
    }

    @Test
    public void strikeIsAllThePinsOfAFreshRack() {
        Scoreboard s = sheet(new int[] {10});
        assertTrue(s.isStrike());
        s = sheet(new int[] {0, 10});
        assertFalse(s.isStrike());
        assertTrue(s.isSpare());
        s = sheet(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 10});
        assertFalse(s.isStrike());
        assertTrue(s.isSpare());
        s = sheet(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 7, 10});
        assertTrue(s.isStrike());
        assertFalse(s.isSpare());
    }

    @Test
    public void lastFrameGetsTheExtraRollsItEarns() {
        int[] rolls = new int[20];
        rolls[18] = 7;
        rolls[19] = 3;
        Scoreboard s = sheet(rolls);
        assertFalse(s.isGameOver());
        s.addScore(5);
        assertTrue(s.isGameOver());
        assertEquals(15, s.getTotal());

        s = sheet(new int[18]);
        s.addScore(10);
        assertEquals(7, s.addScore(3));
        assertFalse(s.isGameOver());
        s.addScore(7);
        assertTrue(s.hasPartialBonus());
        assertEquals(20, s.getTotal());
    }

    @Test
    public void allStrikesMakeAPerfectGame() {
        Scoreboard s = sheet(new int[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10});
        assertTrue(s.isGameOver());
        assertTrue(s.hasFullBonus());
        assertEquals(300, s.getTotal());
        assertEquals(0, s.addScore(10));
        assertEquals(300, s.getTotal());
    }

    @Test
    public void straightFullPowerRollKnocksTheHeadPin() {
        rollStraight(Engine.LANE_CENTER, false);
        assertFalse(Engine.getPins()[0].standing);
        assertEquals(0, RoundState.getLastPin());
    }

    @Test
    public void gutterRollKnocksNoPin() {
        rollStraight(4506, true);
        assertEquals(10, RoundState.getRemaining());
        assertEquals(-1, RoundState.getLastPin());
    }

    @Test
    public void demoGameFromThePlayEntryScoresARoll() throws Exception {
        // Play, the demo notice, the league, its Start, the match preview and its dialog.
        Phone.toMainMenu();
        for (int i = 0; i < 6; i++) {
            Phone.key(53);
        }
        assertTrue(Phone.current() instanceof OverlayScene);
        GameScreen4 game = MatchRules.instance.game;
        assertTrue(game instanceof GameScreen3);
        for (int i = 0; i < 4; i++) {
            Phone.key(53);
        }
        Phone.frames(12000);
        assertEquals(8, GameScreen4.m_phase);
        int knocked = 10 - RoundState.getRemaining();
        assertEquals(knocked, game.scoreboard.getValue(0, 0));
        Phone.key(53);
        assertEquals(1, GameScreen4.m_phase);
        assertEquals(10 - knocked, game.pinCount);
    }

    @Test
    public void pinHuntScoresAHitAndNotAMiss() throws Exception {
        GameScreen4 game = startGame(2);
        assertTrue(game instanceof MatchGameScreen);
        // The first pin of the order is the head pin: a straight roll at it hits it.
        roll(game, 32768, 0);
        int knocked = 10 - RoundState.getRemaining();
        assertEquals(0, RoundState.getLastPin());
        assertEquals(10 + 1 + knocked - 1, game.scoreboard.getTotal());
        Phone.key(53);
        assertEquals(9, RoundState.getRemaining());
        assertFalse(Engine.getPins()[0].standing);

        // Pin 2 is next; a roll at pin 3 misses it and scores nothing.
        int total = game.scoreboard.getTotal();
        roll(game, 42280, 0);
        assertEquals(2, RoundState.getLastPin());
        assertEquals(total, game.scoreboard.getTotal());
        Phone.key(53);
        assertEquals(9, RoundState.getRemaining());
    }

    @Test
    public void tutorialGameOfType3PlaysARoll() throws Exception {
        GameScreen4 game = startGame(3);
        assertTrue(game instanceof TextRenderer);
        roll(game, 32768, 0);
        int knocked = 10 - RoundState.getRemaining();
        assertTrue(knocked > 0);
        assertEquals(knocked, game.scoreboard.getTotal());
        Phone.key(53);
        assertEquals(10, RoundState.getRemaining());
        Phone.key(53);
        assertEquals(2, GameScreen4.m_phase);
    }
}
