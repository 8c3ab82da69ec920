/*
 * Fills three amount fields and a "both sides" check box from a pumping record, and lets the
 * caller read the typed values back. The check box decides which of two layouts shows, the single
 * total or the left and right pair, and reports each toggle to the caller. The getters read the
 * fields' text, so the record is never written here.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.UnitUtils;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.model.AmountPref;

/**
 * The pumped amount, either as one total or as a left and a right amount.
 */
public class PumpingAmountView extends LinearLayout {

    public interface OnAmountTypeChangedListener {
        void onChanged(boolean isAmountTypeBoth);
    }

    private CheckBox cbBoth;
    private View lyTotal;
    private View lyBoth;
    private EditText etAmount;
    private EditText etLeft;
    private EditText etRight;

    public PumpingAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_pumping_amount, this, true);
        cbBoth = findViewById(R.id.cbPumpingBoth);
        lyTotal = findViewById(R.id.lyPumpingTotal);
        lyBoth = findViewById(R.id.lyPumpingBoth);
        etAmount = findViewById(R.id.etPumpingAmount);
        etLeft = findViewById(R.id.etPumpingLeft);
        etRight = findViewById(R.id.etPumpingRight);
    }

    /**
     * A record without a total shows the last total kept for pumping.
     */
    public void init(DailyRecordItem item, boolean both, final OnAmountTypeChangedListener listener) {
        // The total comes through AmountPref, given the record's type and amount; left and right
        // come straight from the record.
        float amount = AmountPref.getAmountFromPref(getContext(), item.getType(), item.getAmount());
        etAmount.setText(amountText(amount));
        etLeft.setText(amountText(item.getLeftAmount()));
        etRight.setText(amountText(item.getRightAmount()));
        ((TextView) findViewById(R.id.tvPumpingUnit)).setText(item.getVolumeUnit());
        ((TextView) findViewById(R.id.tvPumpingBothUnit)).setText(item.getVolumeUnit());
        // The box is set before its listener is attached, so init never calls the caller's
        // listener; showType is called by hand for the same reason.
        cbBoth.setChecked(both);
        showType(both);
        cbBoth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showType(isChecked);
            listener.onChanged(isChecked);
        });
    }

    /**
     * Amounts of zero or less give an empty field rather than 0, so an unset side shows blank.
     */
    private static String amountText(float amount) {
        return amount > 0 ? UnitUtils.getFlozString(amount) : "";
    }

    private void showType(boolean both) {
        lyTotal.setVisibility(both ? View.GONE : View.VISIBLE);
        lyBoth.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    public boolean isAmountTypeIsBoth() {
        return cbBoth.isChecked();
    }

    /**
     * Both sets of fields stay readable whatever the mode; the caller picks which to use through
     * isAmountTypeIsBoth.
     */
    public float getAmount() {
        return Util.parseFloatByLocale(etAmount.getText().toString());
    }

    public float getLeftAmount() {
        return Util.parseFloatByLocale(etLeft.getText().toString());
    }

    public float getRightAmount() {
        return Util.parseFloatByLocale(etRight.getText().toString());
    }
}
