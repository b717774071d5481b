/*
 * Shows a three-item menu (Config.title, string 221, string 58) and starts GameScreen2's countdown
 * each time it is shown. The state constants equal the item indexes, so handleCommand copies the
 * selected index into state. Index 0 opens Config.url, index 1 does nothing further, and index 2
 * schedules a switch whose pending dialog asks again before handleSelection exits the app or
 * returns.
 */
package unnamed;

public final class MenuScreen2 extends BaseScreen {
   private static byte STATE_INTRO = 0;
   private static byte STATE_HELP = 1;
   private static byte STATE_CONFIRM = 2;
   public SlotSprite form = null;

   public MenuScreen2() {
      super(StringTable.getString(28), null);
      buildForm();
   }

   public final void buildForm() {
      form = new SlotSprite(49, 3);
      form.setPosition(Layout.left, Layout.top);
      setForm(form);
      lb.addItem(Config.title);
      lb.addItem(StringTable.getString(221));
      lb.addItem(StringTable.getString(58));
      lb.markItem(0);
   }

   @Override
   public final void onShow() {
      super.onShow();
      setLeftLabel(StringTable.getString(28));
      setRightLabel(StringTable.getString(55));
      GameScreen2.startCountdown();
   }

   @Override
   public final boolean handleCommand(int i) {
      boolean bool = super.handleCommand(i);
      int selected;
      // Runs on every command, before the base result is checked, while state still holds the
      // previous selection. Moving onto item 2 sets left label 58, and moving off it while state
      // is still STATE_CONFIRM restores label 28.
      if ((selected = lb.selected) == STATE_CONFIRM) {
         if (state != STATE_CONFIRM)
            setLeftLabel(StringTable.getString(58));
      } else if (state == STATE_CONFIRM)
         setLeftLabel(StringTable.getString(28));
      if (!bool) {
         state = lb.selected;
         if (i == 512 && state == STATE_INTRO) {
            try {
               Debugger.openUrl(Config.url);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         if (i == 512) {
            if (state == STATE_INTRO)
               bool = true;
            else if (state == STATE_HELP)
               bool = true;
            else if (state == STATE_CONFIRM) {
               scheduleSwitch(450);
               bool = true;
            }
         } else if (i == 256 && state == STATE_CONFIRM) {
            scheduleSwitch(450);
            bool = true;
         }
      }
      return bool;
   }

   @Override
   public final void showPendingDialog() {
      if (state == STATE_CONFIRM) {
         Dialog dialog = new Dialog(StringTable.getString(51), StringTable.getString(58), 33);
         dialog.setPosition(Layout.left, Layout.bottom - Metrics.bottomMargin);
         dialog.addItem(StringTable.getString(74));
         dialog.addItem(StringTable.getString(73));
         dialog.setListener((ActionListener) this);
         setLeftLabel(StringTable.getString(54));
         GameScreen2.pushScene(dialog);
      } else
         super.showPendingDialog();
   }

   @Override
   public final void handleSelection(int i) {
      if (state == STATE_CONFIRM) {
         if (i == 1) {
            Debugger.exitApp();
            return;
         }
         scheduleReturn(450);
         dismissAll();
      }
   }
}
