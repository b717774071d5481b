/*
 * Runs the game's frame loop, key input and scene switching over shared static state. Device key
 * and trackwheel events pass through pressKey and releaseKey to dispatchKey and releaseKeyCode.
 * Those remap the code, turn it into a flag with GameUtil.keyToFlag and hand it to the current
 * scene. tickFrame and render read the same state byte: values 0 to 2 drive the start sequence
 * through updateState, and any other value hands updating and drawing to currentScene. Scenes
 * change through setScene, pushScene, popScene and replaceScene over one current scene and a stack
 * of earlier ones. In demo mode a play counter is kept in a record store, and a message or
 * countdown holds back input, ticking and normal drawing until it is cleared.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.rms.RecordStore;

import net.rim.device.api.servicebook.ServiceBook;
import net.rim.device.api.system.Application;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

/**
 * Listener registration happens in the constructor, so events reach an instance only after it is
 * built; all scene, state and demo fields except idleTime and timer are static and shared by every
 * instance.
 */
public final class GameScreen2 extends Debugger implements KeyListener, TrackwheelListener {
    /**
     * Value of now at the previous tickFrame; frameDelta is measured from it, so the first tick's
     * delta is the whole first now value.
     */
    private static int lastTick = 0;
    private static int frameDelta;
    /**
     * Scene that receives keys, updates and paint; while it is null the default branches of
     * tickFrame and render update and draw nothing.
     */
    private static ActionListener currentScene = null;
    /**
     * Scenes saved by pushScene; the top one is painted under a current scene that is not a
     * BaseScreen or OverlayScene, and popScene restores it.
     */
    private static Stack sceneStack = new Stack();
    private static int defaultFont = 1;
    /**
     * When true, dispatchKey and releaseKeyCode drop every key before it reaches a scene.
     */
    private static boolean inputLocked = false;
    private static byte level;
    private static GameModel profile = null;
    private static int stage = 0;
    /**
     * Start-sequence step: 0, 1 and 2 are handled by updateState, and each of its branches that
     * installs the menu leaves it at 6.
     */
    public static byte state = 0;
    /**
     * Milliseconds spent in states 0 to 2 since the last updateState; reaching 3500 advances the
     * sequence without any key.
     */
    private int idleTime = 0;
    private ListBox timer = null;
    private static ServiceBook serviceBook = ServiceBook.getSB();
    /**
     * Demo countdown shown before play; while it is non-null, keys are swallowed and tickFrame
     * adds each frame time to its timeStamp until it passes 3000 ms.
     */
    private static LaneBackground countdown;
    /**
     * Demo plays used so far, stored as a single byte in the record store.
     */
    private static byte progress;
    /**
     * Play time summed by addPlayTime and compared with Config.demoTimeLimit; nothing shown here
     * resets it.
     */
    private static long elapsed;
    public static boolean busy;
    public static LanguageScreen mainMenu;
    public static boolean showHud;
    public static boolean exiting;
    /**
     * Demo-mode full-screen text; while it is set, render shows only it, tickFrame does nothing,
     * and the next key press clears it instead of reaching the game.
     */
    public static String message;
    public static boolean soundEnabled;

    static {
        serviceBook.findRecordsByCid("BrowserConfig");
        elapsed = 0L;
        busy = false;
        // Sound and image 250 are prepared at class load, before any instance exists; render's
        // state 2 branch draws that image and updateState's case 2 releases it.
        Device.initSound(0);
        Canvas.loadImage(250);
        GameModel.initialize();
        mainMenu = null;
        showHud = true;
        exiting = false;
        message = null;
        soundEnabled = true;
    }

    public GameScreen2() {
        final Application app = UiApplication.getUiApplication();
        app.addKeyListener(this);
        app.addTrackwheelListener(this);
    }

    @Override
    public final boolean keyUp(final int keycode, final int time) {
        return false;
    }

