package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.UnitUtils;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.model.AmountPref;

/**
 * An amount and its unit. Weaning and snack amounts may be a volume or a weight: a tap on the unit
 * switches between the volume and the weight unit of the settings.
 */
public class AmountView extends LinearLayout {
    private EditText etAmount;
    private Button btUnit;
    private ImageButton btAddAlarm;
    private String mUnit;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_amount, this, true);
        etAmount = findViewById(R.id.etAmount);
        btUnit = findViewById(R.id.btAmountUnit);
        btAddAlarm = findViewById(R.id.btAddAlarmInAmount);
    }

    /**
     * The item's amount is already in the editor's unit (the settings' volume unit when the record
     * has none); a record without an amount shows the last one kept for its type, else nothing.
     */
    public void init(DailyRecordItem item) {
        mUnit = item.getVolumeUnit() != null ? item.getVolumeUnit() : UnitUtils.getSystemVolumeUnit(getContext());
        float amount = AmountPref.getAmountFromPref(getContext(), item.getType(), item.getAmount());
        etAmount.setText(amount > 0 ? UnitUtils.getFlozString(amount) : "");
        btUnit.setText(mUnit);
        boolean unitChoosable = "weaning".equals(item.getType()) || "snack".equals(item.getType());
        btUnit.setEnabled(unitChoosable);
        btUnit.setOnClickListener(v -> {
            mUnit = UnitUtils.isStandardWeaningUnit(getContext(), mUnit)
                    ? UnitUtils.getSystemFeedWeightUnit(getContext()) : UnitUtils.getSystemVolumeUnit(getContext());
            btUnit.setText(mUnit);
        });
    }

    public float getAmount() {
        return Util.parseFloatByLocale(etAmount.getText().toString());
    }

    public String getUnit() {
        return mUnit;
    }

    public void setOnAddAlarm(View.OnClickListener listener) {
        btAddAlarm.setVisibility(View.VISIBLE);
        btAddAlarm.setOnClickListener(listener);
    }
}
