package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The career and its bowlers. The id given to the constructor makes a model one of three
 * things: the view of one of the six leagues (ids 0-5: its name, picture, stars, best score
 * and completion, for the records screen), the player's profile (PROFILE_DEFAULT, or
 * PROFILE_FULL with everything open and nothing saved: the selected league and round, the
 * three skills aim, spin and power, the player's records), or the computer opponent of one
 * round (MatchRules.getOpponent). Each league has five rounds, played one after the other;
 * winning the last one opens the next league. The career and the player's records are kept
 * in the record store "career" (save, initialize, markUnlocked).
 */
public final class GameModel {
    /* The leagues: strings 21-26, pictures 80-85. */
    public static final int LEVEL_COUNT = 6;
    public static final int FIRST_LEVEL = 0;
    /* Profile ids for the constructor; league ids are 0 to LEVEL_COUNT - 1. */
    public static final int PROFILE_DEFAULT = -1;
    public static final int PROFILE_FULL = -2;
    /* Style ids of the text boxes and the aim panel: an image id, or -1 for a plain panel. */
    public static final int DEFAULT_STYLE = -1;
    public static int aimStyle = DEFAULT_STYLE;
    public static int menuStyle = DEFAULT_STYLE;
    public static int panelStyle = DEFAULT_STYLE;
    /* Caption of the unlock messages (string 124), read again whenever a model is made. */
    public static String unlockTitle = "";

    /* Rounds of a league: round position p (1-based) is league (p - 1) / ROUNDS, round (p - 1) % ROUNDS + 1. */
    static final int ROUNDS = 5;
    /* Lanes of the career (MatchRules.getStage): round position p is played on lane min(p - 1, STAGE_COUNT - 1). */
    static final int STAGE_COUNT = 28;
    /* The opponent of round position p is made with id OPPONENT_BASE + p - 1. */
    static final int OPPONENT_BASE = 100;

    /* Turn states: a game begins with the first aim after STATE_IDLE or STATE_DONE. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_AIM = 1;
    private static final int STATE_ROLL = 2;
    private static final int STATE_DONE = 3;

    private static final int KIND_LEAGUE = 0;
    private static final int KIND_PLAYER = 1;
    private static final int KIND_OPPONENT = 2;

    private static final String STORE = "career";
    private static final int VERSION = 1;

    private static final int STR_LEAGUE = 21;
    private static final int STR_OPPONENT = 83;
    private static final int STR_PLAYER = 101;
    private static final int STR_UNLOCKED = 124;
    private static final int IMG_PLAYER = 60;
    private static final int IMG_OPPONENT = 61;
    private static final int IMG_LEAGUE = 80;

    /* Three opponents per league; the round's opponent within its league. */
    private static final int OPPONENTS_PER_LEAGUE = 3;
    private static final int[] ROUND_OPPONENT = { 0, 1, 0, 1, 2 };
    /* Pin orders of MatchGameScreen.PERMUTATIONS. */
    private static final int PATTERN_COUNT = 5;
    /* Steps of a skill: four result icons of four steps each (getResult). */
    private static final int SKILL_MAX = 16;
    /* The rank goes up by one every RANK_POINTS of total score. */
    private static final int RANK_POINTS = 300;
    private static final int RANK_MAX = 20;
    /* Least final score that improves a skill when the game was not completed. */
    private static final int SKILL_SCORE = 60;
    /* A won round gives one star, and one more for each of these scores reached. */
    private static final int[] STAR_SCORES = { 120, 170, 220 };

    /* Indices into the unlock table. */
    private static final int OPEN = 0;
    private static final int LANES = 1;
    private static final int OPPONENTS = 2;

    /* What the record store keeps, loaded by initialize. */
    private static final byte[] savedWon = new byte[LEVEL_COUNT];
    private static final byte[] savedStars = new byte[LEVEL_COUNT * ROUNDS];
    private static final short[] savedBest = new short[LEVEL_COUNT];
    private static final int[] savedUnlocks = { 1, 0, 0 };
    private static final byte[] savedSkills = new byte[3];
    private static int savedTotalScore = 0;
    private static int savedGamesWon = 0;
    private static short savedHighScore = 0;
    private static short savedHighTotal = 0;
    private static int savedRank = 1;
    private static int savedProgress = 0;

