/*
 * Binds a two-way choice of sleep type to a daily record and reports each new choice to a
 * listener.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * Night sleep or nap, written into the record's sleep type ("nap" when it has none).
 */
public class SleepTypeView extends LinearLayout {
    private static final String[] TYPES = {"night", "nap"};

    public interface OnCheckChangedListener {
        void onCheckChanged(String sleepType);
    }

    public SleepTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_choice, this, true);
    }

    public void init(final DailyRecordItem item, final OnCheckChangedListener listener) {
        // The default is written into the record itself, so a record left untouched still carries
        // it; the listener is not told about this default.
        if (item.getSleep() == null) {
            item.setSleep("nap");
        }
        ((ChoiceGroup) findViewById(R.id.cgChoice)).setChoices(TYPES, R.array.sleep_labels, item.getSleep(), code -> {
            // The record is updated before the listener runs, so the listener already sees the new
            // value in the record.
            item.setSleep(code);
            listener.onCheckChanged(code);
        });
    }
}
