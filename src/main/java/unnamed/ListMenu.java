/*
 * Shows a one-line menu: the selected item appears in a scrolling label, with an optional hint
 * label and arrows when there are items before or after it. Items live in parallel vectors of
 * text, an enabled flag and, in demo mode only, a marked flag; the first addItem creates these
 * vectors and the item label. select rebuilds the label text from those flags, and layout places
 * the hint from the item label's size. scrollSelection moves the index and shows the language
 * prompt for the new position.
 */
package unnamed;

import java.util.Vector;

public final class ListMenu extends MenuBase {
    public Vector items;
    public int selected;
    public Vector enabled;
    public Vector marked;
    public ScrollingLabel itemLabel;
    public ScrollingLabel hintLabel;

    public ListMenu(final String hint) {
        super(3);
        this.items = null;
        this.selected = 0;
        this.enabled = null;
        this.marked = null;
        this.itemLabel = null;
        this.hintLabel = null;
        // A hint label exists only for a non-empty hint.
        if (hint != null && hint.length() > 0) {
            this.hintLabel = new ScrollingLabel(hint, 1, 3, -1, 36);
            this.addChild(this.hintLabel);
        }
    }

    /**
     * select(-1) here stores the index without touching any text, so the label starts with the
     * first item's text until addItem selects index 0.
     */
    private void initList(final String firstItem) {
        this.items = new Vector();
        this.enabled = new Vector();
        if (Config.demoMode) {
            this.marked = new Vector();
        }
        this.select(-1);
        this.itemLabel = new ScrollingLabel(firstItem, 1, 3, 47, 33);
        this.addChild(this.itemLabel);
    }

    /**
     * A value of -1, or a call before the first item, only stores the index. A disabled item shows
     * string 69 in place of its text. In demo mode a marked item is wrapped in tildes and drawn in
     * font 2, and an unmarked one in font 1.
     */
    public final void select(final int idx) {
        this.selected = idx;
        if (this.selected == -1 || this.items == null || this.itemLabel == null) {
            return;
        }
        String text = null;
        if (this.isEnabled(this.selected)) {
            if (Config.demoMode && this.isMarked(this.selected)) {
                text = "~ " + this.items.elementAt(this.selected) + " ~";
            }
            else {
                text = (String)this.items.elementAt(this.selected);
            }
        }
        else {
            text = StringTable.getString(69);
        }
        if (Config.demoMode) {
            this.itemLabel.setFont(this.isMarked(this.selected) ? 2 : 1);
        }
        this.itemLabel.setText(text);
    }

    /**
     * The first item creates the lists and is selected at once; later items are appended as
     * enabled and unmarked without changing the selection.
     */
    public final void addItem(final String item) {
        if (this.items == null) {
            this.initList(item);
        }
        this.items.addElement(item);
        this.enabled.addElement(new Boolean(true));
        if (Config.demoMode) {
            this.marked.addElement(new Boolean(false));
        }
        if (this.items.size() == 1) {
            this.select(0);
        }
    }

    public final void setHint(final String hint) {
        this.hintLabel.setText(hint);
    }

    public final void disableItem(final int idx) {
        if (this.enabled != null && idx >= 0 && idx < this.enabled.size()) {
            this.enabled.setElementAt(new Boolean(false), idx);
        }
    }

    /**
     * Returns false before any item exists; once items exist, an index outside the list throws
     * from elementAt.
     */
    public final boolean isEnabled(final int idx) {
        if (this.enabled != null) {
            return ((Boolean)this.enabled.elementAt(idx)).booleanValue();
        }
        return false;
    }

    public final void markItem(final int idx) {
        if (this.marked != null && idx >= 0 && idx < this.marked.size()) {
            this.marked.setElementAt(new Boolean(true), idx);
        }
    }

    /**
     * Unlike isEnabled it checks the index, so a bad index or a list outside demo mode gives
     * false.
     */
    public final boolean isMarked(final int idx) {
        return this.marked != null && idx >= 0 && idx < this.marked.size() && ((Boolean)this.marked.elementAt(idx)).booleanValue();
    }

    /**
     * Calls setBounds on the item label with margins of 22 across and 5 down taken from its own
     * size, then places it at the menu offset. Its enter and exit y is its height below the screen
     * bottom: height 30, screen 320 and menu screen y 200 give 150, i.e. screen y 350. The hint
     * moves left by half the item width (200 gives -100), or sits 5 right of the screen's left
     * edge without an item label. It enters and exits from its own width left of the centre.
     */
    public final void layout() {
        int itemWidth = 0;
        int itemHeight = 0;
        if (this.itemLabel != null) {
            this.itemLabel.setBounds(22, 5, this.itemLabel.width - 22 - 22, this.itemLabel.height - 5 - 5);
            this.itemLabel.setPosition(0, 0 + Config.menuOffsetY);
            itemHeight = this.itemLabel.height;
            itemWidth = this.itemLabel.width;
            final int lowerY = itemHeight + Layout.screenHeight - toScreenY(y);
            this.itemLabel.setEnterPosition(0, lowerY);
            this.itemLabel.setExitPosition(0, lowerY);
        }
        if (this.hintLabel != null) {
            int hintX;
            if (itemWidth != 0) {
                hintX = -(itemWidth >> 1);
            }
            else {
                hintX = -toScreenX(x) + 5;
            }
            final int hintY = -itemHeight + Config.menuOffsetY;
            this.hintLabel.setPosition(hintX, hintY);
            this.hintLabel.setEnterPosition(-Layout.centerX - this.hintLabel.width, hintY);
            this.hintLabel.setExitPosition(-Layout.centerX - this.hintLabel.width, hintY);
        }
    }

    /**
     * Arrows sit 10 px inside each end of the item label, vertically centred on it, and each is
     * drawn only where hasPrevious or hasNext allow.
     */
    public final void drawArrows(final Canvas g) {
        if (this.itemLabel != null) {
            final int arrowY = this.itemLabel.y + (this.itemLabel.height >> 1);
            if (this.hasPrevious()) {
                g.drawString(StringTable.getString(0), this.itemLabel.x + 10, arrowY, 6);
            }
            if (this.hasNext()) {
                g.drawString(StringTable.getString(1), this.itemLabel.x + this.itemLabel.width - 10, arrowY, 10);
            }
        }
    }

    /**
     * dir 1 moves back and dir 2 forward, each only within the list; other values leave the
     * selection alone. With the HUD on, the prompt for the resulting index is looked up in
     * LanguageScreen's table even when the index did not change. Always returns false.
     */
    public final boolean scrollSelection(final int dir) {
        if (dir == 1 && this.hasPrevious()) {
            this.select(--this.selected);
        }
        else if (dir == 2 && this.hasNext()) {
            this.select(++this.selected);
        }
        if (GameScreen2.showHud) {
            BaseScreen.showPrompt(LanguageScreen.LANGUAGE_PROMPTS[this.selected]);
        }
        return false;
    }

    public final boolean hasPrevious() {
        if (this.selected > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasNext() {
        if (this.items != null) {
            if (this.selected < this.items.size() - 1) {
                return true;
            }
            return false;
        }
        return false;
    }
}
