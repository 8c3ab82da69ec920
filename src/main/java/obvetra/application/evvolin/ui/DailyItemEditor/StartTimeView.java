/*
 * Keeps its own copy of a record's start and end, filled by init and kept current by time-change
 * broadcasts, and draws both as text. Edits leave through two listeners: the start dialog hands
 * the picked time to the host, and a tap on the end hands the current end over. The fields here
 * change only in init and the broadcast handlers, so the host must broadcast a change for it to
 * show.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import obvetra.application.evvolin.DateTimePicker;
import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * Shows the start date and time and, once the record has one, its end time. A tap on the start
 * opens a date-time dialog; a tap on the end asks the host to edit the end.
 */
public class StartTimeView extends LinearLayout implements TimeChangedBroadcaster.TimeChangedReceiver {

    public interface OnStartTimeChanged {
        void onChanged(long startTime);
    }

    public interface OnRequestEndTimeChange {
        void onRequestEndTimeChange(long endTime);
    }

    private TextView tvStartTime;
    private TextView tvEndTime;
    private long mStartMillis;
    private long mEndMillis;
    /**
     * True while the record holds an end of its own (at or after the start). A broadcast that only
     * derives the end from the durations leaves it as it is.
     */
    private boolean mIsEndTimeActivated;
    private OnStartTimeChanged mOnStartTimeChanged;
    private OnRequestEndTimeChange mOnRequestEndTimeChange;

    public StartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.daily_item_editor_start_time, this);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvStartTime.setOnClickListener(v -> showStartTimeDialog());
        // The end is passed as held, even when it is not activated and may be zero or before the
        // start.
        tvEndTime.setOnClickListener(v -> {
            if (mOnRequestEndTimeChange != null) mOnRequestEndTimeChange.onRequestEndTimeChange(mEndMillis);
        });
    }

    public void init(DailyRecordItem item) {
        mStartMillis = item.getMillis();
        mEndMillis = item.getEndMillis();
        // Example: start 1000 with end 0 or 500 leaves the end unset; end 1500 marks it set.
        mIsEndTimeActivated = mEndMillis > 0 && mEndMillis >= mStartMillis;
        updateUi();
    }

    public boolean isEndTimeActivated() {
        return mIsEndTimeActivated;
    }

    public void setOnStartTimeChanged(OnStartTimeChanged listener) {
        mOnStartTimeChanged = listener;
    }

    public void setOnRequestEndTimeChange(OnRequestEndTimeChange listener) {
        mOnRequestEndTimeChange = listener;
    }

    @Override
    public void onTimeChanged(int from, long start, long end, String position, int sp1, int sp2) {
        mStartMillis = start;
        // The start is always taken; the end only when sp1 is zero or more, otherwise the held end
        // and its flag stay.
        if (sp1 >= 0) {
            mEndMillis = end;
            mIsEndTimeActivated = true;
        }
        updateUi();
    }

    @Override
    public void onEndTimeChanged(int from, long end) {
        // An explicit end always marks the end as set, whatever its value.
        mEndMillis = end;
        mIsEndTimeActivated = true;
        updateUi();
    }

    private void updateUi() {
        Context context = getContext();
        boolean is24 = Util.is24Format(context);
        // The date uses the default locale's medium format; the time uses the 24-hour flag from
        // Util.is24Format.
        tvStartTime.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(mStartMillis))
                + " " + EvvoLinUtils.getTimeStringFromMillis(context, mStartMillis, is24));
        // Without an end the text becomes a prompt string instead of a time.
        tvEndTime.setText(mIsEndTimeActivated
                ? "~ " + EvvoLinUtils.getTimeStringFromMillis(context, mEndMillis, is24)
                : context.getString(R.string.set_end_time));
    }

    /** The new start reaches the host only; its broadcast redraws this view. */
    private void showStartTimeDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.customDialogThemeWithBackgroundTransparent);
        dialog.setContentView(R.layout.dialog_datetime_picker);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.edit_start_time);
        final DateTimePicker picker = dialog.findViewById(R.id.dateTimePicker);
        // The picker opens at the held start, in date-and-time mode.
        picker.setTimeInMillis(mStartMillis);
        picker.initMode(DateTimePicker.MODE_DATE_TIME);
        picker.setIs24HourView(Util.is24Format(getContext()));
        picker.setVisibilitySyncSpentTime(false);
        // Cancel closes the dialog and nothing is reported.
        dialog.findViewById(R.id.btCancel_button).setOnClickListener(v -> dialog.cancel());
        dialog.findViewById(R.id.btOk_button).setOnClickListener(v -> {
            picker.clearFocus();
            // With no listener set, the picked time is dropped.
            if (mOnStartTimeChanged != null) mOnStartTimeChanged.onChanged(picker.getTimeInMillis());
            dialog.dismiss();
        });
        dialog.show();
    }
}