    /* Round position (1-based, league * 5 + round) of the selected league's round to play. */
    public int level;
    /* Score gathered in the wins since the current league was started from its first round. */
    public int progress;
    /* Index of the selected league. */
    public int selectedLeague;
    /* The selected league's stars (0-4 for each round won), best score and completion. */
    public int stars;
    public int bestScore;
    public boolean complete;
    /* The selected league's progress on a scale of 20: 1 + 4 for each round won (1-21). */
    public int progressLevel;
    /* What is shown as this bowler's name in the game: the caption of its turns. */
    public String title = "";
    /* Playing strength, 20-100: the player's from the three skills, an opponent's from its round. */
    public int skill;
    /* The player's records. */
    public int rank;
    public int totalScore;
    public int gamesWon;
    public short highScore;
    public short highTotal;
    /* Ball of the bowler (AimSprite.setBallType): the last league opened, 0-5. */
    public int ballType;
    /* Pin order of the pin-order game, an index into MatchGameScreen.PERMUTATIONS. */
    public int pattern;
    /* Time in ms that the player spent aiming in the current game (GameUtil.formatTime). */
    public int aimTime;

    private final int id;
    private final int kind;
    private final boolean persistent;
    private final byte[] won;
    private final byte[] roundStars;
    private final short[] best;
    private final int[] unlocks;
    private final byte[] skills = new byte[3];
    private int league = 0;
    private int state = STATE_IDLE;
    private boolean completed = false;
    private boolean evaluated = false;
    private int pendingSkill = -1;
    private long aimStart = 0L;
    private int games = 0;
    private int scoreMark = -1;
    private int lastPosition = 0;
    private boolean advanced = false;

    /**
     * Makes the view of league id (0-5), the player's profile (PROFILE_DEFAULT, PROFILE_FULL)
     * or the opponent of a round (OPPONENT_BASE + round position - 1).
     */
    public GameModel(int id) {
        this.id = id;
        GameModel.unlockTitle = text(STR_UNLOCKED);
        if (id == PROFILE_FULL) {
            this.kind = KIND_PLAYER;
            this.persistent = false;
            this.won = new byte[LEVEL_COUNT];
            this.roundStars = new byte[LEVEL_COUNT * ROUNDS];
            this.best = new short[LEVEL_COUNT];
            this.unlocks = new int[] { LEVEL_COUNT, 0, 0 };
            for (int i = 0; i < 3; i++) {
                this.skills[i] = SKILL_MAX;
            }
            this.rank = 1;
        } else {
            this.won = savedWon;
            this.roundStars = savedStars;
            this.best = savedBest;
            this.unlocks = savedUnlocks;
            if (id == PROFILE_DEFAULT) {
                this.kind = KIND_PLAYER;
                this.persistent = true;
                for (int i = 0; i < 3; i++) {
                    this.skills[i] = savedSkills[i];
                }
                this.rank = savedRank;
                this.totalScore = savedTotalScore;
                this.gamesWon = savedGamesWon;
                this.highScore = savedHighScore;
                this.highTotal = savedHighTotal;
                this.progress = savedProgress;
            } else if (id >= OPPONENT_BASE) {
                this.kind = KIND_OPPONENT;
                this.persistent = false;
            } else {
                this.kind = KIND_LEAGUE;
                this.persistent = false;
            }
        }
        if (this.kind == KIND_OPPONENT) {
            int position = clampPosition(id - OPPONENT_BASE + 1);
            this.league = (position - 1) / ROUNDS;
            this.selectedLeague = this.league;
            this.level = position;
            this.skill = 20 + 12 * this.league + 3 * ((position - 1) % ROUNDS);
            this.rank = 1 + 3 * this.league;
            this.ballType = this.league;
        } else if (this.kind == KIND_PLAYER) {
            this.skill = skillValue();
            setLevel(FIRST_LEVEL);
        } else {
            setLevel(id);
        }
        this.title = getName();
    }

    //
    // Leagues
    //

    /**
     * Name of league i (strings 21-26).
     */
    public static final String getLevelName(int i) {
        return text(STR_LEAGUE + clampLeague(i));
    }

    /**
     * Whether league i can be played: the first one always, the others once the league
     * before them has been won.
     */
    public static final boolean isUnlocked(int i) {
        return i >= 0 && i < LEVEL_COUNT && i < savedUnlocks[OPEN];
    }

    /**
     * Picture of the model made with id: a league's view, the player or an opponent.
     */
    public static final int thumbnailFor(int id) {
        if (id >= OPPONENT_BASE) {
            return IMG_OPPONENT + opponentIndex(id - OPPONENT_BASE + 1);
        }
        if (id >= 0 && id < LEVEL_COUNT) {
            return IMG_LEAGUE + id;
        }
        return IMG_PLAYER;
    }

