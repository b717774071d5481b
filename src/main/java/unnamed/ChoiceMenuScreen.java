/*
 * Runs a level-selection screen with three phases: a level list with three option rows and their
 * result icons, a reset confirmation, and a match preview that sets the player's thumbnail and
 * name against an opponent from MatchRules. The constructor builds the sprites and fills the
 * inherited list box lb. requestResources queues the images, and onResourcesLoaded measures them,
 * lays everything out and only then enters savedPhase. setPhase swaps components in and out of the
 * inherited components list. handleSelection moves between phases on soft keys, and
 * showPendingDialog pushes the dialog for the current phase. The static panelOffset is shared by
 * all instances and is recomputed on load and on relayout.
 */
package unnamed;

/**
 * Level selection screen with three phases:
 *   0 = level menu, 1 = confirmation to reset progress, 2 = match preview.
 * Arranges page layout based on current phase.
 */
public final class ChoiceMenuScreen extends BaseScreen
{
    private SlotSprite thumbnail = null;
    private SlotSprite opponentThumbnail = null;
    private ListBox progressBar = null;
    private byte phase = 0;              // current page
    private byte savedPhase = 0;         // phase to enter once loaded
    private ScrollingLabel header = null;
    private SlotSprite menuPanel = null;
    private ScrollingLabel option1 = null;
    private ScrollingLabel option2 = null;
    private ScrollingLabel option3 = null;
    /**
     * Width of image 52, set in onResourcesLoaded; each result row in paintForeground starts this
     * far left of the option icon.
     */
    private int rowWidth = 1;
    /**
     * Set to the height of image 52 once loaded; layoutMenu uses it in each row's pitch and
     * paintForeground drops icons by half of it below each option.
     */
    private int gap = 1; // spaces between items
    /**
     * Horizontal pitch of the four result icons, rowWidth/5. With rowWidth 50 the step is 10, so
     * drawRow places icons at x-40, x-30, x-20 and x-10 relative to the option icon.
     */
    private int step = 1;
    private GameModel model = null;
    /**
     * Half the height of the match-preview band, (Layout.height - 80 - bottomBar.height)>>1; with
     * height 320 and a 40-pixel bar that gives 100.
     */
    private static int panelOffset = 60;
    private ActionHandler handler = null;
    private TextSprite badgeLeft = null; // name of the player
    private TextSprite badgeRight = null; // name of the opponent
    private ScrollingLabel footerLeft = null;
    private ScrollingLabel footerRight = null;

    /**
     * Ctor.
     * Creates layer-based sprites
     */
    public ChoiceMenuScreen(ActionListener listener, byte savedPhase)
    {
        super(null, listener);
        // The header is added first; the constructor later moves the component at index 1 to the
        // end of the list.
        header = new ScrollingLabel(StringTable.getString(52), 1, 20, 50, 20);
        this.add(header);
        // create menu
        this.createMenu();
        // append to header
        header.addChild(menuPanel);
        // Debug builds start from the full profile, other builds from the default one; the
        // thumbnail below is taken from whichever model is chosen.
        if (Config.debugMode) {
            model = new GameModel(GameModel.PROFILE_FULL);
        } else {
            model = new GameModel(GameModel.PROFILE_DEFAULT);
        }
        thumbnail = new SlotSprite(model.getThumbnail(), 33);
        this.add(thumbnail);
        // create common components
        opponentThumbnail = new SlotSprite(GameModel.thumbnailFor(GameModel.PROFILE_DEFAULT), 33);
        progressBar = new ListBox(StringTable.getString(28), 1, 17, 3, -1, false);
        badgeLeft = new TextSprite(StringTable.getString(11), 1, 220, 17);
        badgeRight = new TextSprite(StringTable.getString(11), 1, 220, 17);
        footerLeft = new ScrollingLabel(StringTable.getString(28), 1, 3, -1, 33);
        footerRight = new ScrollingLabel(StringTable.getString(81), 1, 3, 47, 3);

        // populate level list
        int i;
        // Debug mode lists every level by name; otherwise six fixed entries are added and the ones
        // GameModel reports as locked are disabled by index.
        if (Config.debugMode) {
            for(i = 0; i< GameModel.LEVEL_COUNT; i++) {
                lb.addItem(GameModel.getLevelName(i));
            }
        } else {
            lb.addItem(StringTable.getString(21));
            lb.addItem(StringTable.getString(22));
            lb.addItem(StringTable.getString(23));
            lb.addItem(StringTable.getString(24));
            lb.addItem(StringTable.getString(25));
            lb.addItem(StringTable.getString(26));
            for(i = 0; i< GameModel.LEVEL_COUNT; i++) {
                if (!GameModel.isUnlocked(i))
                    lb.disableItem(i);
            }
        }
        // Starts with the first entry selected; setModel later reselects it from the model's
        // league.
        lb.select(0);

        // make title sprite on top
        this.savedPhase = savedPhase;
        // Moves the second component to the end of the list, behind the thumbnail added later.
        Object head = components.elementAt(1); // get title sprite
        components.removeElementAt(1); // remove from 1st position
        components.addElement(head); // append to last
    }

