/*
 * Runs the main menu screen. It builds a list whose entries depend on whether the build is full
 * and whether a service entry is configured. A confirmed selection becomes a state code, and later
 * the screen shows the dialog or next screen that matches that state. The state constants are
 * static, and the constructor rewrites them so that each one equals the list index of its item:
 * handleCommand copies lb.selected straight into state, showPendingDialog builds the dialog for
 * that state, and handleSelection acts on the dialog's answer and then resets state to -1. The
 * same listener also handles the sound prompt and the language list, whose states lie past the
 * last item index, so no list selection can reach them.
 */
package unnamed;

public final class LanguageScreen extends BaseScreen {
    /**
     * The values set in the static block give the layout for a full build with the service entry.
     * Every new instance overwrites them in its constructor, and because they are static, all
     * instances share whichever layout was written last.
     */
    private static byte STATE_MAIN;
    private static byte STATE_START;
    private static byte STATE_RETRY;
    private static byte STATE_EXIT;
    private static byte STATE_SPLASH;
    private static byte STATE_LOADING;
    private static byte STATE_PLAY;
    private static byte STATE_LANG_PROMPT;
    private static byte STATE_LANG_SELECT;
    private static byte STATE_LANG_LIST;

    public SlotSprite form;
    /**
     * The order must match the codes chosen in handleSelection: index 0 maps to "en", 1 to "fr",
     * and so on up to 6, which maps to "ptbr".
     */
    public static String[] LANGUAGE_NAMES = { "ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL", "PORTUGU\u00caS",
            "PORTUGU\u00caS BR" };
    public static String[] LANGUAGE_PROMPTS = { "Select", "S\u00e9lect.", "Selez.", "Auswahl", "Selec.", "Selec.", "Selec." };

    static {
        STATE_MAIN = 0;
        STATE_START = 1;
        STATE_RETRY = 99;
        STATE_EXIT = 2;
        STATE_SPLASH = 3;
        STATE_LOADING = 4;
        STATE_PLAY = 5;
        STATE_LANG_PROMPT = 6;
        STATE_LANG_SELECT = 7;
        STATE_LANG_LIST = 8;
    }

    public LanguageScreen() {
        super(StringTable.getString(57), null);
        this.form = null;
        // The service entry appears only when the build is extended, a service code is set and the
        // product code is "2". Example: without it the full-build list is 78, title, 75, 60, 62,
        // 58, so STATE_SPLASH is 2. With it, string 221 is inserted at index 2 and STATE_SPLASH
        // becomes 3.
        if (Config.extended && Config.serviceCode != null && Config.productCode.equals("2")) {
            LanguageScreen.STATE_EXIT = 2;
            LanguageScreen.STATE_SPLASH = 3;
            LanguageScreen.STATE_LOADING = 4;
            LanguageScreen.STATE_PLAY = 5;
            LanguageScreen.STATE_LANG_PROMPT = 6;
            LanguageScreen.STATE_LANG_SELECT = 7;
            LanguageScreen.STATE_LANG_LIST = 8;
        } else {
            // Without the service entry, 99 keeps STATE_EXIT from matching any list index.
            LanguageScreen.STATE_EXIT = 99;
            LanguageScreen.STATE_SPLASH = 2;
            LanguageScreen.STATE_LOADING = 3;
            LanguageScreen.STATE_PLAY = 4;
            LanguageScreen.STATE_LANG_PROMPT = 5;
            LanguageScreen.STATE_LANG_SELECT = 6;
            LanguageScreen.STATE_LANG_LIST = 7;
        }
        // Outside a full build, index 1 holds item 56 and leads to the retry dialog, while
        // STATE_START is moved to 99 so that no index reaches it.
        if (!Config.fullVersion) {
            LanguageScreen.STATE_MAIN = 0;
            LanguageScreen.STATE_RETRY = 1;
            LanguageScreen.STATE_START = 99;
        }
        this.form = new SlotSprite(49, 3);
        this.form.setPosition(Layout.left, Layout.top);
        this.setForm(this.form);
        lb.addItem(StringTable.getString(78));
        if (Config.fullVersion) {
            lb.addItem(Config.title);
            if (Config.extended && Config.serviceCode != null && Config.productCode.equals("2")) {
                lb.addItem(StringTable.getString(221));
            }
            // In a full build the item at STATE_SPLASH (string 75) is disabled, so handleCommand
            // rejects it before any LevelSelectScreen is created.
            lb.disableItem(LanguageScreen.STATE_SPLASH);
            lb.markItem(LanguageScreen.STATE_MAIN);
        } else {
            lb.addItem(StringTable.getString(56));
            if (Config.extended && Config.serviceCode != null && Config.productCode.equals("2")) {
                lb.addItem(StringTable.getString(221));
            }
        }
        // These four items always end the list, sitting at STATE_SPLASH, STATE_LOADING, STATE_PLAY
        // and STATE_LANG_PROMPT in that order.
        lb.addItem(StringTable.getString(75));
        lb.addItem(StringTable.getString(60));
        lb.addItem(StringTable.getString(62));
        lb.addItem(StringTable.getString(58));
        lb.markItem(LanguageScreen.STATE_MAIN);
    }

