/*
 * Stand-in for the Mobile Media API (JSR-135): javax.microedition.media.Manager.
 * Its players play MIDI through the desktop's javax.sound.midi sequencer and WAV
 * through javax.sound.sampled; where the machine has no sound device they keep
 * their state (started, stopped, closed) without sound.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new MediaException("no media");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = stream.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return new DesktopPlayer(out.toByteArray(), "audio/midi".equals(type));
    }

    private static final class DesktopPlayer implements Player {
        private final byte[] data;
        private final boolean midi;
        private int state = 100;
        private int loops = 1;
        private Sequencer sequencer;
        private Clip clip;

        DesktopPlayer(byte[] data, boolean midi) {
            this.data = data;
            this.midi = midi;
        }

        public void realize() {
            if (state < 200) {
                state = 200;
            }
        }

        public void prefetch() {
            realize();
            if (state >= 300) {
                return;
            }
            state = 300;
            try {
                if (midi) {
                    sequencer = MidiSystem.getSequencer();
                    sequencer.open();
                    sequencer.setSequence(new ByteArrayInputStream(data));
                } else {
                    clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
                }
            } catch (Exception e) {
                sequencer = null;
                clip = null;
            }
        }

        public void start() {
            prefetch();
            state = STARTED;
            if (sequencer != null) {
                sequencer.setTickPosition(0);
                sequencer.setLoopCount(loops == -1 ? Sequencer.LOOP_CONTINUOUSLY : loops - 1);
                sequencer.start();
            } else if (clip != null) {
                clip.setFramePosition(0);
                clip.loop(loops == -1 ? Clip.LOOP_CONTINUOUSLY : loops - 1);
            }
        }

        public void stop() {
            if (state == STARTED) {
                state = 300;
            }
            if (sequencer != null) {
                sequencer.stop();
            } else if (clip != null) {
                clip.stop();
            }
        }

        public void close() {
            stop();
            if (sequencer != null) {
                sequencer.close();
            } else if (clip != null) {
                clip.close();
            }
            state = 0;
        }

        public void setLoopCount(int count) {
            loops = count;
        }

        public int getState() {
            return state;
        }
    }
}
