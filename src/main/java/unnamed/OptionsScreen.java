package unnamed;

/**
 * Options screen
 * Back-end for options screen
 */
public final class OptionsScreen extends BaseScreen {
    public SlotSprite messageBox = null;

    public OptionsScreen(ActionListener listener) {
        super(StringTable.getString(60), listener);
        messageBox = new SlotSprite(49, 3);
        messageBox.setPosition(Layout.titleOffsetX, Layout.listX);
        addChild(messageBox);
        // Add sound state option
        ListBox.addEntry(StringTable.getString(61));
        // Add 'clear settings' menu item
        String reloadMessage = StringTable.getString(66);
        ListBox.addEntry(reloadMessage);
        // Lock the reset entry in trial mode
        if (Config.trialMode) {
            ListBox.lockItem(1);
        }
        ListBox.setSelected(0);
    }

    /**
     * layout
     * Adjust control positions & layout
     */
    public final void layout() {
        messageBox.setPosition(Layout.titleOffsetX, Layout.listX);
        super.layout();
    }

    /**
     * showDialog
     * Display confirmation screen.
     */
    public final void showDialog() {
        if (selection != -1) {
            String header = null;
            String text = null;
            int x = Layout.titleOffsetX;
            int y = Layout.containerHeight - Metrics.lineHeight;
            String yesButton = null;
            String noButton = null;

            if (selection == 0) {
                text = StringTable.getString(61);
                yesButton = StringTable.getString(71);
                noButton = StringTable.getString(70);
            } else if (selection == 1) {
                text = StringTable.getString(66);
                header = StringTable.getString(72);
                yesButton = StringTable.getString(74);
                noButton = StringTable.getString(73);
            }
            Dialog dialog = new Dialog(header, text, 33);
            dialog.addLine(yesButton);
            dialog.addLine(noButton);
            dialog.setPosition(x, y);
            dialog.setListener(this);
            // Preselect an option for the sound dialog
            if (selection == 0) {
                int result = (Device.isAvailable() ? 0 : 1);
                dialog.setSelected(result);
            }
            // Show the dialog
            GameScreen2.pushScene(dialog);
        }
        super.showDialog();
    }

    /**
     * handleKey
     * Override actions for this screen.
     */
    public final boolean handleKey(int keyCode) {
        boolean result = super.handleKey(keyCode);
        if (!result && keyCode == 512) {
            selection = ListBox.selectedIndex;
            // Check for item lock
            if (Config.trialMode && ListBox.isLocked(selection)) {
                return false;
            }
            // Check if item is enabled
            if (ListBox.isEnabled(selection)) {
                // Play a timeout animation
                setTimeout(450);
                return true;
            }
        }
        return result;
    }

    /**
     * onChoice
     * Handle confirmation selection
     */
    public final void onChoice(int option) {
        transitionTo(450);
        int selection = ListBox.selectedIndex;
        if (selection == 0) {
            if (option != -1) {
                boolean enabled = (option != 1);
                GameScreen2.soundEnabled = enabled;
                Device.setEnabled(enabled);
                if (!enabled && !Device.isEnabled(0)) {
                    Device.setValue(0, Config.soundLevel);
                }
                return;
            }
        } else if (selection == 1) {
            if (option == 1) {
                GameModel.reset();
            }
            return;
        }
    }
}
