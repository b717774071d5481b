package unnamed;

/**
 * Options screen
 * Back-end for options screen
 */
public final class OptionsScreen extends BaseScreen {
    public SlotSprite panel = null;

    public OptionsScreen(ActionListener listener) {
        super(StringTable.getString(60), listener);
        panel = new SlotSprite(49, 3);
        panel.setPosition(Layout.titleOffsetX, Layout.listY);
        add(panel);
        // Add sound state option
        lb.addItem(StringTable.getString(61));
        // Add 'clear settings' menu item
        String reloadMessage = StringTable.getString(66);
        lb.addItem(reloadMessage);
        // Lock the reset entry in trial mode
        if (Config.trialMode) {
            // Index 1 is the reset entry added above.
            lb.disableItem(1);
        }
        lb.select(0);
    }

    /**
     * layout
     * Adjust control positions & layout
     */
    public final void relayout() {
        panel.setPosition(Layout.titleOffsetX, Layout.listY);
        super.relayout();
    }

    /**
     * showDialog
     * Display confirmation screen.
     */
    public final void showPendingDialog() {
        // A state of -1 means no dialog is pending; the base method runs either way.
        if (state != -1) {
            String header = null;
            String text = null;
            int x = Layout.titleOffsetX;
            int y = Layout.containerHeight - Metrics.lineHeight;
            String yesButton = null;
            String noButton = null;

            if (state == 0) {
                text = StringTable.getString(61);
                yesButton = StringTable.getString(71);
                noButton = StringTable.getString(70);
            } else if (state == 1) {
                text = StringTable.getString(66);
                header = StringTable.getString(72);
                yesButton = StringTable.getString(74);
                noButton = StringTable.getString(73);
            }
            Dialog dialog = new Dialog(header, text, 33);
            dialog.addItem(yesButton);
            dialog.addItem(noButton);
            dialog.setPosition(x, y);
            dialog.setListener(this);
            // Preselect an option for the sound dialog
            if (state == 0) {
                // Button 0 is preselected when sound is on, button 1 when it is off.
                int result = (Device.isSoundEnabled() ? 0 : 1);
                dialog.setSelected(result);
            }
            // Show the dialog
            GameScreen2.pushScene(dialog);
        }
        super.showPendingDialog();
    }

    /**
     * handleKey
     * Override actions for this screen.
     */
    public final boolean handleCommand(int command) {
        boolean result = super.handleCommand(command);
        if (!result && command == 512) {
            state = lb.selected;
            // Check for item lock
            if (Config.trialMode && !lb.isEnabled(state)) {
                return false;
            }
            // Check if item is enabled
            if (lb.isEnabled(state)) {
                // Play a timeout animation
                scheduleSwitch(450);
                return true;
            }
        }
        return result;
    }

    /**
     * onChoice
     * Handle confirmation selection
     */
    public final void handleSelection(int option) {
        // The return is scheduled for every option, including -1.
        scheduleReturn(450);
        int selection = lb.selected;
        if (selection == 0) {
            if (option != -1) {
                // Option 1 turns sound off; any other option except -1 turns it on.
                boolean enabled = (option != 1);
                GameScreen2.soundEnabled = enabled;
                Device.setSoundEnabled(enabled);
                // Music is started only if nothing is already playing.
                if (enabled && !Device.isPlaying()) {
                    // the title music of the menus plays again
                    Device.playSound(0, Config.loopMusic);
                }
                // When sound is turned off and feature 0 is absent, that feature is set to
                // Config.soundLevel.
                if (!enabled && !Device.hasFeature(0)) {
                    Device.setFeatureValue(0, Config.soundLevel);
                }
                return;
            }
        } else if (selection == 1) {
            // Everything is reset only for option 1, the second button added to the dialog.
            if (option == 1) {
                GameModel.resetAll();
            }
            return;
        }
    }
}
