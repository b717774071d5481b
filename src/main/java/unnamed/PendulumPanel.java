package unnamed;

/**
 * The clock panel with animated pendulum.
 */
final public class PendulumPanel
{
    // Resources
    private TextSprite m_bar        = null;
    private SlotSprite m_leftRail   = null;
    private SlotSprite m_rightRail  = null;

    // Object states
    private int        m_bobImage     = 235;     // image of the pendulum bob
    /**
     * These dimensions hold placeholders until measure() reads them from the loaded images.
     */
    private int        m_bobHeight = 1;       // stores height of m_bobImage
    private int        m_forkImage   = 234;     // image of the fork
    private int        m_width      = 1;       // stores width of m_forkImage
    private int        m_forkHeight = 1;       // stores height of m_forkImage
    /**
     * Evaluated from the placeholder height of 1, so this starts at 0 until measure() runs.
     */
    private int        m_halfForkHeight = m_forkHeight>>1; // store for convenience
    /**
     * Taken at construction. measure() recomputes the origin from the layout current at that time.
     */
    private int        m_originX    = Layout.centerX; // origin x
    private int        m_originY    = Layout.centerY; // origin y
    private int        m_state      = 0;       // state flag
    private int        m_speed      = 4;       // pendulum rotation speed
    public int         m_offset     = 0;       // pendulum offset
    private int        m_direction  = 1;       // negative for reverse
    private boolean    m_bobVisible    = false;   // whether the bob is drawn
    private int        m_counter    = 0;       // elapsed time in state 2
    /**
     * Captured as m_offset << 4. Offsets are kept within ±4096, giving ±65536.
     */
    public int         result       = 0;       // spin where fire stopped it, -65536 to 65536

    /*
     * States of clock panel:
     * 0 - bar slides in
     * 1 - pendulum swings back and forth
     * 2 - bar slides out, bob blinks
     * 3 - settled
     */

    /**
     * Ctor
     */
    public PendulumPanel() {
        m_bar = new TextSprite(StringTable.getString(7), 1, 220, 24);
        m_leftRail  = new SlotSprite(104, 3);
        m_rightRail = new SlotSprite(239, 3);
    }

    /**
     * Schedule for loading
     */
    public final void load() {
        // load fork and bars
        Canvas.loadImage(m_forkImage);
        m_bar.requestResources(100);
        m_leftRail.requestResources(100);
        m_rightRail.requestResources(100);
        // load bob sprite
        Canvas.loadImage(m_bobImage);
    }

    /**
     * Called when loading is done
     * Retrieve sprites and calculate positions
     */
    public final void measure() {
        m_bar.loadSlot();
        m_leftRail.loadSlot();
        m_rightRail.loadSlot();

        // the pendulum cue sprite
        m_width      = Canvas.getImageWidth(m_forkImage);
        m_forkHeight = Canvas.getImageHeight(m_forkImage);
        m_halfForkHeight = (m_forkHeight >> 1);
        m_bobHeight = Canvas.getImageHeight(m_bobImage);

        // set up origin of cue sprite
        m_originX = Layout.centerX;
        // The fork is drawn one bob height below the screen centre.
        m_originY = Layout.centerY + m_bobHeight;

        // Instructional bar
        m_bar.setPosition(Layout.width+Config.scrollMargin, 0);
        // The bar keeps its x and only moves vertically. It enters from and exits to just above
        // the top edge.
        m_bar.setEnterPosition(Layout.width+Config.scrollMargin, -m_bar.height);
        m_bar.setExitPosition(Layout.width+Config.scrollMargin, -m_bar.height);

        // Left rail
        m_leftRail.setPosition(Layout.centerX, (Layout.height>>1) + m_bobHeight);
        m_leftRail.setEnterPosition(-m_leftRail.width, (Layout.height>>1) + m_bobHeight);
        m_leftRail.setExitPosition(-m_leftRail.width, (Layout.height>>1) + m_bobHeight);
        // Right rail
        m_rightRail.setPosition(Layout.centerX, (Layout.height>>1) + m_bobHeight + (m_leftRail.height>>3));
        m_rightRail.setEnterPosition(-m_leftRail.width, (Layout.height>>1) + m_bobHeight + (m_leftRail.height>>3));
        m_rightRail.setExitPosition(-m_leftRail.width, (Layout.height>>1) + m_bobHeight + (m_leftRail.height>>3));

        m_width = m_width<<1;
    }

    /**
     * Hide clock panel
     * Remove sprites from displaying.
     */
    public final void unload() {
        Canvas.releaseImage(m_forkImage);
        m_bar.unloadSlot();
        Canvas.releaseImage(m_bobImage);
        m_leftRail.unloadSlot();
        m_rightRail.unloadSlot();
    }

    /**
     * Reset pendulum offset
     */
    public final void reset() {
        m_offset = 0;
    }

    /**
     * Query whether has settled
     * @return true if state is settled, otherwise false
     */
    public final boolean isFinished() {
        return m_state == 3 ? true : false;
    }

    /**
     * Convenient shortcut for changing state
     * @param state new state, 0 to 3
     */
    public final void setState(int state) {
        if (state == 0) {
            m_bobVisible = false;
        } else if (state == 1) {
            m_bobVisible = true;
        } else if (state == 2) {
            m_counter = 0;
        }
        m_state = state;
    }

