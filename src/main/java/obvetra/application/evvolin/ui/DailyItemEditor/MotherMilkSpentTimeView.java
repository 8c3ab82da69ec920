/*
 * Keeps left and right minutes, the side position and the end time in fields, and updateUi redraws
 * both minute fields and the summary from them after every change. Changes come from the position
 * and step buttons, from minutes typed into the fields, and from TimeChangedBroadcaster callbacks.
 * User changes are forwarded to the OnMotherMilkRecordChanged listener, but broadcaster callbacks
 * only update the view. init must run first, because mType is what TimeChangedHelper uses for the
 * maximum and the total.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * Left and right minutes of breast feeding or pumping, with the side buttons ("L", "R", "LR",
 * "BL=R"; each button's tag is its position). Only the sides the position names are shown and
 * counted.
 */
public class MotherMilkSpentTimeView extends LinearLayout implements TimeChangedBroadcaster.TimeChangedReceiver {

    public static class MotherMilkSpentTime {
        /** Left minutes. */
        public int time;
        /** Right minutes. */
        public int time2;

        public MotherMilkSpentTime(int time, int time2) {
            this.time = time;
            this.time2 = time2;
        }
    }

    public interface OnMotherMilkRecordChanged {
        /** A step button set one side to durationInMinutes; requestToSync: both sides moved ("BL=R"). */
        void onDurationChanged(int durationInMinutes, boolean requestToSync);

        void onCalculationClicked(long endTimeInMills);

        void onDirectionChanged(String position);

        /** Minutes typed into a side field; both sides as getSpentTime gives them. */
        void onSpentTimeChanged(int sp1, int sp2);
    }

    private RadioGroup rgPosition;
    private View lyLeftTime;
    private View lyRightTime;
    private EditText etLeftTime;
    private EditText etRightTime;
    private TextView tvSpentTimeSummary;
    private View btAddAlarm;
    private String mType;
    /**
     * Stays one of the button tags after setPosition, since an unknown value falls back to "LR".
     */
    private String mPosition = "LR";
    /**
     * Both sides' minutes are kept even when the position hides one side, so switching back
     * restores them.
     */
    private int mLeft;
    private int mRight;
    private long mEndMillis;
    private OnMotherMilkRecordChanged mListener;

