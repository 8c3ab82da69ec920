/*
 * Binds two choice groups to a daily record: one for the poo colour, one for the poo state. Each
 * group gets its code list, a label array resource, the record's current value and the record's
 * setter. The record itself therefore holds the choice, and this view keeps no state of its own.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * The poo's colour and state; each choice is written into the record at once.
 */
public class PooTypeView extends LinearLayout {
    private static final String[] COLORS = {"yellow", "green", "brown", "black", "red"};
    private static final String[] STATES = {"normal", "loose", "hard"};

    public PooTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_poo_type, this, true);
    }

    public void init(final DailyRecordItem item) {
        ((ChoiceGroup) findViewById(R.id.cgPooColor)).setChoices(COLORS, R.array.poo_color_labels,
                item.getPooColor(), item::setPooColor);
        ((ChoiceGroup) findViewById(R.id.cgPooState)).setChoices(STATES, R.array.poo_state_labels,
                item.getPooState(), item::setPooState);
    }
}