    /**
     * Query whether only the pendulum moves, while it swings
     * @return true in state 1
     */
    public final boolean needsPartialRepaint() {
        return m_state == 1;
    }

    /**
     * Query whether elements have settled on panel
     * @return true if scroll is finished.
     */
    public final boolean isSettled() {
        // Only the bar and the right rail are checked, so the left rail must finish its scroll in
        // the same time.
        if (m_bar.isIdle() && m_rightRail.isIdle()) return true;
        return false;
    }

    /* Convenient shortcuts for basic user interaction */

    public final void show(int ms) {
        m_bar.show(ms);
        m_leftRail.show(ms);
        m_rightRail.show(ms);
        this.setState(0);
    }

    public final void hide(int ms) {
        m_bar.hide(ms);
        m_leftRail.hide(ms);
        m_rightRail.hide(ms);
        this.setState(2);
    }

    /**
     * Update bar position, pendulum offset and blink flag
     * @param timeStep
     */
    public final void update(int timeStep) {
        // scroll bar
        m_bar.tick(timeStep);
        m_leftRail.tick(timeStep);
        m_rightRail.tick(timeStep);

        // pendulum status
        if (m_state == 1) {
            this.bounce(timeStep);
        } else if (m_state == 2) {
            // toggle the bob every 50ms
            m_counter += timeStep;
            // The counter resets to 0 rather than carrying the overshoot, so each blink lasts at
            // least 51 ms plus one update.
            if (m_counter > 50) {
                m_counter = 0;
                m_bobVisible = !m_bobVisible;
            }
            // Settling follows the bar's scroll-out, not the blinking.
            if (m_bar.isIdle()) { // settled
                this.setState(3);
            }
        } else if (m_state == 0) {
            // start swinging once the bar has arrived
            if (m_bar.isIdle()) {
                this.setState(1);
            }
        }
    }

    /**
     * Paint basic pendulum panel
     * @param g2
     */
    public final void draw(Canvas g2) {
        // While swinging, the pendulum is painted over the rails. In all other states the rails
        // cover it.
        if (m_state == 1) {
            m_leftRail.paint(g2);
            m_rightRail.paint(g2);
            this.drawPendulum(g2);
        } else {
            this.drawPendulum(g2);
            m_leftRail.paint(g2);
            m_rightRail.paint(g2);
        }
    }

    /**
     * Paint instruction bar.
     * @param g2
     */
    public final void drawFront(Canvas g2) {
        m_bar.paint(g2);
    }

    /**
     * Handle user keys to control
     * @param key
     */
    public final boolean handleKey(int key) {
        boolean processed = false;
        if (key == 512) {
            if (m_state == 1) {
                // The offset is recorded only while swinging. In other states the key is left
                // unprocessed.
                result = m_offset << 4;
                this.hide(450);
                processed = true;
            }
        }
        return processed;
    }

    // Private methods

    /**
     * Animate pendulum back and forth, reflecting at +-4096
     * @param timeStep
     */
    private void bounce(int timeStep) {
        // Reflection happens once per call, so a single step must move less than 8192 units to
        // stay within ±4096. At speed 4 that means a time step under 2048.
        int offset = m_speed * m_direction * timeStep;
        m_offset += offset;

        if (m_offset > +4096) {
            // Mirrors the overshoot back inside the limit. Example: 4000 plus 200 gives 4200,
            // which reflects to 3800, and the direction flips.
            m_offset = m_offset - ((m_offset - 4096)<<1);
            m_direction = -m_direction; // reverse after pass
        } else if (m_offset < -4096) {
            m_offset = m_offset + ((-4096 - m_offset)<<1);
            m_direction = -m_direction;
        }
    }

    /**
     * Draw main part
     * @param g2
     */
    private void drawPendulum(Canvas g2) {
        // draw fork
        g2.drawImage(m_forkImage, m_originX, m_originY, 3);
        // draw pendulum
        if (m_bobVisible)
        {
            int x = 0;
            int y = 0;
            x = m_originX;
            y = m_originY - m_halfForkHeight;
            if (m_offset > 0) {
                // The offset magnitude scaled by 16 is passed as the curve parameter, reaching
                // 65536 at full swing. x is mirrored for negative offsets while y is added either
                // way, so both sides trace the same arc.
                x = x + MathUtil.toInt(MathUtil.interpolate(
                         Layout.curve[0], Layout.curve[2], Layout.curve[4], m_offset << 4));
                y = y + MathUtil.toInt(MathUtil.interpolate(
                         Layout.curve[1], Layout.curve[3], Layout.curve[5], m_offset << 4));
            } else {
                x = x - MathUtil.toInt(MathUtil.interpolate(
                         Layout.curve[0], Layout.curve[2], Layout.curve[4], -m_offset << 4));
                y = y + MathUtil.toInt(MathUtil.interpolate(
                         Layout.curve[1], Layout.curve[3], Layout.curve[5], -m_offset << 4));
            }

            g2.drawImage(m_bobImage, x, y, 3);
        }
    }
}