    /**
     * Create main layout of level menu
     */
    private void createMenu() {
        // The three option labels are children of menuPanel, so layoutMenu positions them relative
        // to the panel, and the panel itself hangs under the header.
        menuPanel = new SlotSprite(51, 20);
        option1 = new ScrollingLabel(StringTable.getString(6), 1, 6, -1, 20);
        option2 = new ScrollingLabel(StringTable.getString(7), 1, 6, -1, 20);
        option3 = new ScrollingLabel(StringTable.getString(8), 1, 6, -1, 20);

        menuPanel.addChild(option1);
        menuPanel.addChild(option2);
        menuPanel.addChild(option3);
    }

    /**
     * Lay out menu options.
     */
    private void layoutMenu() {
        // Each row takes option1.height + gap + 5 pixels, and the block of three rows is centred
        // in the panel. With panel height 120, option height 20 and gap 10, each row is 35 pixels
        // and the block is 105, so y starts at 60 - 52 = 8 and the options sit at 8, 43 and 78.
        // option1's height is used for all three rows.
        int x = 0;
        int y = 0;

        // adjust position of panel contents
        menuPanel.setPosition(x, header.height);
        // center container elements
        y = (menuPanel.height>>1)
            - ((option1.height + gap + 5) * 3) / 2;
        // Every option is indented 5 pixels from the panel's left edge.
        option1.setPosition(5, y);
        y += (option1.height + gap + 5);
        option2.setPosition(5, y);
        y += (option2.height + gap + 5);
        option3.setPosition(5, y);
    }

    /**
     * Request resources
     * @param step
     */
    public final void requestResources(int step) {
        super.requestResources(step);
        // Image 52 is the option icon and image 54 the base of the result icons; onResourcesLoaded
        // reads their sizes, and releaseResources frees both.
        Canvas.loadImage(52);
        Canvas.loadImage(54);
        opponentThumbnail.requestResources(step);
        progressBar.requestResources(step);
        badgeLeft.requestResources(step);
        badgeRight.requestResources(step);
        footerLeft.requestResources(step);
        footerRight.requestResources(step);
    }

    /**
     * On change of screen size, relayout
     */
    public final void relayout() {
        // Re-anchors the shared parts to the new screen size and re-lays out the list box.
        backdrop.setPosition(Layout.centerX, Layout.centerY);
        bottomBar.setPosition(Layout.centerX, Layout.bottom+bottomBar.height);
        lb.setPosition(Layout.centerX, Layout.bottom);
        lb.layout();
        // In the preview, panelOffset is recomputed and setPhase(2) is called while already in
        // phase 2. This runs both branches: the preview is torn down and then rebuilt at the new
        // size.
        if (this.phase == 2) {
            panelOffset = ((Layout.height
                            - 80
                            - bottomBar.height)
                            >> 1);
            this.setPhase((byte) 2);
            this.layoutPanels();
        }
    }

