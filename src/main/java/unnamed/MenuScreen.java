package unnamed;

public final class MenuScreen extends BaseScreen {
    public SlotSprite panel = null;
    private static String[] formatArgs = new String[1];

    static {
        formatArgs[0] = Debugger.getProperty("MIDlet-Version");
    }

    public MenuScreen(ActionListener listener) {
        super(StringTable.getString(62), listener);
        this.panel = new SlotSprite(49, 3);
        this.panel.setPosition(Layout.centerX, Layout.centerY);
        add(this.panel);
        lb.addItem(StringTable.getString(65));
        lb.addItem(StringTable.getString(64));
        lb.addItem(StringTable.getString(63));
        lb.select(0);
    }

    public final void relayout() {
        this.panel.setPosition(Layout.centerX, Layout.centerY);
        super.relayout();
    }

    public final void showPendingDialog() {
        if (state != 4 && state != -1) {
            String title = null;
            String message = null;
            int dialogX = Layout.centerX;
            int dialogY = Layout.height - this.bottomBar.height;

            if (state == 0) {
                title = StringTable.getFormattedString(40,
                        new String[] { StringTable.getString(37) });
                message = StringTable.getString(65);
            } else if (state == 1) {
                title = StringTable.getString(43);
                message = StringTable.getString(64);
            } else if (state == 2) {
                title = StringTable.getFormattedString(42, formatArgs);

                title = title.concat("\n\nv" + Config.versionName);

                if (Config.debugMode) {
                    title = title.concat("\n\n$Name: BOWLSTARS_20100727-1022_J $");
                    title = title.concat("\n\n" + StringTable.getString(222));
                }
                message = StringTable.getString(63);
            }

            Dialog d = new Dialog(title, message, 33);
            d.setPosition(dialogX, dialogY);
            d.setListener(this);
            setLeftLabel(StringTable.getString(28));
            d.style = 1;
            GameScreen2.pushScene(d);
        }
        super.showPendingDialog();
    }

    public final boolean handleCommand(int command) {
        boolean processed = super.handleCommand(command);
        if (!processed && command == 512) {
            state = lb.selected;
            if (state == 4) {
                nextScreen = parentScene;
            }
            if (lb.isEnabled(state)) {
                scheduleSwitch(450);
                processed = true;
            } else {
                processed = false;
            }
        }
        return processed;
    }

    public final void handleSelection(int index) {
        dismissAll();
        scheduleReturn(450);
    }
}
