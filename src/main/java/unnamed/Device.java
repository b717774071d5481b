package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import portinglib.Framework;

/**
 * The phone's sound and vibration: the sounds of the device table in resources.dat
 * (platform id, then per sound its resource and MIME type), the sound switch, and the
 * phone's features (0 the volume value, 2 the vibration).
 */
public final class Device {
    public static int platform = 0;
    private static String[] soundNames = new String[0];
    private static String[] soundTypes = new String[0];
    private static Player player = null;
    private static int playerSound = -1;
    private static boolean soundEnabled = true;
    private static boolean[] features = { false, false, true };
    private static int[] featureValues = new int[3];

    public static final void loadDevice(DataInputStream dis) throws IOException {
        platform = dis.readUnsignedByte();
        int count = dis.readUnsignedByte();
        soundNames = new String[count];
        soundTypes = new String[count];
        for (int i = 0; i < count; i++) {
            soundNames[i] = dis.readUTF();
            soundTypes[i] = dis.readUTF();
        }
    }

    /* Creates and prefetches the player of a sound. */
    public static final void initSound(int id) {
        if (playerSound == id && player != null) {
            return;
        }
        closeSound();
        if (id < 0 || id >= soundNames.length) {
            return;
        }
        try {
            player = Manager.createPlayer(ResourceLoader.getResource(soundNames[id]), soundTypes[id]);
            player.realize();
            player.prefetch();
            playerSound = id;
        } catch (Exception e) {
            closeSound();
        }
    }

    public static final void playSound(int id, boolean loop) {
        if (!soundEnabled) {
            return;
        }
        stopSound();
        initSound(id);
        if (player != null) {
            try {
                player.setLoopCount(loop ? -1 : 1);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public static final boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    public static final void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public static final void closeSound() {
        if (player != null) {
            player.close();
            player = null;
            playerSound = -1;
        }
    }

    public static final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopSound();
        }
    }

    public static final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static final boolean hasFeature(int feature) {
        return features[feature];
    }

    public static final void setFeatureEnabled(int feature, boolean enabled) {
        features[feature] = enabled;
    }

    public static final void setFeatureValue(int feature, int value) {
        featureValues[feature] = value;
        features[feature] = true;
    }

    /* Channel 1 vibrates the phone for the given time, when the vibration feature is on. */
    public static final void vibrate(int channel, int ms) {
        if (channel == 1 && features[2] && ms > 0) {
            Display.getDisplay(Framework.instance).vibrate(ms);
        }
    }
}