    /**
     * Selects league i: its round to play (level), stars, best score and completion.
     */
    public final void setLevel(int i) {
        i = clampLeague(i);
        this.league = i;
        this.selectedLeague = i;
        int done = this.won[i];
        this.complete = done >= ROUNDS;
        this.level = i * ROUNDS + (this.complete ? ROUNDS : done + 1);
        this.progressLevel = 1 + done * 20 / ROUNDS;
        this.bestScore = this.best[i];
        int sum = 0;
        for (int r = 0; r < ROUNDS; r++) {
            sum += this.roundStars[i * ROUNDS + r];
        }
        this.stars = sum;
        if (this.kind == KIND_PLAYER) {
            this.ballType = this.unlocks[OPEN] - 1;
        }
    }

    /**
     * The selected league's name for a league view, the player's name (string 101) for a
     * profile, the opponent's name (strings 83-100) for an opponent.
     */
    public final String getName() {
        if (this.kind == KIND_PLAYER) {
            return text(STR_PLAYER);
        }
        if (this.kind == KIND_OPPONENT) {
            return text(STR_OPPONENT + opponentIndex(this.level));
        }
        return getLevelName(this.league);
    }

    /**
     * Picture of the selected league (images 80-85).
     */
    public final int getSlotIndex() {
        return IMG_LEAGUE + this.league;
    }

    /**
     * Picture of this model: the player (60), an opponent (61-78) or the selected league.
     */
    public final int getThumbnail() {
        if (this.kind == KIND_LEAGUE) {
            return IMG_LEAGUE + this.league;
        }
        return thumbnailFor(this.id);
    }

    /**
     * Result icon (0-4: images 54-58) i (0-3) of skill row (0 aim, 1 spin, 2 power): the
     * four icons of a row fill one after the other, four steps each.
     */
    public final int getResult(int row, int i) {
        if (row < 0 || row > 2) {
            return 0;
        }
        int value = this.skills[row] - 4 * i;
        if (value < 0) {
            return 0;
        }
        return value > 4 ? 4 : value;
    }

    /**
     * Clears the selected league's progress: back to its first round, its stars gone. Its best
     * score and the leagues, lanes and opponents already open stay. save() keeps it.
     */
    public final void reset() {
        this.won[this.league] = 0;
        for (int r = 0; r < ROUNDS; r++) {
            this.roundStars[this.league * ROUNDS + r] = 0;
        }
        this.progress = 0;
        setLevel(this.league);
    }