    public MotherMilkSpentTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.daily_item_editor_mother_milk_spent_time, this);
        rgPosition = findViewById(R.id.rgPosition);
        lyLeftTime = findViewById(R.id.lyLeftTime);
        lyRightTime = findViewById(R.id.lyRightTime);
        etLeftTime = findViewById(R.id.etLeftTime);
        etRightTime = findViewById(R.id.etRightTime);
        tvSpentTimeSummary = findViewById(R.id.tvSpentTimeSummary);
        btAddAlarm = findViewById(R.id.btAddAlarm);

        for (int i = 0; i < rgPosition.getChildCount(); i++) {
            // Click listeners fire only on user taps. setPosition from init or onTimeChanged
            // checks a button without calling onDirectionChanged.
            rgPosition.getChildAt(i).setOnClickListener(v -> {
                setPosition((String) v.getTag());
                updateUi();
                if (mListener != null) mListener.onDirectionChanged(mPosition);
            });
        }
        // Each Button in a side row is a step whose label must parse as an integer number of
        // minutes; other children are skipped.
        bindSteps((ViewGroup) lyLeftTime, true);
        bindSteps((ViewGroup) lyRightTime, false);
        etLeftTime.addTextChangedListener(new SpentTimeView.MinutesWatcher(etLeftTime) {
            @Override
            void onMinutesTyped(int minutes) {
                mLeft = minutes;
                onSideTyped();
            }
        });
        etRightTime.addTextChangedListener(new SpentTimeView.MinutesWatcher(etRightTime) {
            @Override
            void onMinutesTyped(int minutes) {
                mRight = minutes;
                onSideTyped();
            }
        });
        findViewById(R.id.btCalculateSpentTime).setOnClickListener(v -> {
            // Only the current time is passed on; computing the span is left to the listener.
            if (mListener != null) mListener.onCalculationClicked(System.currentTimeMillis());
        });
    }

    private void onSideTyped() {
        // Reports through getSpentTime, so a side the position hides is sent as 0.
        MotherMilkSpentTime spentTime = getSpentTime();
        if (mListener != null) mListener.onSpentTimeChanged(spentTime.time, spentTime.time2);
    }

    private void bindSteps(ViewGroup row, boolean left) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (!(row.getChildAt(i) instanceof Button)) continue;
            row.getChildAt(i).setOnClickListener(v -> {
                int step = Integer.parseInt(((Button) v).getText().toString());
                // Both sides run together in "BL=R", so a step moves both.
                boolean sync = "BL=R".equals(mPosition);
                int max = TimeChangedHelper.getMaxSpentTime(mType);
                // Clamps to the range from 0 to the type's maximum. With a maximum of 60, 58 plus
                // 5 gives 60 and 3 minus 5 gives 0.
                if (left || sync) mLeft = Math.max(0, Math.min(mLeft + step, max));
                if (!left || sync) mRight = Math.max(0, Math.min(mRight + step, max));
                updateUi();
                // Reports the tapped side's new minutes; in "BL=R" the flag tells the listener
                // both sides moved.
                if (mListener != null) mListener.onDurationChanged(left ? mLeft : mRight, sync);
            });
        }
    }

    public void init(DailyRecordItem item) {
        mType = item.getType();
        mLeft = item.getSpentTime();
        mRight = item.getSpentTime2();
        setPosition(item.getPosition());
        // Uses the record's own end time unless it is before the start, in which case it is
        // computed from the start.
        mEndMillis = item.getEndMillis() >= item.getMillis()
                ? item.getEndMillis() : TimeChangedHelper.getEndTime(item, item.getMillis());
        updateUi();
    }

    /** An unknown or missing position counts as "LR": both sides, times add. */
    private void setPosition(String position) {
        RadioButton button = position == null ? null : (RadioButton) rgPosition.findViewWithTag(position);
        if (button == null) {
            position = "LR";
            // The "LR" button must exist with that tag, otherwise button stays null.
            button = (RadioButton) rgPosition.findViewWithTag(position);
        }
        mPosition = position;
        button.setChecked(true);
        // "LR" and "BL=R" contain both letters, so both rows show; "L" or "R" shows one row.
        lyLeftTime.setVisibility(position.contains("L") ? View.VISIBLE : View.GONE);
        lyRightTime.setVisibility(position.contains("R") ? View.VISIBLE : View.GONE);
    }

    /** The side times; a side the position leaves out counts 0. */
    public MotherMilkSpentTime getSpentTime() {
        // For example, position "R" with 7 left and 12 right minutes gives 0 and 12.
        return new MotherMilkSpentTime(mPosition.contains("L") ? mLeft : 0, mPosition.contains("R") ? mRight : 0);
    }

    /**
     * Both this and calculateSpentTimeForStartMillis delegate to split the same way; they only
     * compute and do not update the view.
     */
    public MotherMilkSpentTime calculateSpentTimeForEndMills(long start, long end) {
        return split(start, end);
    }

    public MotherMilkSpentTime calculateSpentTimeForStartMillis(long start, long end) {
        return split(start, end);
    }

    /**
     * Spreads the span (at most the type's maximum) over the sides: "L" or "R" gets it all, "BL=R"
     * gives it to both, "LR" keeps the sides' present ratio (half each when both are 0). Nothing
     * is shown or kept here.
     */
    private MotherMilkSpentTime split(long start, long end) {
        int span = TimeChangedHelper.getSpentTime(mType, start, end);
        if ("L".equals(mPosition)) return new MotherMilkSpentTime(span, 0);
        if ("R".equals(mPosition)) return new MotherMilkSpentTime(0, span);
        if ("BL=R".equals(mPosition)) return new MotherMilkSpentTime(span, span);
        int total = mLeft + mRight;
        // Example for "LR": span 30 with 10 and 5 minutes gives 20 left and 10 right. With both at
        // 0, span 15 gives 7 left and 8 right through integer division.
        int left = total > 0 ? Math.round((float) span * mLeft / total) : span / 2;
        return new MotherMilkSpentTime(left, span - left);
    }

    public void setOnAddAlarm(OnClickListener listener) {
        btAddAlarm.setOnClickListener(listener);
    }

    public void setOnMotherMilkRecordChanged(OnMotherMilkRecordChanged listener) {
        mListener = listener;
    }

    @Override
    public void onTimeChanged(int from, long start, long end, String position, int sp1, int sp2) {
        // A null position keeps the current one. A negative sp1 leaves both minute values alone,
        // since sp2 is applied only together with sp1.
        if (position != null) setPosition(position);
        if (sp1 >= 0) {
            mLeft = sp1;
            mRight = sp2;
        }
        // The end time is always applied, even when the minutes are not.
        mEndMillis = end;
        updateUi();
    }

    @Override
    public void onEndTimeChanged(int from, long end) {
        mEndMillis = end;
        updateUi();
    }

    private void updateUi() {
        SpentTimeView.setMinutes(etLeftTime, mLeft);
        SpentTimeView.setMinutes(etRightTime, mRight);
        MotherMilkSpentTime spentTime = getSpentTime();
        // The total depends on the position as well as the two side values, so it is left to
        // TimeChangedHelper rather than summed here.
        int total = TimeChangedHelper.getTotalSpentTime(mType, mPosition, spentTime.time, spentTime.time2);
        // The end time is formatted in 12- or 24-hour form to match the device setting.
        tvSpentTimeSummary.setText(getContext().getString(R.string.spent_time_summary, total,
                EvvoLinUtils.getTimeStringFromMillis(getContext(), mEndMillis, Util.is24Format(getContext()))));
    }

}
