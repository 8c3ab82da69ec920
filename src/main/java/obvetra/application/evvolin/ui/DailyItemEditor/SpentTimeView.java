package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * One duration in minutes. The summary (minutes and end) always shows; the check box expands the
 * input row: step buttons, the minutes field and "until now". Expansion only shows or hides the
 * row, the duration stays as it is.
 */
public class SpentTimeView extends LinearLayout implements TimeChangedBroadcaster.TimeChangedReceiver {

    public interface OnSpentTimeChanged {
        /** A step button set the duration to durationInMinutes. */
        void onDurationChanged(int durationInMinutes);

        /** Minutes typed into the field. */
        void onSpentTimeChanged(int sp1);

        /** "Until now": the end is to become now. */
        void onCalculationClicked(long endTimeInMills);

        void onExpansionChanged(boolean isExpanded);
    }

    private CheckBox cbUseSpentTime;
    private TextView tvSpentTimeSummary;
    private View lySpentTimeInput;
    private EditText etSpentTime;
    private String mType;
    private int mSpentTime;
    private long mEndMillis;
    private OnSpentTimeChanged mListener;

    public SpentTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.daily_item_editor_spent_time, this);
        cbUseSpentTime = findViewById(R.id.cbUseSpentTime);
        tvSpentTimeSummary = findViewById(R.id.tvSpentTimeSummary);
        lySpentTimeInput = findViewById(R.id.lySpentTimeInput);
        etSpentTime = findViewById(R.id.etSpentTime);

        cbUseSpentTime.setOnClickListener(v -> {
            setUseSpentTime(cbUseSpentTime.isChecked());
            if (mListener != null) mListener.onExpansionChanged(cbUseSpentTime.isChecked());
        });
        findViewById(R.id.btCalculateSpentTime).setOnClickListener(v -> {
            if (mListener != null) mListener.onCalculationClicked(System.currentTimeMillis());
        });
        // The step buttons are the row's buttons without an id; their text is the step.
        ViewGroup row = (ViewGroup) lySpentTimeInput;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof Button && child.getId() == View.NO_ID) {
                child.setOnClickListener(v -> {
                    int step = Integer.parseInt(((Button) v).getText().toString());
                    mSpentTime = Math.max(0, Math.min(mSpentTime + step, TimeChangedHelper.getMaxSpentTime(mType)));
                    updateUi();
                    if (mListener != null) mListener.onDurationChanged(mSpentTime);
                });
            }
        }
        etSpentTime.addTextChangedListener(new MinutesWatcher(etSpentTime) {
            @Override
            void onMinutesTyped(int minutes) {
                mSpentTime = minutes;
                if (mListener != null) mListener.onSpentTimeChanged(mSpentTime);
            }
        });
    }

    /** Minutes typed into a field; writes by setMinutes (the field tagged) are skipped. */
    abstract static class MinutesWatcher implements TextWatcher {
        private final EditText mField;

        MinutesWatcher(EditText field) {
            mField = field;
        }

        abstract void onMinutesTyped(int minutes);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mField.getTag() == null) onMinutesTyped(parseMinutes(s));
        }
    }

    static int parseMinutes(CharSequence s) {
        return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());
    }

    /** Writes the field only when its value differs, so typing is not disturbed. */
    static void setMinutes(EditText et, int minutes) {
        if (parseMinutes(et.getText()) == minutes && et.length() > 0) return;
        et.setTag(Boolean.TRUE);
        et.setText(String.valueOf(minutes));
        et.setSelection(et.length());
        et.setTag(null);
    }

    public void init(DailyRecordItem item, boolean expanded) {
        mType = item.getType();
        mSpentTime = item.getSpentTime();
        // Without an end of its own the record ends after its duration.
        mEndMillis = item.getEndMillis() >= item.getMillis()
                ? item.getEndMillis() : TimeChangedHelper.getEndTime(item, item.getMillis());
        setUseSpentTime(expanded);
        updateUi();
    }

    public int getSpentTime() {
        return mSpentTime;
    }

    /** Minutes from start to end, at most the type's maximum. Nothing is shown or kept here. */
    public int calculateSpentTime(long start, long end) {
        return TimeChangedHelper.getSpentTime(mType, start, end);
    }

    public void setUseSpentTime(boolean expanded) {
        cbUseSpentTime.setChecked(expanded);
        lySpentTimeInput.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setOnSpentTimeChanged(OnSpentTimeChanged listener) {
        mListener = listener;
    }

    @Override
    public void onTimeChanged(int from, long start, long end, String position, int sp1, int sp2) {
        if (sp1 >= 0) mSpentTime = sp1;
        mEndMillis = end;
        updateUi();
    }

    @Override
    public void onEndTimeChanged(int from, long end) {
        mEndMillis = end;
        updateUi();
    }

    private void updateUi() {
        setMinutes(etSpentTime, mSpentTime);
        tvSpentTimeSummary.setText(getContext().getString(R.string.spent_time_summary, mSpentTime,
                EvvoLinUtils.getTimeStringFromMillis(getContext(), mEndMillis, Util.is24Format(getContext()))));
    }
}
