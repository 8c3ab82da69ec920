/*
 * Robolectric tests of DriedMilkAmountView, the dried-milk amount editor. open() initialises
 * SettingsUtil, builds a fresh view as the activity's content and initialises it from a
 * DailyRecordItem with the given amount and unit. The tests then click step buttons, type into
 * fields and check the texts, the stored preferences and getAmount. Preferences written between
 * two open() calls in one test, such as the kept amount or the volume unit flag, set the start
 * value and unit of the next view. Two test bodies also drive the target mode, where the total
 * follows from the target, the remaining amount and the extra amount eaten.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.SettingsUtil;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.model.AmountPref;

@RunWith(RobolectricTestRunner.class)
public class DriedMilkAmountViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private AppCompatActivity mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private DriedMilkAmountView mView;

    private void open(float amount, String unit) {
        SettingsUtil.initializeInstance(mActivity);
        mView = new DriedMilkAmountView(mActivity, null);
        mActivity.setContentView(mView);
        DailyRecordItem item = new DailyRecordItem();
        item.setType("dried_milk");
        item.setAmountWithUnit(amount, unit);
        // init takes the start amount and unit from the item and needs the activity as well.
        mView.init(item, mActivity);
    }

    private String text(int id) {
        return ((TextView) mView.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            mView.findViewById(id).performClick();
        }
    }

    private void type(int id, String value) {
        EditText et = mView.findViewById(id);
        // The field is focused before its text is set, as when a user types into it.
        et.requestFocus();
        et.setText(value);
    }

    @Test
    public void startValue_itemAmountElseKeptElseDefault() {
        // An item amount of 0 counts as none, so the default 80 ml shows.
        open(0, "ml");
        assertEquals("80", text(R.id.etDriedMilkTargetAmount));
        // With a kept amount of 150 stored for this type, an item with 0 starts from 150.
        AmountPref.putAmountToPref(mActivity, "dried_milk", 150);
        open(0, "ml");
        assertEquals("150", text(R.id.etDriedMilkTargetAmount));
        // 4 fl oz in the item are shown in ml.
        open(4, "fl oz");
        // 4 × 29.57 ml ≈ 118.3, shown rounded as 118.
        assertEquals("118", text(R.id.etDriedMilkTargetAmount));
    }

    @Test
    public void totalSteps_clampedPerUnit() {
        open(480, "ml");
        // 480 + 2 × 20 would be 520, but the total stops at 500 in ml; thirty −20 steps from 500
        // stop at 0, not below.
        click(R.id.btDriedMilkAmountPlus20, 2);
        assertEquals("500", text(R.id.etDriedMilkTargetAmount));
        click(R.id.btDriedMilkAmountMinus20, 30);
        assertEquals("0", text(R.id.etDriedMilkTargetAmount));

        // Turning the standard volume unit off makes the next view use fl oz, starting at 3.
        mActivity.getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsUtil.PREF_KEY_STANDARD_VOLUME_UNIT, false).commit();
        open(0, "ml");
        assertEquals("3", text(R.id.etDriedMilkTargetAmount));
        assertEquals("fl oz", text(R.id.tvDriedMilkTargetAmountUnit));
        // In fl oz the "+10" button adds 1, so 3 becomes 4; three "+20" clicks then stop at 17,
        // the fl oz upper bound.
        click(R.id.btDriedMilkAmountPlus10, 1);
        assertEquals("4", text(R.id.etDriedMilkTargetAmount));
        click(R.id.btDriedMilkAmountPlus20, 3);
        assertEquals("17", text(R.id.etDriedMilkTargetAmount));
    }

    @Test
    public void target_switchStepsTypingDialogAndPrefs() {
        open(100, "ml");
        // Turning the target on copies the current total of 100 into the target, hides the total's
        // step buttons and shows the remaining-amount input.
        mView.findViewById(R.id.swEnableTargetAmount).performClick();
        assertEquals("100", text(R.id.tvDriedMilkTargetAmountNumber));
        assertEquals(View.GONE, mView.findViewById(R.id.lyButtonForTotalAmount).getVisibility());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.lyInputDriedMilkRemainingAmount).getVisibility());

        // Each +5 on the remaining amount takes 5 off the total: 100 − 10 = 90.
        click(R.id.btDriedMilkRemainingAmountPlus5, 2);
        assertEquals("90", text(R.id.etDriedMilkTargetAmount));
        type(R.id.etDriedMilkMoreEatenAmount, "30");
        // With 30 more eaten the total reads 100 + 30 = 130 and the remaining amount 0.
        assertEquals("130", text(R.id.etDriedMilkTargetAmount));
        assertEquals("0", text(R.id.etDriedMilkRemainingAmount));

        mView.findViewById(R.id.ivEditTargetAmount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTargetAmount)).setText("120");
        // The new target of 120 keeps the total at 130, so the extra amount becomes 130 − 120 =
        // 10.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120", text(R.id.tvDriedMilkTargetAmountNumber));
        assertEquals("10", text(R.id.etDriedMilkMoreEatenAmount));

        // Confirming the dialog stores both the switch state and the new target, which the static
        // loaders read back.
        assertTrue(DriedMilkAmountView.loadTargetAmountEnabled(mActivity, false));
        assertEquals(120, DriedMilkAmountView.loadTargetAmount(mActivity, 0), 0.001);
    }

    @Test
    public void targetDialog_clearedFieldKeepsTheTotal() {
        open(150, "ml");
        mView.findViewById(R.id.swEnableTargetAmount).performClick();
        type(R.id.etDriedMilkTargetAmount, "100");
        // Total 100 under a target of 150 leaves 150 − 100 = 50 remaining.
        assertEquals("50", text(R.id.etDriedMilkRemainingAmount));

        mView.findViewById(R.id.ivEditTargetAmount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText target = dialog.findViewById(R.id.etTargetAmount);
        // Clearing the field on the way to a new value must not reset the total: after 140 it
        // stays 100 and the remaining amount becomes 140 − 100 = 40.
        target.setText("");
        target.setText("140");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", text(R.id.etDriedMilkTargetAmount));
        assertEquals("40", text(R.id.etDriedMilkRemainingAmount));

        click(R.id.btDriedMilkRemainingAmountPlus1, 1);
        // One more remaining lowers the total to 140 − 41 = 99, which getAmount returns.
        assertEquals(99, mView.getAmount(), 0);
    }

    @Test
    public void getAmount_readsTheTypedTotal() {
        open(0, "ml");
        type(R.id.etDriedMilkTargetAmount, "650");
        // The typed 650 is cut to the 500 ml upper bound; 95, which no step produces, is kept as
        // typed.
        assertEquals("500", text(R.id.etDriedMilkTargetAmount));
        assertEquals(500, mView.getAmount(), 0);
        type(R.id.etDriedMilkTargetAmount, "95");
        assertEquals(95, mView.getAmount(), 0);
    }
}
