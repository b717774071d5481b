package portinglib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen2;
import unnamed.ResourceLoader;

/**
 * The MIDlet that the phone starts (MIDlet-1): loads the resources, creates the
 * game's screen and loop (GameScreen2 through Debugger) and shows it.
 */
public class Framework extends MIDlet {
    /* The running MIDlet; ResourceLoader reads its resources through it. */
    public static Framework instance = null;
    private GameScreen2 screen = null;

    public Framework() {
        instance = this;
    }

    protected void startApp() {
        if (this.screen == null) {
            ResourceLoader.load(this);
            this.screen = new GameScreen2();
        }
        Display.getDisplay(this).setCurrent(this.screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (this.screen != null) {
            this.screen.stop();
        }
    }
}
