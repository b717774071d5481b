package unnamed;

public final class MenuScreen extends MenuBase {
    public SlotSprite versionLabel = null;
    private static String[] formatArgs = new String[1];

    static {
        formatArgs[0] = Debugger.getProperty("MIDlet-Version");
    }

    public MenuScreen(ActionListener listener) {
        super(StringTable.getString(62), listener);
        this.versionLabel = new SlotSprite(49, 3);
        this.versionLabel.setPosition(Layout.centerX, Layout.centerY);
        add(this.versionLabel);
        ListBox.addItem(StringTable.getString(65));
        ListBox.addItem(StringTable.getString(64));
        ListBox.addItem(StringTable.getString(63));
        ListBox.setSelected(0);
    }

    public final void relayout() {
        this.versionLabel.setPosition(Layout.centerX, Layout.centerY);
        super.relayout();
    }

    public final void showDialog() {
        if (MenuBase.selectedOption != 4 && MenuBase.selectedOption != -1) {
            String title = null;
            String message = null;
            int dialogX = Layout.centerX;
            int dialogY = Layout.height - this.commandBar.height;

            if (MenuBase.selectedOption == 0) {
                title = StringTable.getFormattedString(40,
                        new String[] { StringTable.getString(37) });
                message = StringTable.getString(65);
            } else if (MenuBase.selectedOption == 1) {
                title = StringTable.getString(43);
                message = StringTable.getString(64);
            } else if (MenuBase.selectedOption == 2) {
                title = StringTable.getFormattedString(42, formatArgs);

                title = title.concat("\n\nv" + Config.versionName);

                if (GameUtil.debugMode) {
                    title = title.concat("\n\n$Name: BOWLSTARS_20100727-1022_J $");
                    title = title.concat("\n\n" + StringTable.getString(222));
                }
                message = StringTable.getString(63);
            }

            Dialog d = new Dialog(title, message, 33);
            d.setPosition(dialogX, dialogY);
            d.setListener(this);
            MenuBase.setCaption(StringTable.getString(28));
            d.style = 1;
            GameScreen2.pushScene(d);
        }
        super.showDialog();
    }

    public final boolean handleCommand(int keyCode) {
        boolean processed = super.handleCommand(keyCode);
        if (!processed && keyCode == 512) {
            MenuBase.selectedOption = ListBox.selected;
            if (MenuBase.selectedOption == 4) {
                nextScene = parentScene;
            }
            if (ListBox.isOptionSelected(MenuBase.selectedOption)) {
                show(450);
                processed = true;
            } else {
                processed = false;
            }
        }
        return processed;
    }

    public final void onCancel(int command) {
        MenuBase.dismiss();
        hide(450);
    }
}