    /**
     * Resources are loaded; lay out all parts
     */
    public final void onResourcesLoaded() {
        scheduleSwitch(0);
        super.onResourcesLoaded();

        int y = 0;

        // Same band half-height formula as in relayout, needed before layoutPanels and setPhase
        // use it.
        panelOffset = ((Layout.height
                         - 80
                         - bottomBar.height) >> 1);
        // Each preview sprite loads its slot here, now that requestResources has queued its
        // images.
        opponentThumbnail.loadSlot();
        progressBar.loadSlot();
        badgeLeft.loadSlot();
        badgeRight.loadSlot();
        footerLeft.loadSlot();
        footerRight.loadSlot();

        // make up "hidden" position
        y = header.height;
        header.setPosition(0, 0);
        header.setExitPosition(0, -y - menuPanel.height);

        header.setBounds(
                         5 + Config.marginX,
                         6,
                         header.width,
                         header.height
                         );

        // The measurements must come before layoutMenu and paintForeground, which space rows and
        // icons by gap, rowWidth and step.
        int width = 0;
        rowWidth = Canvas.getImageWidth(52);
        gap = Canvas.getImageHeight(52);
        width = Canvas.getImageWidth(54);
        step = rowWidth/5;

        // lay out contents
        this.layoutMenu();
        // layoutTitle positions the thumbnail; layoutPanels then sets the preview positions from
        // the fresh panelOffset.
        this.layoutTitle();
        this.layoutPanels();
        // reset to corresponding phase
        this.setPhase(savedPhase);
        // kickoff slide-in animation
        this.scheduleReturn(450);
    }

    /**
     * Lay out thumbnail
     */
    private void layoutTitle() {
        int x = 0;
        int y = 0;

        int rp = menuPanel.width;
        // Exit point just past the right edge, so the thumbnail slides out sideways.
        int lp = Layout.width + thumbnail.width;

        // thumbnail layout
        y = Layout.height - (bottomBar.height-7) + Config.marginY;
        // Centres the thumbnail in the strip to the right of the menu panel, shifted 26 pixels
        // left. With width 240 and panel width 160: 240 - 40 - 26 = 174.
        x = Layout.width - ((Layout.width - rp)>>1) - 26;
        thumbnail.setPosition(x, y);
        thumbnail.setExitPosition(lp, y);
        thumbnail.loadSlot();
    }

    /**
     * Lay out the match preview parts
     */
    private void layoutPanels() {
        int x = 0;
        int y = 0;

        // Midline of the area above the bottom bar plus panelOffset, which is the lower edge of
        // the preview band. The x of centerX*1.5 puts the opponent at three quarters of the width,
        // for example 180 on a 240-wide screen.
        y = ((Layout.height-bottomBar.height)>>1) + panelOffset;
        x = (Layout.centerX>>1) + Layout.centerX;
        opponentThumbnail.setPosition(x, y);

        y = (Layout.height - bottomBar.height - lb.itemLabel.height)>>1;
        progressBar.setPosition(Layout.centerX, y);

        // The badges sit one pixel below the band's lower edge, the left one at a quarter of the
        // width and the right one at three quarters, under the two thumbnails.
        x = -(Layout.centerX>>1)+Layout.centerX;
        y = ((Layout.height - bottomBar.height)>>1) + panelOffset+1;
        badgeLeft.setPosition(x, y);
        x = (Layout.centerX>>1)+Layout.centerX;
        badgeRight.setPosition(x, y);

        // The band's top edge is midline - panelOffset, so halving that puts footerRight halfway
        // between the screen top and the band.
        footerRight.setPosition(Layout.centerX, (((Layout.height-bottomBar.height)>>1)-panelOffset)>>1);
    }

