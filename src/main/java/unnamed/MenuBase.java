package unnamed;

import java.util.Vector;

/**
 * The sprite base: a rectangle placed by its anchor at a home position inside its
 * parent, with children, that slides in from its enter position (show) and out to
 * its exit position (hide). Images are requested with requestResources, measured with
 * loadSlot once loaded and given back with unloadSlot.
 */
public class MenuBase {
    /* Top-left corner and edges, in the parent's coordinates. */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int top = 0;
    public int bottom = 0;
    public int right = 0;
    /* -1 when the size follows the content. */
    public int preferredWidth = -1;
    public int anchor;
    public MenuBase parent = null;
    public Vector children = new Vector();
    private int homeX = 0;
    private int homeY = 0;
    private int enterX = 0;
    private int enterY = 0;
    private int exitX = 0;
    private int exitY = 0;
    private boolean enterSet = false;
    private boolean exitSet = false;
    /* Anchor point now, and the slide in progress: from, to, elapsed and total time. */
    private int posX = 0;
    private int posY = 0;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int elapsed = 0;
    private int duration = 0;
    private boolean visible = true;
    private boolean hiding = false;

    public MenuBase(int anchor) {
        this.anchor = anchor;
    }

    public void addChild(MenuBase child) {
        child.parent = this;
        this.children.addElement(child);
    }

    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        place();
    }

    /* Sets the home position and moves there. */
    public final void setPosition(int px, int py) {
        this.homeX = px;
        this.homeY = py;
        this.posX = px;
        this.posY = py;
        this.toX = px;
        this.toY = py;
        this.duration = 0;
        place();
    }

    public final void setEnterPosition(int px, int py) {
        this.enterX = px;
        this.enterY = py;
        this.enterSet = true;
    }

    public final void setExitPosition(int px, int py) {
        this.exitX = px;
        this.exitY = py;
        this.exitSet = true;
    }

    /* Slides from the enter position (or where it is) home within ms. */
    public void show(int ms) {
        if (!this.visible || this.hiding) {
            if (this.enterSet) {
                this.posX = this.enterX;
                this.posY = this.enterY;
            }
        }
        this.visible = true;
        this.hiding = false;
        slide(this.homeX, this.homeY, ms);
    }

    /* Slides to the exit position within ms, then is hidden. */
    public void hide(int ms) {
        this.hiding = true;
        slide(this.exitSet ? this.exitX : this.posX, this.exitSet ? this.exitY : this.posY, ms);
    }

    private void slide(int tx, int ty, int ms) {
        this.fromX = this.posX;
        this.fromY = this.posY;
        this.toX = tx;
        this.toY = ty;
        this.elapsed = 0;
        this.duration = ms;
        if (ms <= 0) {
            advance(0);
        }
        place();
    }

    public void update(int dt) {
        tick(dt);
    }

    public void tick(int dt) {
        advance(dt);
        for (int i = 0; i < this.children.size(); i++) {
            ((MenuBase) this.children.elementAt(i)).tick(dt);
        }
    }

    /* Moves the slide in progress on by dt ms. */
    public void advance(int dt) {
        if (this.duration > 0 && this.elapsed < this.duration) {
            this.elapsed += dt;
            if (this.elapsed > this.duration) {
                this.elapsed = this.duration;
            }
            this.posX = this.fromX + (this.toX - this.fromX) * this.elapsed / this.duration;
            this.posY = this.fromY + (this.toY - this.fromY) * this.elapsed / this.duration;
        } else {
            this.posX = this.toX;
            this.posY = this.toY;
            this.duration = 0;
        }
        if (this.hiding && isIdle()) {
            this.visible = false;
            this.hiding = false;
        }
        place();
    }

    public final boolean isIdle() {
        return this.duration == 0 || this.elapsed >= this.duration;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /* Stops any slide and stands at home. */
    public void reset() {
        this.duration = 0;
        this.hiding = false;
        this.visible = true;
        this.posX = this.homeX;
        this.posY = this.homeY;
        this.toX = this.homeX;
        this.toY = this.homeY;
        place();
    }

    /* Places the rectangle by its anchor after a change of size or position. */
    public final void refresh() {
        place();
    }

    private void place() {
        int px = this.posX;
        int py = this.posY;
        if ((this.anchor & 1) != 0) {
            px -= this.width >> 1;
        } else if ((this.anchor & 8) != 0) {
            px -= this.width;
        }
        if ((this.anchor & 2) != 0) {
            py -= this.height >> 1;
        } else if ((this.anchor & 32) != 0) {
            py -= this.height;
        }
        this.x = px;
        this.y = py;
        this.top = py;
        this.bottom = py + this.height;
        this.right = px + this.width;
    }

    /* Screen x of an x in the parent's coordinates. */
    public final int toScreenX(int px) {
        for (MenuBase p = this.parent; p != null; p = p.parent) {
            px += p.x;
        }
        return px;
    }

    public final int toScreenY(int py) {
        for (MenuBase p = this.parent; p != null; p = p.parent) {
            py += p.y;
        }
        return py;
    }

    public void paint(Canvas g) {
        if (!this.visible) {
            return;
        }
        g.translate(this.x, this.y);
        paintSlot(g);
        for (int i = 0; i < this.children.size(); i++) {
            ((MenuBase) this.children.elementAt(i)).paint(g);
        }
        g.translate(-this.x, -this.y);
    }

    /* Paints the sprite's own content, at its top-left corner. */
    public void paintSlot(Canvas g) {
    }

    public void requestResources(int step) {
        for (int i = 0; i < this.children.size(); i++) {
            ((MenuBase) this.children.elementAt(i)).requestResources(step);
        }
    }

    public void loadSlot() {
        for (int i = 0; i < this.children.size(); i++) {
            ((MenuBase) this.children.elementAt(i)).loadSlot();
        }
        place();
    }

    public void unloadSlot() {
        for (int i = 0; i < this.children.size(); i++) {
            ((MenuBase) this.children.elementAt(i)).unloadSlot();
        }
    }
}
