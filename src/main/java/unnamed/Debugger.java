package unnamed;

import javax.microedition.lcdui.Graphics;

import net.rim.device.api.ui.UiApplication;
import portinglib.Framework;

/**
 * The framework's screen and loop: an lcdui Canvas that runs the game loop in its
 * own thread, feeds frame times to tickFrame, paints through the game's Canvas
 * wrapper and hands key codes to pressKey/releaseKey. Also holds the platform
 * calls (exit, browser, MIDlet properties) and the debug hooks, which do nothing
 * unless Config.debugMode is set.
 */
public abstract class Debugger extends javax.microedition.lcdui.Canvas implements Runnable {
    private static Debugger current = null;
    private static long timerStart = 0L;
    private final Object lock = new Object();
    private final Canvas canvas = new Canvas();
    private Thread thread = null;
    private boolean running = false;

    protected Debugger() {
        setFullScreenMode(true);
        current = this;
        Layout.setSize(getWidth(), getHeight());
    }

    public abstract void pressKey(int keyCode);

    public abstract void releaseKey(int keyCode);

    public abstract int tickFrame(int now);

    public abstract void render(Canvas g);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onShow();

    public abstract boolean isNotReady();

    public abstract void restoreSound();

    public final void run() {
        final long start = System.currentTimeMillis();
        synchronized (this.lock) {
            onResume();
        }
        while (this.running) {
            synchronized (this.lock) {
                tickFrame((int) (System.currentTimeMillis() - start));
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void stop() {
        this.running = false;
    }

    protected final void showNotify() {
        if (this.thread == null) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        } else {
            synchronized (this.lock) {
                onShow();
            }
        }
    }

    protected final void hideNotify() {
        synchronized (this.lock) {
            onPause();
        }
    }

    protected final void sizeChanged(int w, int h) {
        Layout.setSize(w, h);
    }

    protected final void paint(Graphics g) {
        synchronized (this.lock) {
            this.canvas.begin(g);
            render(this.canvas);
        }
    }

    protected final void keyPressed(int keyCode) {
        synchronized (this.lock) {
            if (!UiApplication.getUiApplication().keyDown(keyCode << 16, 0)) {
                pressKey(toGameKey(keyCode));
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        synchronized (this.lock) {
            releaseKey(toGameKey(keyCode));
        }
    }

    // Arrows become the game actions (1, 6, 2, 5), fire and the right soft key 53, the left soft key Keys.softKey
    private int toGameKey(int keyCode) {
        if (keyCode == -6) {
            return Keys.softKey;
        }
        if (keyCode == -7) {
            return 53;
        }
        if (keyCode < 0) {
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            if (action == FIRE) {
                return 53;
            }
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
                return action;
            }
        }
        return keyCode;
    }

    public static final void refresh() {
        if (current != null) {
            current.repaint();
        }
    }

    public static final void exitApp() {
        if (current != null) {
            current.restoreSound();
            current.stop();
        }
        Framework.instance.notifyDestroyed();
    }

    public static final void openUrl(String url) throws Exception {
        Framework.instance.platformRequest(url);
    }

    public static final String getProperty(String name) {
        return Framework.instance.getAppProperty(name);
    }

    public static final void begin(int mode) {
        log("start", "mode " + mode);
    }

    public static final void startTimer() {
        if (Config.debugMode) {
            timerStart = System.currentTimeMillis();
        }
    }

    public static final void stopTimer() {
        if (Config.debugMode) {
            log("timer", (System.currentTimeMillis() - timerStart) + " ms");
        }
    }

    public static final void trace() {
    }

    public static final void markPoint() {
    }

    public static final void log(String tag, String text) {
        if (Config.debugMode) {
            System.out.println(tag + ": " + text);
        }
    }
}
