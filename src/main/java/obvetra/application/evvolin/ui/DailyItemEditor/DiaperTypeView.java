package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * Pee, poo or both, and the button that opens the diaper button settings.
 */
public class DiaperTypeView extends LinearLayout {
    public static final String[] WASTES = {"pee", "poo", "both"};

    public interface OnDiaperViewChangedListener {
        void onCheckChanged(String waste);

        void onSettingClick();
    }

    public DiaperTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_diaper_type, this, true);
    }

    /**
     * The record's waste ("pee" when it has none) is reported once at start, so the screen shows
     * or hides its poo choices to match.
     */
    public void init(DailyRecordItem item, final OnDiaperViewChangedListener listener) {
        String waste = item.getWaste() != null ? item.getWaste() : WASTES[0];
        ((ChoiceGroup) findViewById(R.id.cgWaste)).setChoices(WASTES, R.array.waste_labels, waste,
                listener::onCheckChanged);
        findViewById(R.id.btDiaperSetting).setOnClickListener(v -> listener.onSettingClick());
        listener.onCheckChanged(waste);
    }
}