    /**
     * Keeps the career and the player's records in the record store (a profile that saves:
     * PROFILE_DEFAULT; PROFILE_FULL and opponents keep nothing).
     */
    public final void save() {
        if (!this.persistent) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            savedSkills[i] = this.skills[i];
        }
        savedRank = this.rank;
        savedTotalScore = this.totalScore;
        savedGamesWon = this.gamesWon;
        savedHighScore = this.highScore;
        savedHighTotal = this.highTotal;
        savedProgress = this.progress;
        writeStore();
    }

    /**
     * Loads what the record store keeps; called once at start-up.
     */
    public static final void initialize() {
        readStore();
    }

    /**
     * Erases all saved progress and records: only the first league open, no skills.
     */
    public static final void resetAll() {
        clearSaved();
        writeStore();
    }

    /**
     * Keeps what the last checkUnlock opened (leagues, lanes, opponents) in the record store.
     */
    public static final void markUnlocked() {
        writeStore();
    }

    //
    // A match
    //

    /**
     * The player has beaten opponent on lane stage (called before the records are added up).
     * Opens the next round of the career when the opponent's round is the one its league
     * stands at, and the next league after the last round. Returns what is new: 3 a league
     * opened, 1 the first win over this opponent, 2 the first win on this lane, 0 nothing.
     */
    public final int checkUnlock(int stage, GameModel opponent) {
        int code = 0;
        this.scoreMark = this.totalScore;
        this.advanced = false;
        this.lastPosition = clampPosition(opponent != null ? opponent.level : this.level);
        if (stage >= 0 && stage < STAGE_COUNT && (this.unlocks[LANES] & (1 << stage)) == 0) {
            this.unlocks[LANES] |= 1 << stage;
            code = 2;
        }
        if (opponent != null && opponent.kind == KIND_OPPONENT) {
            int k = opponentIndex(opponent.level);
            if ((this.unlocks[OPPONENTS] & (1 << k)) == 0) {
                this.unlocks[OPPONENTS] |= 1 << k;
                code = 1;
            }
        }
        int l = (this.lastPosition - 1) / ROUNDS;
        int r = (this.lastPosition - 1) % ROUNDS;
        if (this.won[l] == r) {
            this.won[l]++;
            this.advanced = true;
            if (this.won[l] >= ROUNDS && l + 1 < LEVEL_COUNT && this.unlocks[OPEN] < l + 2) {
                this.unlocks[OPEN] = l + 2;
                code = 3;
            }
        }
        setLevel(this.league);
        return code;
    }

    /**
     * Counts the win of the last checkUnlock (after the records were added up): the rank from
     * the total score, the round's stars, the league's best score, and a skill step when the
     * win opened the next round. The game counts as evaluated: evaluateGame gives no second step.
     */
    public final void onVictory() {
        int score = this.scoreMark >= 0 ? this.totalScore - this.scoreMark : -1;
        this.scoreMark = -1;
        int newRank = 1 + this.totalScore / RANK_POINTS;
        if (newRank > RANK_MAX) {
            newRank = RANK_MAX;
        }
        if (newRank > this.rank) {
            this.rank = newRank;
        }
        if (this.lastPosition > 0) {
            int l = (this.lastPosition - 1) / ROUNDS;
            int index = l * ROUNDS + (this.lastPosition - 1) % ROUNDS;
            int s = starsFor(score);
            if (s > this.roundStars[index]) {
                this.roundStars[index] = (byte) s;
            }
            if (score > this.best[l]) {
                this.best[l] = (short) Math.min(score, Short.MAX_VALUE);
            }
            if (score > 0) {
                this.progress += score;
            }
        }
        if (this.advanced) {
            raiseSkill(weakestSkill());
        }
        this.advanced = false;
        this.lastPosition = 0;
        this.completed = false;
        this.evaluated = true;
        this.state = STATE_DONE;
        setLevel(this.league);
    }

    /**
     * This opponent's turn begins: it takes aim (its roll then starts with startRoll).
     */
    public final void beginTurn() {
        this.state = STATE_AIM;
    }

    /**
     * This opponent's part is over until its next turn.
     */
    public final void endTurn() {
        this.state = STATE_IDLE;
    }

    //
    // A game
    //

    /**
     * Starts a new game: pin order, time and state anew. Each round starts from its own pin
     * order, the next game moves on to the next one.
     */
    public final void nextRound() {
        newGame();
        this.state = STATE_IDLE;
        this.pattern = (this.level - 1 + this.games) % PATTERN_COUNT;
        this.games++;
    }

    /**
     * The game has reached its end or its goal (all pins in the wanted order): it counts for a
     * skill step whatever its score (evaluateGame), and the next aim starts a new game.
     */
    public final void complete() {
        this.completed = true;
        this.state = STATE_DONE;
    }

    /**
     * The player starts to aim; the first aim after a completed or evaluated game (or of a new
     * model) starts a new game: its time from 0.
     */
    public final void startAim() {
        if (this.state != STATE_AIM && this.state != STATE_ROLL) {
            newGame();
        }
        this.state = STATE_AIM;
        this.aimStart = System.currentTimeMillis();
    }

    /**
     * The player's ball rolls: the time spent aiming is added to aimTime.
     */
    public final void startRoll() {
        if (this.state == STATE_AIM) {
            this.aimTime += (int) (System.currentTimeMillis() - this.aimStart);
        }
        this.state = STATE_ROLL;
    }

    /**
     * Weighs the final score of a game, once per game: keeps it as the selected league's best
     * score when higher, and when the game was completed or the score reaches 60 names the
     * weakest skill, which improves: 4 aim, 5 spin, 6 power (the texts 6, 7, 8). Anything else
     * (0) means no step: the game just ends.
     */
    public final int evaluateGame(int score) {
        this.pendingSkill = -1;
        if (this.evaluated) {
            return 0;
        }
        boolean reached = this.completed || score >= SKILL_SCORE;
        this.evaluated = true;
        this.completed = false;
        this.state = STATE_DONE;
        if (score > this.best[this.league]) {
            this.best[this.league] = (short) Math.min(score, Short.MAX_VALUE);
            this.bestScore = this.best[this.league];
            save();
        }
        if (!reached) {
            return 0;
        }
        int s = weakestSkill();
        if (s < 0) {
            return 0;
        }
        this.pendingSkill = s;
        return 4 + s;
    }

    /**
     * Moves the skill named by evaluateGame one step on and keeps it.
     */
    public final void applyPendingSkill() {
        if (this.pendingSkill >= 0) {
            raiseSkill(this.pendingSkill);
            this.pendingSkill = -1;
            save();
        }
    }

    //
    // Internal methods
    //

    private void newGame() {
        this.aimTime = 0;
        this.completed = false;
        this.evaluated = false;
        this.pendingSkill = -1;
    }

    private void raiseSkill(int s) {
        if (s >= 0 && this.skills[s] < SKILL_MAX) {
            this.skills[s]++;
        }
        this.skill = skillValue();
    }

    private int weakestSkill() {
        int weakest = -1;
        for (int i = 0; i < 3; i++) {
            if (this.skills[i] < SKILL_MAX && (weakest < 0 || this.skills[i] < this.skills[weakest])) {
                weakest = i;
            }
        }
        return weakest;
    }

    private int skillValue() {
        return 20 + (this.skills[0] + this.skills[1] + this.skills[2]) * 80 / (3 * SKILL_MAX);
    }

    private static int starsFor(int score) {
        int s = 1;
        for (int i = 0; i < STAR_SCORES.length; i++) {
            if (score >= STAR_SCORES[i]) {
                s++;
            }
        }
        return s;
    }

    private static int clampLeague(int i) {
        if (i < 0) {
            return 0;
        }
        return i >= LEVEL_COUNT ? LEVEL_COUNT - 1 : i;
    }

    private static int clampPosition(int position) {
        if (position < 1) {
            return 1;
        }
        return position > LEVEL_COUNT * ROUNDS ? LEVEL_COUNT * ROUNDS : position;
    }

    /* Opponent 0-17 of round position p: three per league. */
    private static int opponentIndex(int position) {
        position = clampPosition(position);
        return (position - 1) / ROUNDS * OPPONENTS_PER_LEAGUE + ROUND_OPPONENT[(position - 1) % ROUNDS];
    }

    /* A text of the string table; "" while no table is loaded. */
    private static String text(int id) {
        try {
            return StringTable.getString(id);
        } catch (Throwable t) {
            return "";
        }
    }

    private static void clearSaved() {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            savedWon[i] = 0;
            savedBest[i] = 0;
        }
        for (int i = 0; i < savedStars.length; i++) {
            savedStars[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            savedSkills[i] = 0;
        }
        savedUnlocks[OPEN] = 1;
        savedUnlocks[LANES] = 0;
        savedUnlocks[OPPONENTS] = 0;
        savedTotalScore = 0;
        savedGamesWon = 0;
        savedHighScore = 0;
        savedHighTotal = 0;
        savedRank = 1;
        savedProgress = 0;
    }

    // One record: version, open leagues, lanes and opponents won against (bits), for each
    // league the rounds won, best score and stars of its rounds, then the player's records.
    private static void writeStore() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(VERSION);
            out.writeByte(savedUnlocks[OPEN]);
            out.writeInt(savedUnlocks[LANES]);
            out.writeInt(savedUnlocks[OPPONENTS]);
            for (int i = 0; i < LEVEL_COUNT; i++) {
                out.writeByte(savedWon[i]);
                out.writeShort(savedBest[i]);
                for (int r = 0; r < ROUNDS; r++) {
                    out.writeByte(savedStars[i * ROUNDS + r]);
                }
            }
            out.writeInt(savedTotalScore);
            out.writeInt(savedGamesWon);
            out.writeShort(savedHighScore);
            out.writeShort(savedHighTotal);
            out.writeByte(savedRank);
            for (int i = 0; i < 3; i++) {
                out.writeByte(savedSkills[i]);
            }
            out.writeInt(savedProgress);
            out.close();
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable t) {
        } finally {
            closeStore(rs);
        }
    }

    private static void readStore() {
        RecordStore rs = null;
        clearSaved();
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() == 0) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            if (in.readByte() != VERSION) {
                return;
            }
            savedUnlocks[OPEN] = in.readByte();
            savedUnlocks[LANES] = in.readInt();
            savedUnlocks[OPPONENTS] = in.readInt();
            for (int i = 0; i < LEVEL_COUNT; i++) {
                savedWon[i] = in.readByte();
                savedBest[i] = in.readShort();
                for (int r = 0; r < ROUNDS; r++) {
                    savedStars[i * ROUNDS + r] = in.readByte();
                }
            }
            savedTotalScore = in.readInt();
            savedGamesWon = in.readInt();
            savedHighScore = in.readShort();
            savedHighTotal = in.readShort();
            savedRank = in.readByte();
            for (int i = 0; i < 3; i++) {
                savedSkills[i] = in.readByte();
            }
            savedProgress = in.readInt();
            in.close();
            if (savedUnlocks[OPEN] < 1 || savedUnlocks[OPEN] > LEVEL_COUNT) {
                savedUnlocks[OPEN] = 1;
            }
        } catch (Throwable t) {
            clearSaved();
        } finally {
            closeStore(rs);
        }
    }

    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }
}
