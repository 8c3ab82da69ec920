/*
 * Shows the three visit kinds as a ChoiceGroup and writes the chosen code into the record each
 * time the user picks one. Every choice, and the starting value once, is passed to the listener.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * The kind of hospital visit, written into the record ("treatment" when it has none) and reported
 * at start and on each change.
 */
public class HospitalTypeView extends LinearLayout {
    public static final String TREATMENT = "treatment";
    /**
     * The order must match the hospital_type_labels array, since ChoiceGroup pairs each code with
     * the label at the same index.
     */
    private static final String[] TYPES = {TREATMENT, "vaccination", "checkup"};

    public interface OnCheckChangedListener {
        void onCheckChanged(String hospitalType);
    }

    public HospitalTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_choice, this, true);
    }

    public void init(final DailyRecordItem item, final OnCheckChangedListener listener) {
        if (item.getHospitalType() == null) {
            // The default is written into the record, so it is saved even if the user never
            // changes the choice.
            item.setHospitalType(TREATMENT);
        }
        ((ChoiceGroup) findViewById(R.id.cgChoice)).setChoices(TYPES, R.array.hospital_type_labels,
                item.getHospitalType(), code -> {
                    // The record is updated before the listener runs, so the listener sees the new
                    // type in the item.
                    item.setHospitalType(code);
                    listener.onCheckChanged(code);
                });
        // Needed because setChoices checks the starting code before its listener is set, so that
        // first value would never be reported.
        listener.onCheckChanged(item.getHospitalType());
    }
}