    /**
     * Associate component with backend model
     * @param model
     */
    public final void setModel(GameModel model) {
        // Besides storing the model, syncs the shared state and the list selection to the model's
        // league and reloads the thumbnail.
        this.model = model;
        updateThumbnail();
        BaseScreen.state = model.selectedLeague;
        lb.select(BaseScreen.state);
    }

    /**
     * Release resources
     */
    public final void releaseResources() {
        super.releaseResources();
        Canvas.releaseImage(54);
        Canvas.releaseImage(52);
    }

    /**
     * Switch to another phase, rearranging the components.
     * @param phase new phase
     */
    public final void setPhase(byte phase) {
        // Checked against the old phase before the field is overwritten at the end. Leaving the
        // preview restores the header and list, gives the backdrop the full height again and
        // removes the preview parts.
        if (this.phase == 2) {
            components.removeElement(opponentThumbnail);
            add(header);
            add(lb);

            // Same x and exit point as layoutTitle, but y is measured from the list item height
            // instead.
            int x = Layout.width - ((Layout.width - menuPanel.width)>>1) - 26;
            int exitX = Layout.width + thumbnail.width;

            backdrop.setSize(backdrop.width, Layout.height);
            backdrop.setPosition(Layout.centerX, Layout.centerY);
            components.removeElement(badgeLeft);
            components.removeElement(badgeRight);
            components.removeElement(footerLeft);
            components.removeElement(footerRight);
            int y = Layout.height - bottomBar.height - lb.itemLabel.height + Config.marginY;
            thumbnail.setPosition(x, y);
            thumbnail.setExitPosition(exitX, y);
        }
        // Entering the preview hides the menu, asks MatchRules for the opponent and the stage, and
        // places the player's thumbnail at a quarter of the width on the band's lower edge.
        if (phase == 2) {
            components.removeElement(header);
            components.removeElement(lb);
            GameModel match = MatchRules.getOpponent(model);

            GameScreen2.setStage(MatchRules.getStage(model));

            int x = 0;
            int y = 0;

            // construct positions
            x = -(Layout.centerX>>1) + Layout.centerX;
            y = ((Layout.height-bottomBar.height)>>1) + panelOffset;
            thumbnail.setPosition(x, y);
            // The backdrop becomes the band itself, 2*panelOffset tall and centred on the midline;
            // paintBackground masks everything outside it.
            backdrop.setSize(backdrop.width, panelOffset<<1);
            backdrop.setPosition(Layout.centerX, (Layout.height-bottomBar.height)>>1);
            add(badgeLeft);
            add(badgeRight);
            add(footerLeft);
            add(footerRight);
            badgeLeft.setText(model.getName());
            badgeLeft.layoutText();
            badgeRight.setText(match.getName());
            badgeRight.layoutText();

            // showing match details
            add(opponentThumbnail);
            // The opponent image changes with each match, so its resources are requested and its
            // slot reloaded here rather than in onResourcesLoaded.
            opponentThumbnail.imageId = match.getThumbnail();
            opponentThumbnail.requestResources(100);
            opponentThumbnail.loadSlot();
            opponentThumbnail.refresh();

            // shrink to the backdrop
            int exceed = opponentThumbnail.height - backdrop.height;
            if (exceed > 0) {
                opponentThumbnail.setSize(opponentThumbnail.width, opponentThumbnail.height - exceed);
            }
            exceed = thumbnail.height - backdrop.height;
            if (exceed > 0) {
                thumbnail.setSize(thumbnail.width, thumbnail.height - exceed);
            }
        }
        // Stored last, so both checks above saw the previous phase.
        this.phase = phase;
    }

