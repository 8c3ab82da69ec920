/*
 * Shows and reads a record's body temperature. The constructor inflates the temperature layout
 * into this view. init fills the number field and the unit label from a DailyRecordItem, and
 * getTemperature reads back whatever number the field holds when it is called.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.UnitUtils;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * A body temperature, kept in the record's amount with the temperature unit as its unit.
 */
public class TemperatureView extends LinearLayout {
    private EditText etTemperature;
    private TextView tvUnit;

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_temperature, this, true);
        etTemperature = findViewById(R.id.etTemperature);
        tvUnit = findViewById(R.id.tvTemperatureUnit);
    }

    public void init(DailyRecordItem item) {
        // An amount of zero or less leaves the field empty instead of showing 0; a positive amount
        // is formatted by UnitUtils.getFlozString.
        etTemperature.setText(item.getAmount() > 0 ? UnitUtils.getFlozString(item.getAmount()) : "");
        tvUnit.setText(item.getVolumeUnit());
    }

    public float getTemperature() {
        // The field's current text is parsed with Util.parseFloatByLocale, so edits typed after
        // init are what get returned.
        return Util.parseFloatByLocale(etTemperature.getText().toString());
    }
}
