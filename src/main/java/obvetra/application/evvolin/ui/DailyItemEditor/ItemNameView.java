/*
 * Wraps a layout with the item-name field and an alarm button. init fills the field from the
 * record, getItemName reads it back trimmed, and setOnAddAlarm shows the button and wires its
 * click.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * The name of what was eaten, played or done.
 */
public class ItemNameView extends LinearLayout {
    private EditText etItemName;
    private ImageButton btAddAlarm;

    public ItemNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_item_name, this, true);
        etItemName = findViewById(R.id.etItemName);
        btAddAlarm = findViewById(R.id.btAddAlarmInItemName);
    }

    public void init(DailyRecordItem item) {
        etItemName.setText(item.getItemName());
    }

    /**
     * This is the live field, so text set through it is what getItemName later returns.
     */
    public EditText getEditText() {
        return etItemName;
    }

    public String getItemName() {
        // Surrounding spaces are dropped, so a name of only spaces comes back as an empty string.
        return etItemName.getText().toString().trim();
    }

    /**
     * Making the button visible is part of wiring it, so only views given a listener show the
     * alarm button.
     */
    public void setOnAddAlarm(View.OnClickListener listener) {
        btAddAlarm.setVisibility(View.VISIBLE);
        btAddAlarm.setOnClickListener(listener);
    }
}