    /**
     * Pushes the dialog that belongs to the current phase
     */
    public final void showPendingDialog() {
        // A state of -1 means nothing was picked, and only the inherited dialog handling runs.
        if (BaseScreen.state != -1) { // picked something
            Dialog dlg;
            if (this.phase == 0) {
                String title = StringTable.getString(81);
                int x = Layout.centerX;
                int y = (Layout.height-bottomBar.height)+Config.marginY;
                // Levels come in groups of five per league. For model.level 8: level 7, league 7/5
                // = 1, stage 7%5+1 = 3, so string 82 is formatted with "3" and the league name.
                // Stage 1 shows the league name alone.
                final int level = model.level - 1;
                String levelName = MatchRules.getLeagueName(level / 5);
                if (level%5 + 1 != 1) {
                    levelName = StringTable.getFormattedString(82,
                                                               new String[] { Integer.toString(level%5+1),
                                                                              levelName
                                                                              });
                }
                dlg = new Dialog(levelName, title, 33);
                dlg.setPosition(x, y);
                // A first-stage level gets a single item and has its progress reset to 0 as soon
                // as the dialog opens; other stages get two items.
                if (level%5+1==1) {
                    dlg.addItem(StringTable.getString(44));
                    model.progress = 0;
                } else {
                    dlg.addItem(StringTable.getString(50));
                    dlg.addItem(StringTable.getString(68));
                }
                dlg.setListener(this);
                GameScreen2.pushScene(dlg);
            }
            else if (this.phase == 1) {
                String title = StringTable.getString(81);
                int x = Layout.centerX;
                int y = (Layout.height-bottomBar.height);
                String back = StringTable.getString(105);
                dlg = new Dialog(back, title, 33);
                dlg.setPosition(x, y+Config.marginY);
                dlg.addItem(StringTable.getString(74));
                dlg.addItem(StringTable.getString(73));
                dlg.setListener(this);
                GameScreen2.pushScene(dlg);
            }
            else if (this.phase == 2) {
                String title = StringTable.getString(28);
                int x = Layout.centerX;
                int y = (Layout.height-bottomBar.height);
                // The preview dialog has a title but no message and no items.
                dlg = new Dialog(null, title, 33);
                dlg.setPosition(x, y+Config.marginY);
                dlg.setListener(this);
                GameScreen2.pushScene(dlg);
            }

        }
        super.showPendingDialog();
    }

    /**
     * Paints the masks and the "vs." caption of the match preview.
     * @param g2
     */
    public final void paintBackground(Canvas g2) {
        if (this.phase == 2) {
            // Midline of the area above the bottom bar. With height 320 and a 40-pixel bar it is
            // 140, so with panelOffset 100 the upper mask spans rows 0 to 38, the lower one rows
            // 240 to 319, and the white lines lie at 39 and 240.
            int midline = (Layout.height-bottomBar.height)>>1;
            // upper and lower mask
            g2.fillColor = 0x691200;
            g2.fillMode = 1;

            g2.fillRect(0, 0, Layout.width,
                         midline - panelOffset-1);
            g2.fillRect(0,
                         midline + panelOffset,
                         Layout.width, Layout.height - (midline + panelOffset));
            // boundaries to main view
            g2.strokeColor = 0xFFFFFF;
            g2.drawLine(0, midline - panelOffset-1,
                           Layout.width, midline - panelOffset-1);
            g2.drawLine(0, midline + panelOffset,
                           Layout.width, midline + panelOffset);
            // Both captions hang below the band: "vs." at half the badge height under its lower
            // edge, and the stage name a full badge height plus 5 pixels below it.
            g2.drawString("vs.", Layout.centerX, midline
                              +panelOffset+1+(badgeLeft.height>>1),
                              3);
            g2.drawString(
                ActionHandler.getStageName(MatchRules.getStage(model)),
                Layout.centerX, midline+panelOffset+1+badgeLeft.height+5,
                17);
        }
    }

