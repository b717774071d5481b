/*
 * Shows either a summary of best scores across all levels or the details of one level, chosen by
 * the list box: entry 0 is the summary and entries 1 to 6 are levels. The state field holds the
 * index currently shown. handleCommand records the previous index, and openLevel swaps the
 * children between the summary box and the level panel with its sprite. A single GameModel,
 * currentLevel, is reused throughout. buildSummary walks it through every level, while openLevel
 * sets it to state - 1 before showLevel copies its stars, best score, progress and slot index into
 * the labels and sprite. relayout repositions everything, then restores whichever view state
 * selects.
 */
package unnamed;

/**
 * LevelSelectScreen
 * Back-end for level state.
 */
public final class LevelSelectScreen extends BaseScreen {
    /**
     * Level image sprite; its imageId is kept equal to currentLevel.getSlotIndex() whenever a
     * level is shown.
     */
    private SlotSprite levelView = null;
    private ScrollingLabel levelPanel = null;
    private ScrollingLabel percentLabel = null;
    private ListBox summaryBox = null;

    private SlotSprite infoPanel = null;
    private ListBox starsCaption = null;
    private ScrollingLabel starsValue = null;
    private ScrollingLabel bestScoreCaption = null;
    private ScrollingLabel bestScoreValue = null;
    /**
     * One model reused for every level lookup; buildSummary leaves it on the last level, so
     * openLevel always sets the level again before showing it.
     */
    private GameModel currentLevel = null;

    public LevelSelectScreen(ActionListener listener) {
        super(StringTable.getString(111), listener);
        // Create top panel
        levelPanel = new ScrollingLabel(StringTable.getString(111), 1, 20, 50, 20);
        // Nested under levelPanel together with infoPanel and its labels, so openLevel and
        // relayout add and remove the details block through levelPanel alone.
        percentLabel = new ScrollingLabel(StringTable.getString(48), 1, 20, -1, 36);
        levelPanel.addChild(percentLabel);

        infoPanel = new SlotSprite(51, 20);
        levelPanel.addChild(infoPanel);
        starsCaption = new ListBox(StringTable.getString(117), 1, 20, 20, GameModel.DEFAULT_STYLE, false);
        infoPanel.addChild(starsCaption);
        starsValue = new ScrollingLabel(StringTable.getString(102), 1, 10, 52, 24);
        infoPanel.addChild(starsValue);
        bestScoreCaption = new ScrollingLabel(StringTable.getString(118), 1, 6, -1, 20);
        infoPanel.addChild(bestScoreCaption);
        bestScoreValue = new ScrollingLabel(StringTable.getString(102), 1, 10, 52, 24);
        infoPanel.addChild(bestScoreValue);
        add(levelPanel);
        // Create level view
        currentLevel = new GameModel(GameModel.FIRST_LEVEL);
        levelView = new SlotSprite(currentLevel.getSlotIndex(), 33);
        add(levelView);
        // Create level list
        summaryBox = new ListBox(StringTable.getString(102), 1, 20, 33, GameModel.DEFAULT_STYLE, true);
        summaryBox.setViewSize(Layout.containerWidth, Layout.containerHeight);
        summaryBox.format();
        add(summaryBox);
        // Add menu items: summary entry at index 0
        lb.addItem(StringTable.getString(112));
        // Individual levels
        lb.addItem(StringTable.getString(21));
        lb.addItem(StringTable.getString(22));
        lb.addItem(StringTable.getString(23));
        lb.addItem(StringTable.getString(24));
        lb.addItem(StringTable.getString(25));
        lb.addItem(StringTable.getString(26));
        // Select first item
        lb.select(0);
    }

    /**
     * onShow
     * Callback.
     */
    public final void onShow() {
        super.onShow();
        setLeftLabel(StringTable.getString(28));
    }

    /**
     * showLevel
     * Load level data to display.
     */
    private void showLevel(GameModel level) {
        starsValue.setText(Integer.toString(level.stars));
        starsValue.layoutText();
        bestScoreValue.setText(Integer.toString(level.bestScore));
        bestScoreValue.layoutText();
        // Completed levels always show 100%
        int pct = !level.complete ? ((level.progressLevel - 1) * 100 / 20) : 100;
        percentLabel.setText(StringTable.getString(48) + " " + pct + "%");
        percentLabel.layoutText();
        // Change slot sprite ID
        levelView.imageId = level.getSlotIndex();
        levelView.requestResources(100);
        levelView.loadSlot();
        levelView.refresh();
    }

    /**
     * buildSummary
     * Generate the summary string.
     */
    private String buildSummary() {
        String summary = "";
        int total = 0;
        // One "name bestScore" line per level from FIRST_LEVEL up to LEVEL_COUNT - 1, summing the
        // best scores; a model is created only if none exists yet.
        for (int i = GameModel.FIRST_LEVEL; i < GameModel.LEVEL_COUNT; i++) {
            if (currentLevel != null) {
                currentLevel.setLevel(i);
            } else {
                currentLevel = new GameModel(i);
            }
            summary = summary + currentLevel.getName() + " " + currentLevel.bestScore + "\n";
            total += currentLevel.bestScore;
        }

        summary += "\n";
        // The grand total follows a blank line, prefixed by string 109.
        summary = summary + StringTable.getString(109) + " " + total;
        return summary;
    }

