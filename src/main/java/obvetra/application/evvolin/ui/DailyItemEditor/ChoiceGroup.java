package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons, one per code, labelled from a string array. The editor's type views
 * (diaper, poo, sleep, hospital) and the diaper setting dialog choose their codes with it.
 */
public class ChoiceGroup extends RadioGroup {

    public interface OnChoiceListener {
        void onChoice(String code);
    }

    public ChoiceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The selected code is checked before the listener is set, so only the user's choices reach it.
     */
    public void setChoices(String[] codes, int labelsRes, String selected, final OnChoiceListener listener) {
        String[] labels = getResources().getStringArray(labelsRes);
        removeAllViews();
        for (int i = 0; i < codes.length; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setId(View.generateViewId());
            rb.setText(labels[i]);
            rb.setTag(codes[i]);
            addView(rb);
            if (codes[i].equals(selected)) {
                rb.setChecked(true);
            }
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId != View.NO_ID && listener != null) {
                listener.onChoice(getSelected());
            }
        });
    }

    public String getSelected() {
        View v = findViewById(getCheckedRadioButtonId());
        return v != null ? (String) v.getTag() : null;
    }
}