    /**
     * Draws the results next to the menu options
     */
    public final void paintForeground(Canvas g2) {
        // Only the level menu shows results. Each option gets its icon at the panel's right edge
        // minus 5, half a gap below the option, with its result row (0, 1 or 2) to the left of it.
        if (this.phase == 0) {
            int x = 0;
            int y = 0;

            // top option
            x = menuPanel.toScreenX(menuPanel.right) - 5;
            y = option1.toScreenY(option1.bottom) + (gap>>1);
            drawOption(g2, x, y);
            drawRow(g2, x-rowWidth, y, 0);
            // middle option
            y = option2.toScreenY(option2.bottom) + (gap>>1);
            drawOption(g2, x, y);
            drawRow(g2, x-rowWidth, y, 1);
            // lower option
            y = option3.toScreenY(option3.bottom) + (gap>>1);
            drawOption(g2, x, y);
            drawRow(g2, x-rowWidth, y, 2);
        }
    }

    /**
     * Respond for soft keys
     * @param softkey
     */
    public final void handleSelection(int softkey) {
        // Soft key -1 slides back in, first returning to the level menu from phase 1 or 2.
        if (softkey == -1) {
            if (this.phase == 0) {
                scheduleReturn(450);
            } else
            if (this.phase == 1) {
                this.setPhase((byte) 0);
                scheduleReturn(450);
            } else
            if (this.phase == 2) {
                this.setPhase((byte) 0);
                this.scheduleReturn(450);
            }
        } else
        if (softkey == 0) {
            // Soft key 0 opens the preview from the menu, cancels the confirmation, and restarts
            // the game from the preview.
            if (this.phase == 0) {
                this.setPhase((byte) 2);
                scheduleSwitch(0);
                this.scheduleReturn(0);
            } else
            if (this.phase == 1) {
                this.setPhase((byte) 0);
                this.scheduleReturn(450);
            } else
            if (this.phase == 2) {
                GameScreen2.restartGame();
            }
        } else if (softkey == 1) {
            if (this.phase == 0) {
                // The reset confirmation is offered only when the model's level is not 1.
                int position = model.level;
                if (position != 1)
                    this.setPhase((byte) 1);
            } else
            if (this.phase == 1) { // confirm reset
                // Confirming resets the progress and saves it before returning to the menu.
                model.reset();
                model.save();
                this.setPhase((byte) 0);
                this.scheduleReturn(450);
            }
        }
    }

    /**
     * Key handling
     * @param key
     */
    public final boolean handleCommand(int key) {
        boolean processed = false;
        // Keys the base class consumes are not handled here.
        if (!(processed = super.handleCommand(key))) {
            if (key == 512) {
                BaseScreen.state = lb.selected;
                // A disabled list entry leaves the key unprocessed, and nothing is switched.
                boolean accessable = lb.isEnabled(BaseScreen.state);
                if (accessable) {
                    GameScreen2.setProfile(model);
                    int tutorial = 0;
                    // An ActionHandler is created unless GameScreen2 reports level 3.
                    if ((tutorial = GameScreen2.getLevel()) != 3) {
                        handler = new ActionHandler(this);
                    }
                    scheduleSwitch(450);
                    processed = true;
                } else {
                    processed = false;
                }
            } else if (key == 1 || key == 2) {
                BaseScreen.state = lb.selected;
                model.setLevel(BaseScreen.state);
                updateThumbnail();
            }
        }
        return processed;
    }

    //
    // Internal methods
    //

    private void updateThumbnail() {
        // Loads the model's current image into the thumbnail immediately rather than waiting for
        // the next onResourcesLoaded.
        thumbnail.imageId = model.getThumbnail();
        thumbnail.requestResources(100);
        thumbnail.loadSlot();
        thumbnail.refresh();
    }

    /**
     * Draws the row icon
     * @param g2
     */
    private void drawOption(Canvas g2, int x, int y) {
        g2.drawImage(52, x, y, 10);
    }

    /**
     * Draws the four result icons of a row
     * @param g2
     */
    private void drawRow(Canvas g2, int x, int y, int index) {
        x = x + step;
        for(int i=0; i<4; i++)
        {
            // The result value is added to image 54 to choose the icon, so each result selects a
            // different image id.
            g2.drawImage(
                         54 +
                         model.getResult(index, i),
                         x, y, 3
                         );
            x = x + step;
        }
    }
}
