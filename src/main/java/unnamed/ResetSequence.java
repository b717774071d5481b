package unnamed;

/**
 * The power step of a roll: a bar at the right of the screen rises and falls until
 * fire stops it; its height, 0 to 65536 (16.16), is the power of the roll.
 */
public final class ResetSequence extends RollSequence {
    public void layout() {
        this.vertical = true;
        this.trackW = 12;
        this.trackX = Layout.width - this.trackW - 6;
        this.trackY = Layout.height >> 3;
        this.trackH = Layout.height >> 1;
        this.dirtyWidth = this.trackW;
    }
}