    /**
     * layout
     * Positions the controls of this screen.
     */
    public final void relayout() {
        super.relayout();
        // Adjust control widths
        starsCaption.setSize(infoPanel.width, starsCaption.height);
        bestScoreCaption.setSize(infoPanel.width, bestScoreCaption.height);
        // Position controls and containers appropriately
        int contentHeight = levelPanel.height;
        int totalHeight = contentHeight + infoPanel.height;
        // The exit point sits above the top by the combined height of levelPanel and infoPanel.
        int initialY = -(totalHeight);
        // Layout section for level container
        levelPanel.setPosition(0, 0);
        levelPanel.setExitPosition(0, initialY);
        levelPanel.setBounds(5, 6, levelPanel.width, levelPanel.height);
        percentLabel.setPosition(5, levelPanel.height);
        // Layout for slot sprite
        int infoWidth = infoPanel.width;
        int baseWidth = Layout.containerWidth;
        int skipWidth = levelView.width;
        // The sprite's exit point lies right of the container by the sprite's own width, at the
        // same y.
        int exitX = baseWidth + skipWidth;

        int baseHeight = Layout.containerHeight;
        int titleGap = (Metrics.lineHeight - 5);
        int startY = baseHeight - titleGap + Config.topOffset;
        // dx centres an info-width block in the container, and startX is that block's right edge
        // moved left by 26. With baseWidth 240 and infoWidth 100, dx is 70, dy is 170 and startX
        // is 144.
        int dx = (baseWidth - infoWidth) >> 1;
        int dy = baseWidth - dx;
        int startX = dy - 26;
        levelView.setPosition(startX, startY);
        levelView.setExitPosition(exitX, startY);
        levelView.loadSlot();
        levelView.refresh();
        // Layout section for info container
        infoPanel.setPosition(0, contentHeight);
        // Layout controls in info container
        int rowX = 5;
        int rowY = 2;
        starsCaption.setPosition(rowX, rowY);
        // Stars
        rowY += starsCaption.height;
        // Rows stack down from y = 2 as caption, value, caption, value, each moved down by the
        // previous control's height; values sit 5 pixels in from the panel's right edge.
        starsValue.setPosition(infoPanel.width - 5, rowY);
        rowY += starsValue.height;
        // best score caption
        bestScoreCaption.setPosition(rowX, rowY);
        rowY += bestScoreCaption.height;
        // Best score
        bestScoreValue.setPosition(infoPanel.width - 5, rowY);
        // Both level-view components are removed first, so the layout starts from the summary
        // view; the state check below puts them back for a level.
        components.removeElement(this.levelPanel);
        components.removeElement(this.levelView);
        int listOffsetX = Layout.titleOffsetX;
        // The summary box sits one line height plus the list item label height above the container
        // bottom, shifted by topOffset.
        int listValueY = Layout.containerHeight - Metrics.lineHeight - lb.itemLabel.height + Config.topOffset;
        summaryBox.setPosition(listOffsetX, listValueY);
        summaryBox.setText(buildSummary());
        summaryBox.setViewSize(Layout.containerWidth, Layout.containerHeight);
        summaryBox.format();
        // Restore the view of the selected level
        if (state != 0) {
            openLevel(0);
            return;
        }
        super.scheduleReturn(0);
    }

    /**
     * handleKey
     * Override actions for this screen.
     */
    public final boolean handleCommand(int command) {
        boolean result = super.handleCommand(command);
        // Piggyback onto keypresses if not handled by parent
        if (!result && (command == 1 || command == 2)) {
            int previousIndex = state;
            state = lb.selected;
            if (previousIndex == state) {
                result = true;
            } else {
                openLevel(previousIndex);
            }
        }
        return result;
    }

    /**
     * openLevel
     * Switches between the summary and the selected level.
     */
    private void openLevel(int oldSelection) {
        state = lb.selected;
        if (state != 0) {
            // Re-insert options
            if (oldSelection == 0) {
                components.removeElement(summaryBox);
                add(this.levelPanel);
                add(this.levelView);
                lb.setHint(StringTable.getString(28));
            }
            // Change to new level
            currentLevel.setLevel(state - 1);
            showLevel(currentLevel);
            // Update level sprite
            levelView.imageId = currentLevel.getSlotIndex();
            levelView.requestResources(100);
            levelView.loadSlot();
            levelView.refresh();
            super.scheduleReturn(0);
            return;
        }
        // Remove options
        this.scheduleSwitch(0);
        components.removeElement(this.levelPanel);
        components.removeElement(this.levelView);
        lb.setHint(StringTable.getString(111));
        // Removed before being added so the summary box is not listed twice when it is already
        // shown.
        components.removeElement(summaryBox);
        add(summaryBox);
        // Re-layout
        super.relayout();
        summaryBox.setText(buildSummary());
        summaryBox.refresh();
        super.scheduleReturn(0);
    }
}
