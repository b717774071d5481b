package unnamed;

/**
 * A step of aiming a roll: a marker runs to and fro along a track until fire stops
 * it; where it stopped, 0 to 65536 (16.16) along the track, is the result.
 * RollSequence sets the ball's place across the lane, on a track at the foul line.
 */
public class RollSequence {
    public int result = 0;
    public int dirtyWidth = 0;
    public boolean vertical = false;
    public int trackX;
    public int trackY;
    public int trackW;
    public int trackH;
    private int position = 0;
    private int direction = 1;
    /* 0 hidden, 1 running, 2 stopped, 3 done */
    private int state = 0;
    private int wait = 0;

    /* The sequence draws its track itself: no images to load or free. */
    public void load() {
    }

    public void unload() {
    }

    public void layout() {
        this.trackX = 20;
        this.trackY = 167;
        this.trackW = Layout.width - 40;
        this.trackH = 12;
        this.dirtyWidth = this.trackW;
    }

    public final void start() {
        this.position = 0;
        this.direction = 1;
        this.result = 0;
        this.state = 1;
    }

    public final void show(int ms) {
        if (this.state == 0) {
            this.state = 1;
        }
    }

    public final void hide(int ms) {
        this.state = 0;
    }

    public final void update(int dt) {
        if (this.state == 1) {
            // one way along the track in about 1.2 s
            this.position += this.direction * dt * 55;
            if (this.position >= MathUtil.ONE) {
                this.position = MathUtil.ONE;
                this.direction = -1;
            } else if (this.position <= 0) {
                this.position = 0;
                this.direction = 1;
            }
        } else if (this.state == 2) {
            this.wait -= dt;
            if (this.wait <= 0) {
                this.state = 3;
            }
        }
    }

    public final boolean handleKey(int key) {
        if (key == 512 && this.state == 1) {
            this.result = this.position;
            this.state = 2;
            this.wait = 300;
            return true;
        }
        return false;
    }

    public final boolean isDone() {
        return this.state == 3;
    }

    public final int getResult() {
        return this.result;
    }

    /* Only the track changes while the marker runs. */
    public final boolean needsPartialRepaint() {
        return this.state == 1;
    }

    public final int getDirtyX() {
        return this.trackX;
    }

    public final int getDirtyY() {
        return this.trackY;
    }

    public final int getDirtyHeight() {
        return this.trackH;
    }

    public final void paint(Canvas g) {
        if (this.state == 0) {
            return;
        }
        g.color = 0x303030;
        g.fillRect(this.trackX, this.trackY, this.trackW, this.trackH);
        g.color = 0xFFD040;
        int along = (int) ((long) (this.vertical ? this.trackH : this.trackW) * this.position >> 16);
        if (this.vertical) {
            g.fillRect(this.trackX, this.trackY + this.trackH - along, this.trackW, along);
        } else {
            g.fillRect(this.trackX + along - 2, this.trackY, 5, this.trackH);
        }
    }

    /* Ticks at the quarters of the track. */
    public final void paintMarkers(Canvas g) {
        if (this.state == 0) {
            return;
        }
        g.color = 0xFFFFFF;
        for (int i = 1; i < 4; i++) {
            if (this.vertical) {
                int y = this.trackY + this.trackH * i / 4;
                g.drawLine(this.trackX - 3, y, this.trackX - 1, y);
            } else {
                int x = this.trackX + this.trackW * i / 4;
                g.drawLine(x, this.trackY - 3, x, this.trackY - 1);
            }
        }
    }
}