    @Override
    public final void relayout() {
        // Re-anchors the form to the current layout corner before the base class lays out the
        // rest.
        this.form.setPosition(Layout.left, Layout.top);
        super.relayout();
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Sets device feature 0 to the configured haptic duration when sound is off and the device
        // does not already report that feature.
        if (!GameScreen2.soundEnabled && !Device.hasFeature(0)) {
            Device.setFeatureValue(0, Config.hapticDuration);
        }
        setLeftLabel(StringTable.getString(58));
        setRightLabel(StringTable.getString(55));
        int level = GameScreen2.getLevel();
        // A nonzero level from GameScreen2 schedules a switch and sets state, so that
        // showPendingDialog takes its STATE_RETRY branch.
        if (level != 0) {
            this.scheduleSwitch(1);
            state = LanguageScreen.STATE_RETRY;
        }
    }

    /**
     * Asks the sound question. The answer comes back to handleSelection under STATE_LANG_SELECT,
     * where index 1 turns sound off and any other index turns it on.
     */
    public final void showSoundPrompt() {
        state = LanguageScreen.STATE_LANG_SELECT;
        String text = StringTable.getString(115);
        Dialog dialog = new Dialog(null, text, 33);
        dialog.addItem(StringTable.getString(71));
        dialog.addItem(StringTable.getString(70));
        dialog.alignment = 2;
        setLeftLabel(StringTable.getString(28));
        dialog.setListener(this);
        Debugger.markPoint();
        GameScreen2.pushScene(dialog);
    }