    /**
     * Consumes a few raw keys and reports them handled. Code 27 always becomes the back key; code
     * 4098 becomes it only while a MatchRules instance exists but is consumed either way. Codes 8
     * and 127 are swallowed with no action. Any other key returns false so the system handles it.
     */
    @Override
    public final boolean keyDown(final int keycode, final int time) {
        switch (Keypad.key(keycode)) {
        case 4098: {
            if (MatchRules.instance != null) {
                this.pressKey(Keys.backKey);
                break;
            }
            break;
        }
        case 27: {
            this.pressKey(Keys.backKey);
            break;
        }
        case 8:
        case 127: {
            break;
        }
        default: {
            return false;
        }
        }
        return true;
    }

    @Override
    public final boolean keyStatus(final int keycode, final int time) {
        return false;
    }

    @Override
    public final boolean keyRepeat(final int keycode, final int time) {
        return false;
    }

    @Override
    public final boolean keyChar(final char key, final int status, final int time) {
        return false;
    }

    /**
     * A click is sent as key 53, which keyToFlag turns into flag 512, the flag that advances
     * states 0 to 2 in dispatchKey; unclick releases the same code, so the scene sees a matching
     * press and release.
     */
    @Override
    public final boolean trackwheelClick(final int status, final int time) {
        this.pressKey(53);
        return true;
    }

    @Override
    public final boolean trackwheelRoll(final int amount, final int status, final int time) {
        return false;
    }

    @Override
    public final boolean trackwheelUnclick(final int status, final int time) {
        this.releaseKey(53);
        return true;
    }

    public final void pressKey(final int keyCode) {
        this.dispatchKey(keyCode);
    }

    public final void releaseKey(final int keyCode) {
        this.releaseKeyCode(keyCode);
    }

    /**
     * Starts the countdown with the plays left, e.g. a limit of 3 with 1 play used gives 2.
     */
    public static final void startCountdown() {
        countdown = new LaneBackground(Config.demoPlayLimit - progress);
    }

    /**
     * A limit of 0 or less means unlimited plays, so the trial is never over then; otherwise it
     * ends once progress reaches the limit, e.g. limit 3 and progress 3.
     */
    public static final boolean isTrialOver() {
        if (Config.demoPlayLimit > 0 && progress >= Config.demoPlayLimit) {
            return true;
        }
        return false;
    }

    /**
     * Counts one play and writes it to storage at once, so the count survives a restart.
     */
    public static final void advanceProgress() {
        ++progress;
        saveProgress();
    }

    /**
     * Returns true only once the running total is strictly above the limit; a total exactly equal
     * to it still returns false.
     */
    public static final boolean addPlayTime(final int delta) {
        elapsed += delta;
        if (elapsed > Config.demoTimeLimit) {
            return true;
        }
        return false;
    }

