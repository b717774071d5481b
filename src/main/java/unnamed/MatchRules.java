package unnamed;

/**
 * The scene that runs a game, and the career's data that the menus and the match read: the
 * opponent and the lane (stage) of a profile's round, the names of the leagues (the families
 * of five rounds), and the texts of the current lane. Lane s (0-27) has its name at string
 * 130 + s, its won-match line at 159 + s and its lost-match line at 188 + s; strings 129,
 * 158 and 187 are the general texts of the three kinds.
 */
public final class MatchRules implements ActionListener {
    /* The match scene that runs, null when none does. */
    public static MatchRules instance = null;
    /* Set by the scene; GameScreen2.onShow does not start the title music again while it is true. */
    public static boolean finished = false;

    private final GameModel profile;
    final GameScreen4 game;

    /**
     * The game of a profile's round: in the career (level 0) the match against the round's
     * opponent, or the bowling game while the trial is on; the modes 1-3 play the game types
     * of their number (GameUtil.createRenderer). The lane's images follow the stage.
     */
    public MatchRules(GameModel profile, int stage, byte level) {
        MatchRules.instance = this;
        MatchRules.finished = false;
        this.profile = profile;
        this.game = GameUtil.createRenderer(level != 0 ? level : (Config.trialMode ? 1 : 4));
        this.game.initGame(profile, stage % 7);
    }

    /* Loads the game's images in steps, lays it out and starts its first round. */
    public void enter() {
        for (int step = 10; step <= 100; step += 10) {
            this.game.requestResources(step);
        }
        this.game.relayout();
        if (this.game instanceof GameScreen) {
            GameModel opponent = getOpponent(this.profile);
            ((GameScreen) this.game).setOpponent(opponent, opponent.skill);
        }
        this.game.startRound();
    }

    /* The game is left: its images are given back. */
    public void release() {
        this.game.releaseResources();
        if (MatchRules.instance == this) {
            MatchRules.instance = null;
            MatchRules.finished = true;
        }
    }

    public void resume() {
    }

    public void update(int dt) {
        this.game.tick(dt);
    }

    public void paint(Canvas g) {
        this.game.paint(g);
    }

    /* While the game is paused fire does nothing: '#' goes on. */
    public void keyPressed(int key) {
        if (key == 512 && GameScreen4.pauseMenu.isVisible()) {
            return;
        }
        this.game.handleKeyAction(key);
    }

    public void keyReleased(int key) {
    }

    public int translateKey(int keyCode, int flags) {
        return flags;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * The computer opponent of the profile's round (GameModel.level).
     */
    public static final GameModel getOpponent(GameModel model) {
        int position = model != null ? model.level : 1;
        return new GameModel(GameModel.OPPONENT_BASE + position - 1);
    }

    /**
     * The lane (0-27) of the profile's round: round position p is played on lane p - 1, the
     * last rounds of the last league all on lane 27.
     */
    public static final int getStage(GameModel model) {
        int stage = model != null ? model.level - 1 : 0;
        if (stage < 0) {
            return 0;
        }
        return stage >= GameModel.STAGE_COUNT ? GameModel.STAGE_COUNT - 1 : stage;
    }

    /**
     * Name of the league (family) with index league, the five rounds that model.level / 5 counts.
     */
    public static final String getLeagueName(int league) {
        return GameModel.getLevelName(league);
    }

    /**
     * Text of kind base (129 lane name, 158 won match, 187 lost match) for the current lane
     * (GameScreen2.getStage()): string base + 1 + lane, or base itself without a lane.
     */
    public static final String getLaneText(int base) {
        int stage = GameScreen2.getStage();
        if (stage >= 0 && stage < GameModel.STAGE_COUNT) {
            return StringTable.getString(base + 1 + stage);
        }
        return StringTable.getString(base);
    }
}