    /**
     * Lists the seven languages near the bottom-left corner, raised by one height of font 48 and
     * then lowered by the configured line gap. handleSelection maps the chosen index to a code in
     * the same order as LANGUAGE_NAMES.
     */
    public final void showLanguageChooser() {
        state = LanguageScreen.STATE_LANG_LIST;
        int x = Layout.left;
        int y = Layout.bottom - Canvas.fontHeight(48) + Config.lineGap;
        Dialog dialog = new Dialog(null, "", 33);
        dialog.setPosition(x, y);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[0]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[1]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[2]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[3]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[4]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[5]);
        dialog.addItem(LanguageScreen.LANGUAGE_NAMES[6]);
        dialog.alignment = 2;
        setLeftLabel(StringTable.getString(28));
        dialog.setListener(this);
        Debugger.markPoint();
        GameScreen2.pushScene(dialog);
    }

    @Override
    public final boolean handleCommand(int command) {
        boolean handled = super.handleCommand(command);
        if(!handled) {
            if(command == 512) {
                // The selected index becomes the state directly, which relies on every state
                // constant matching its item's index.
                state = lb.selected;
                // Disabled items are rejected here only in a full build, and state keeps the
                // selected index anyway.
                if(Config.fullVersion && !lb.isEnabled(state)) {
                    return false;
                }
                GameScreen2.setLevel((byte) 0);
                // STATE_MAIN sets ChoiceMenuScreen only outside a full build; in a full build no
                // next screen is set, and showPendingDialog shows the new-game or resume dialog
                // instead. STATE_START likewise sets nothing here and leads to the dialog from
                // buildSelectDialog.
                if(state == LanguageScreen.STATE_MAIN) {
                    if(!Config.fullVersion) {
                        this.nextScreen = new ChoiceMenuScreen(this, (byte) 0);
                    }
                }
                else if(state != LanguageScreen.STATE_START) {
                    // The service entry opens the service code as a URL and returns false without
                    // scheduling a switch. A failure to open is only printed.
                    if(state == LanguageScreen.STATE_EXIT) {
                        try {
                            Debugger.openUrl(Config.serviceCode);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                    if(state == LanguageScreen.STATE_SPLASH) {
                        this.nextScreen = new LevelSelectScreen(this);
                    }
                    else if(state == LanguageScreen.STATE_LOADING) {
                        this.nextScreen = new OptionsScreen(this);
                    }
                    else if(state == LanguageScreen.STATE_PLAY) {
                        this.nextScreen = new MenuScreen(this);
                    }
                }

                // Only outside a full build can a disabled item reach this check; it then yields
                // false with no switch.
                if(lb.isEnabled(state)) {
                    this.scheduleSwitch(450);
                    handled = true;
                }
                else {
                    handled = false;
                }
            }
            else if(command == 256) {
                // Command 256 always leads to the dialog for STATE_LANG_PROMPT, the same state
                // that the last list item produces.
                state = LanguageScreen.STATE_LANG_PROMPT;
                this.scheduleSwitch(450);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public final void showPendingDialog() {
        if(state == LanguageScreen.STATE_LANG_PROMPT) {
            String title = StringTable.getString(51);
            String text = StringTable.getString(58);
            int x = Layout.left;
            int y = Layout.bottom - Metrics.bottomMargin;
            Dialog dialog = new Dialog(title, text, 33);
            dialog.setPosition(x, y);
            // handleSelection reads index 1 (string 73) as the choice that sets languageSet in a
            // full build or exits the app otherwise, and reads any other index as going back.
            dialog.addItem(StringTable.getString(74));
            dialog.addItem(StringTable.getString(73));
            dialog.setListener(this);
            setLeftLabel(StringTable.getString(54));
            GameScreen2.pushScene(dialog);
        }
        else if(state == LanguageScreen.STATE_RETRY) {
            String text = StringTable.getString(56);
            int x = Layout.left;
            int y = Layout.bottom - Metrics.bottomMargin;
            Dialog dialog = new Dialog(null, text, 33);
            dialog.setPosition(x, y);
            // handleSelection maps these three choices to levels: index 0 to 3, 1 to 2 and 2 to 1.
            dialog.addItem(StringTable.getString(76));
            dialog.addItem(StringTable.getString(77));
            dialog.addItem(StringTable.getString(79));
            setLeftLabel(StringTable.getString(54));
            dialog.setListener(this);
            GameScreen2.pushScene(dialog);
        }
        else if(state == LanguageScreen.STATE_START) {
            GameScreen2.pushScene(LanguageScreen.buildSelectDialog(this, Metrics.bottomMargin));
        }
        else if(state == LanguageScreen.STATE_MAIN && Config.fullVersion) {
            String title;
            // The title is Config.resumeText while GameScreen2.busy is set, and Config.newGameText
            // otherwise. The dialog has no items of its own, and handleSelection goes ahead only
            // on index 0.
            if(GameScreen2.busy) {
                title = Config.resumeText;
            }
            else {
                title = Config.newGameText;
            }

            String text = StringTable.getString(216);
            int x = Layout.left;
            int y = Layout.bottom - Metrics.bottomMargin;
            Dialog dialog = new Dialog(title, text, 33);
            dialog.setPosition(x, y);
            setRightLabel(StringTable.getString(73));
            setLeftLabel(StringTable.getString(54));
            dialog.setListener((ActionListener) this);
            GameScreen2.pushScene(dialog);
        }

        super.showPendingDialog();
    }

    /**
     * Clears the cached strings before switching the loader's language, then reads entry 29 at
     * once under the new language. An unknown code leaves the loader on its previous language,
     * because the boolean from setLanguage is ignored.
     */
    public static final void applyLanguage(String lang) {
        StringTable.clearCache();
        ResourceLoader.setLanguage(lang);
        StringTable.getString(29);
    }

    @Override
    public final void handleSelection(int index) {
        Debugger.markPoint();
        BaseScreen.clearLabels();
        if(state == LanguageScreen.STATE_LANG_SELECT) {
            Debugger.markPoint();
            // Any index other than 1, including -1, leaves sound on.
            GameScreen2.soundEnabled = true;
            if(index == 1) {
                GameScreen2.soundEnabled = false;
            }

            Device.setSoundEnabled(GameScreen2.soundEnabled);
            Debugger.markPoint();
            // GameScreen2.state becomes 2 after the sound answer. A full build then starts the
            // countdown; otherwise device feature 2 is switched off.
            GameScreen2.state = 2;
            if(Config.fullVersion) {
                GameScreen2.startCountdown();
            }
            else {
                Device.setFeatureEnabled(2, false);
            }
        }
        else if(state == LanguageScreen.STATE_LANG_LIST) {
            // Each case sets GameScreen2.state to 1 and applies the code in LANGUAGE_NAMES order.
            // An index outside 0 to 6 changes nothing.
            switch(index) {
                case 0: {
                    System.out.println("lang english");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("en");
                    break;
                }
                case 1: {
                    System.out.println("lang french");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("fr");
                    break;
                }
                case 2: {
                    System.out.println("lang it");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("it");
                    break;
                }
                case 3: {
                    System.out.println("lang de");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("de");
                    break;
                }
                case 4: {
                    System.out.println("lang es");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("es");
                    break;
                }
                case 5: {
                    System.out.println("lang pt");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("pt");
                    break;
                }
                case 6: {
                    System.out.println("lang ptbr");
                    GameScreen2.state = 1;
                    LanguageScreen.applyLanguage("ptbr");
                    break;
                }
            }

        }
        else if(state == LanguageScreen.STATE_LANG_PROMPT) {
            // In a full build, index 1 sets languageSet and moves to STATE_START, returning before
            // the reset below so that the select dialog can follow. Outside a full build, index 1
            // exits the app.
            if(index == 1) {
                if(Config.fullVersion) {
                    Config.languageSet = true;
                    state = LanguageScreen.STATE_START;
                    return;
                }
                Debugger.exitApp();
            }
            else {
                this.scheduleReturn(450);
                BaseScreen.dismissAll();
            }
        }
        else if(state == LanguageScreen.STATE_RETRY) {
            // An index of -1 dismisses all dialogs and returns. Any other index first sets the
            // level, leaving it unchanged if the index is outside 0 to 2, and then moves to
            // ChoiceMenuScreen.
            if(index != -1) {
                if(index == 1) {
                    GameScreen2.setLevel((byte) 2);
                }

                if(index == 2) {
                    GameScreen2.setLevel((byte) 1);
                }

                if(index == 0) {
                    GameScreen2.setLevel((byte) 3);
                }

                this.scheduleSwitch(0);
                this.nextScreen = new ChoiceMenuScreen(this, (byte) 0);
            }
            else {
                BaseScreen.dismissAll();
                this.scheduleReturn(450);
            }
        }
        else if(state == LanguageScreen.STATE_START) {
            // Index 0 opens Config.url and resumes this screen. Any other answer exits the app
            // once languageSet is true, which happens after the full-build STATE_LANG_PROMPT
            // choice; otherwise it returns to the previous screen.
            if(index == 0) {
                try {
                    Debugger.openUrl(Config.url);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                this.resume();
            }
            else if(Config.languageSet) {
                Debugger.exitApp();
            }
            else {
                this.scheduleReturn(450);
                BaseScreen.dismissAll();
            }
        }
        else if(state == LanguageScreen.STATE_MAIN && Config.fullVersion) {
            // Only index 0 goes ahead. While GameScreen2 is busy it opens Config.url and resumes;
            // otherwise it resets the level to 0 and moves to ChoiceMenuScreen.
            if(index != 0) {
                this.scheduleReturn(450);
                BaseScreen.dismissAll();
            }
            else if(GameScreen2.busy) {
                try {
                    Debugger.openUrl(Config.url);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                this.resume();
            }
            else {
                GameScreen2.setLevel((byte) 0);
                this.scheduleSwitch(0);
                this.nextScreen = new ChoiceMenuScreen(this, (byte) 0);
            }
        }

        state = -1;
    }

    /**
     * Builds the info dialog showing Config.title, with Config.url attached and items 73 then 74,
     * and sets the soft-key labels as a side effect. Being static, it takes the listener and
     * margin as arguments instead of using this screen's. The left label is string 74 once
     * languageSet is true and string 54 otherwise, and alignment 2 applies only while busy.
     */
    public static final Dialog buildSelectDialog(ActionListener listener, int bottomMargin) {
        String text = Config.title;
        int x = Layout.left;
        int y = Layout.bottom - bottomMargin;
        Dialog dialog = new Dialog(Config.infoTitle, text, 33);
        dialog.url = Config.url;
        dialog.setPosition(x, y);
        dialog.addItem(StringTable.getString(73));
        dialog.addItem(StringTable.getString(74));
        BaseScreen.setRightLabel(StringTable.getString(55));
        if(GameScreen2.busy) {
            dialog.alignment = 2;
        }

        if(Config.languageSet) {
            BaseScreen.setLeftLabel(StringTable.getString(74));
        }
        else {
            BaseScreen.setLeftLabel(StringTable.getString(54));
        }

        dialog.setListener(listener);
        return dialog;
    }
}