    // The number of demo plays is kept in the first record of the store
    private static void saveProgress() {
        try {
            final RecordStore rs = RecordStore.openRecordStore("demo_game", true);
            final byte[] data = new byte[1];
            data[0] = progress;
            // A new or empty store gets the byte added as its first record; otherwise record 1 is
            // overwritten, so the store keeps a single record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Throwable t) {}
    }

    /**
     * Reads the byte back from record 1 when the store has one; a new or empty store leaves
     * progress unchanged, and any storage error is ignored. onResume calls it only in demo mode.
     */
    private static void loadProgress() {
        try {
            final RecordStore rs = RecordStore.openRecordStore("demo_game", true);
            if (rs.getNumRecords() > 0) {
                final byte[] data = new byte[1];
                rs.getRecord(1, data, 0);
                progress = data[0];
            }
            rs.closeRecordStore();
        }
        catch (Throwable t) {}
    }

    /**
     * Advances the start sequence by the current state and resets idleTime, so tickFrame waits
     * another 3500 ms before calling again. Cases 0, 1 and 2 install the language menu as the
     * scene and move to state 6. They differ in what follows: the language chooser, a sound prompt
     * with the HUD off, or looping music after freeing image 250. Any other state reshows the menu
     * with the sound prompt only while mainMenu is still set.
     */
    private void updateState() {
        this.idleTime = 0;
        switch (GameScreen2.state) {
        case 0: {
            Debugger.begin(Config.startMode);
            GameScreen2.mainMenu = new LanguageScreen();
            Device.setSoundEnabled(true);
            Debugger.refresh();
            setScene(GameScreen2.mainMenu);
            // From here on tickFrame, dispatchKey and render route to the scene instead of the
            // start sequence.
            GameScreen2.state = 6;
            Debugger.refresh();
            GameScreen2.mainMenu.update(0);
            Debugger.refresh();
            GameScreen2.showHud = true;
            GameScreen2.mainMenu.showLanguageChooser();
            Debugger.refresh();
            break;
        }
        case 1: {
            GameScreen2.showHud = false;
            setScene(GameScreen2.mainMenu);
            GameScreen2.state = 6;
            Debugger.refresh();
            GameScreen2.mainMenu.update(0);
            Debugger.refresh();
            GameScreen2.showHud = false;
            GameScreen2.mainMenu.showSoundPrompt();
            Debugger.refresh();
            break;
        }
        case 2: {
            Canvas.releaseImage(250);
            GameScreen2.mainMenu = new LanguageScreen();
            Debugger.refresh();
            setScene(GameScreen2.mainMenu);
            GameScreen2.state = 6;
            Debugger.refresh();
            GameScreen2.mainMenu.update(0);
            Debugger.refresh();
            Device.playSound(0, Config.loopMusic);
            break;
        }
        default: {
            // the start menu is shown again once: a later resume keeps the current scene
            if (GameScreen2.mainMenu == null) {
                break;
            }
            Debugger.refresh();
            Device.setSoundEnabled(true);
            Debugger.refresh();
            setScene(GameScreen2.mainMenu);
            GameScreen2.state = 6;
            Debugger.refresh();
            GameScreen2.mainMenu.update(0);
            Debugger.refresh();
            GameScreen2.mainMenu.showSoundPrompt();
            Debugger.refresh();
            GameScreen2.mainMenu = null;
            break;
        }
        }
    }

    /**
     * In demo mode the stored play count is read before updateState runs, so the later trial
     * checks use the persisted value.
     */
    public final void onResume() {
        if (Config.demoMode) {
            loadProgress();
        }
        this.updateState();
    }

    /**
     * Releases the current scene but keeps it as current, so onShow can resume it later.
     */
    public final void onPause() {
        if (GameScreen2.currentScene != null) {
            GameScreen2.currentScene.release();
        }
    }

    /**
     * Reapplies the sound setting, then either sends a back key or resumes the current scene. A
     * back key goes out in state 6 when the scene is none of BaseScreen, Dialog or OverlayScene,
     * which includes a null scene. Otherwise, with a scene present, looping music is restarted
     * unless a prompt shows on its own or inside a Dialog, state is 2, the game is exiting or the
     * match has finished.
     */
    public final void onShow() {
        try {
            Device.setSoundEnabled(GameScreen2.soundEnabled);
        }
        catch (Throwable t) {}
        try {
            if (!(GameScreen2.currentScene instanceof BaseScreen) && !(GameScreen2.currentScene instanceof Dialog) && GameScreen2.state == 6 && !(GameScreen2.currentScene instanceof OverlayScene)) {
                this.dispatchKey(Keys.backKey);
            }
            else if (GameScreen2.currentScene != null) {
                if (!(GameScreen2.currentScene instanceof PromptScene) && Config.loopMusic && (!(GameScreen2.currentScene instanceof Dialog) || !(((Dialog)GameScreen2.currentScene).scene instanceof PromptScene)) && GameScreen2.state != 2 && !GameScreen2.exiting && !MatchRules.finished) {
                    try {
                        Device.stopSound();
                        Device.closeSound();
                        // Sound is stopped and closed, then the thread waits 800 ms; an error in
                        // these steps is ignored and playback is still attempted.
                        Thread.sleep(800L);
                    }
                    catch (Throwable t2) {}
                    Device.playSound(0, Config.loopMusic);
                }
                GameScreen2.currentScene.resume();
            }
        }
        catch (Throwable t3) {}
    }

    /**
     * Normalises the key code, converts it to a flag and routes it. Each remap pair is [from, to],
     * and the loop keeps scanning after a match, so a later pair can remap again: pairs {1,2,2,3}
     * turn 1 into 3. In demo mode a key clears a pending message, and a running countdown swallows
     * it. States 0 to 2 react only to flag 512, by calling updateState. Other states pass the
     * scene's translated key to keyPressed unless the scene is locked.
     */
    public final void dispatchKey(int keyCode) {
        if (Config.keyRemap != null) {
            for (int i = 0; i < Config.keyRemap.length; i += 2) {
                if (Config.keyRemap[i] == keyCode) {
                    keyCode = Config.keyRemap[i + 1];
                }
            }
        }
        // QWERTY letters are mapped onto the keypad keys
        if (keyCode == 113 || keyCode == 81) {
            keyCode = 35;
        }
        if (keyCode == 97 || keyCode == 65) {
            keyCode = 42;
        }
        if (keyCode == 100 || keyCode == 68) {
            keyCode = 53;
        }
        if (keyCode == 101 || keyCode == 69) {
            keyCode = 50;
        }
        if (keyCode == 120 || keyCode == 88) {
            keyCode = 56;
        }
        if (keyCode == 115 || keyCode == 83) {
            keyCode = 52;
        }
        if (keyCode == 102 || keyCode == 70) {
            keyCode = 54;
        }
        try {
            // A code keyToFlag does not know gives flag 0, which states 0 to 2 ignore.
            final int flags = GameUtil.keyToFlag(keyCode);
            if (!GameScreen2.inputLocked) {
                if (Config.demoMode) {
                    if (GameScreen2.message != null) {
                        GameScreen2.message = null;
                        return;
                    }
                    if (GameScreen2.countdown != null) {
                        return;
                    }
                }
                switch (GameScreen2.state) {
                case 0:
                case 1:
                case 2: {
                    if (flags == 512) {
                        this.updateState();
                        break;
                    }
                    break;
                }
                default: {
                    if (GameScreen2.currentScene != null && !GameScreen2.currentScene.isLocked()) {
                        final int actionKey = GameScreen2.currentScene.translateKey(keyCode, flags);
                        GameScreen2.currentScene.keyPressed(actionKey);
                        break;
                    }
                    break;
                }
                }
            }
        }
        catch (Throwable t) {}
    }

    /**
     * Applies the same remapping and folding as dispatchKey, so a press and its release reach the
     * scene as the same action key. Unlike dispatchKey it has no demo-mode blocking and no
     * start-state branch, and it catches no exceptions.
     */
    public final void releaseKeyCode(int keyCode) {
        if (Config.keyRemap != null) {
            for (int i = 0; i < Config.keyRemap.length; i += 2) {
                if (Config.keyRemap[i] == keyCode) {
                    keyCode = Config.keyRemap[i + 1];
                }
            }
        }
        if (keyCode == 113 || keyCode == 81) {
            keyCode = 35;
        }
        if (keyCode == 97 || keyCode == 65) {
            keyCode = 42;
        }
        if (keyCode == 100 || keyCode == 68) {
            keyCode = 53;
        }
        if (keyCode == 101 || keyCode == 69) {
            keyCode = 50;
        }
        if (keyCode == 120 || keyCode == 88) {
            keyCode = 56;
        }
        if (keyCode == 115 || keyCode == 83) {
            keyCode = 52;
        }
        if (keyCode == 102 || keyCode == 70) {
            keyCode = 54;
        }
        if (!GameScreen2.inputLocked && GameScreen2.currentScene != null && !GameScreen2.currentScene.isLocked()) {
            final int flags = GameUtil.keyToFlag(keyCode);
            final int actionKey = GameScreen2.currentScene.translateKey(keyCode, flags);
            GameScreen2.currentScene.keyReleased(actionKey);
        }
    }

    /**
     * Measures the time since the last tick and advances whatever is active, always returning 0.
     * lastTick is updated on every path that does not throw, including the early demo returns.
     */
    public final int tickFrame(final int now) {
        try {
            GameScreen2.frameDelta = now - GameScreen2.lastTick;
            // A gap under 50 ms is raised to 50 and the thread sleeps the full 50, so every tick
            // reports at least 50 ms: a call 20 ms after the last reports 50 after sleeping 50.
            if (GameScreen2.frameDelta < 50) {
                GameScreen2.frameDelta = 50;
                Thread.sleep(GameScreen2.frameDelta);
            }
            if (Config.demoMode) {
                if (GameScreen2.message != null) {
                    GameScreen2.lastTick = now;
                    return 0;
                }
                if (GameScreen2.countdown != null) {
                    final LaneBackground countdown = GameScreen2.countdown;
                    countdown.timeStamp += GameScreen2.frameDelta;
                    // Once the summed time passes 3000 ms the countdown is dropped and sound 2
                    // plays; normal ticking resumes on the next call.
                    if (GameScreen2.countdown.timeStamp > 3000L) {
                        GameScreen2.countdown = null;
                        Device.playSound(2, false);
                    }
                    GameScreen2.lastTick = now;
                    return 0;
                }
            }
            switch (GameScreen2.state) {
            case 0:
            case 1:
            case 2: {
                // Capping at 200 means one long stall adds at most 200 ms toward the 3500 ms idle
                // advance.
                if (GameScreen2.frameDelta > 200) {
                    GameScreen2.frameDelta = 200;
                }
                this.idleTime += GameScreen2.frameDelta;
                if (this.idleTime >= 3500) {
                    this.updateState();
                }
                if (this.timer != null) {
                    this.timer.update(GameScreen2.frameDelta);
                    break;
                }
                break;
            }
            default: {
                if (GameScreen2.currentScene != null) {
                    GameScreen2.currentScene.update(GameScreen2.frameDelta);
                    break;
                }
                break;
            }
            }
            GameScreen2.lastTick = now;
        }
        catch (Throwable t) {}
        return 0;
    }

    /**
     * Draws in priority order. In demo mode a message or a countdown fills the screen on its own
     * and returns. Otherwise every state other than 6 first fills the screen, then states 1 and 2
     * draw a centred string or image. Any other state paints the current scene.
     */
    public final void render(final Canvas g) {
        try {
            g.setFont(GameScreen2.defaultFont);
            if (Config.demoMode) {
                if (GameScreen2.message != null) {
                    g.color = 0;
                    g.fillBackground(0, 0, g.getWidth(), g.getHeight());
                    g.drawString(GameScreen2.message, g.getWidth() / 2, g.getHeight() / 2, 1);
                    g.drawString("Press any key...", g.getWidth() / 2, g.getHeight() * 3 / 4, 1);
                    return;
                }
                if (GameScreen2.countdown != null) {
                    g.secondaryColor = 44787;
                    g.fillBackground(0, 0, g.getWidth(), g.getHeight());
                    g.drawImage(46, Layout.centerX, Layout.centerY, 3);
                    GameScreen2.countdown.paintGrid(g);
                    return;
                }
            }
            if (GameScreen2.state != 6) {
                GameUtil.fillScreen(g, 16777215);
            }
            switch (GameScreen2.state) {
            case 0: {
                break;
            }
            case 1: {
                GameUtil.fillScreen(g, 0);
                g.setFont(1);
                g.drawString(StringTable.getString(29), Layout.centerX, Layout.centerY, 33);
                break;
            }
            case 2: {
                g.drawImage(250, Layout.centerX, Layout.centerY, 3);
                break;
            }
            default: {
                if (GameScreen2.currentScene != null) {
                    // A scene that is not a BaseScreen or OverlayScene gets the top of the stack
                    // painted first, underneath it.
                    if (!(GameScreen2.currentScene instanceof BaseScreen) && !(GameScreen2.currentScene instanceof OverlayScene) && !GameScreen2.sceneStack.empty()) {
                        ((ActionListener)GameScreen2.sceneStack.peek()).paint(g);
                    }
                    GameScreen2.currentScene.paint(g);
                    break;
                }
                break;
            }
            }
        }
        catch (Throwable t) {}
    }

    /**
     * The old scene goes onto the stack without being released, so popScene can return to it;
     * enter is called only on the new scene.
     */
    public static final void pushScene(final ActionListener scene) {
        GameScreen2.sceneStack.push(GameScreen2.currentScene);
        GameScreen2.currentScene = scene;
        GameScreen2.currentScene.enter();
    }

    /**
     * Drops the current scene without releasing it and leaves the stack unchanged.
     */
    public static final void clearScene() {
        GameScreen2.currentScene = null;
    }

    /**
     * Releases the current scene and restores the one below it. On an empty stack nothing changes
     * and the current scene is returned as it is. The restored scene gets no enter or resume call
     * here.
     */
    public static final ActionListener popScene() {
        try {
            if (!GameScreen2.sceneStack.empty()) {
                if (GameScreen2.currentScene != null) {
                    GameScreen2.currentScene.release();
                }
                GameScreen2.currentScene = (ActionListener)GameScreen2.sceneStack.pop();
                System.gc();
            }
        }
        catch (Throwable t) {}
        return GameScreen2.currentScene;
    }

    /**
     * Wraps the given scene in an OverlayScene and installs it through setScene, which releases
     * the old scene and empties the stack rather than pushing onto it.
     */
    public static final void pushOverlay(final ActionListener overlay) {
        setScene(new OverlayScene(overlay));
    }

    /**
     * Releases the old scene and empties the stack before calling enter on the new one; scene must
     * not be null, since enter is called on it.
     */
    public static final void setScene(final ActionListener scene) {
        if (null != GameScreen2.currentScene) {
            GameScreen2.currentScene.release();
        }
        GameScreen2.currentScene = null;
        GameScreen2.currentScene = scene;
        clearSceneStack();
        GameScreen2.currentScene.enter();
    }

    /**
     * Differs from setScene by leaving the stack intact and calling resume instead of enter on the
     * new scene.
     */
    public static final void replaceScene(final ActionListener scene) {
        if (null != GameScreen2.currentScene) {
            GameScreen2.currentScene.release();
        }
        GameScreen2.currentScene = null;
        GameScreen2.currentScene = scene;
        System.gc();
        GameScreen2.currentScene.resume();
    }

    /**
     * Pops and releases every saved scene, top first; the current scene itself is not touched.
     */
    public static final void clearSceneStack() {
        while (!GameScreen2.sceneStack.empty()) {
            final ActionListener oldScene = (ActionListener)GameScreen2.sceneStack.pop();
            oldScene.release();
        }
        System.gc();
    }

    public static final void setLevel(final byte l) {
        GameScreen2.level = l;
    }

    public static final int getLevel() {
        return GameScreen2.level;
    }

    public static final GameModel getProfile() {
        return GameScreen2.profile;
    }

    public static final void setProfile(final GameModel m) {
        GameScreen2.profile = m;
    }

    public static final void setStage(final int idx) {
        GameScreen2.stage = idx;
    }

    public static final int getStage() {
        return GameScreen2.stage;
    }

    /**
     * Empties the scene stack, then either ends the demo or starts a new match with the stored
     * profile, stage and level.
     */
    public static final void restartGame() {
        clearSceneStack();
        // No play left: the demo's end, its message and the menu of the offer and exit
        if (Config.demoMode && isTrialOver()) {
            GameScreen2.message = Config.resumeText;
            BaseScreen.dismissAll();
            setScene(new MenuScreen2());
            return;
        }
        // Because the match goes through pushOverlay, setScene releases the current scene before
        // the match enters.
        pushOverlay(new MatchRules(GameScreen2.profile, GameScreen2.stage, GameScreen2.level));
    }

    public final void restoreSound() {
        try {
            Device.setSoundEnabled(true);
            Device.stopSound();
        }
        catch (Throwable t) {}
    }

    /**
     * True for every state except 6, that is, until updateState has handed control to a scene.
     */
    public final boolean isNotReady() {
        if (GameScreen2.state != 6) {
            return true;
        }
        return false;
    }
}
