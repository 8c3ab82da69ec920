package obvetra.application.evvolin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker (both spinners), with an optional "sync spent time" check box.
 * Seconds of the time set are kept; the pickers change the rest.
 */
public class DateTimePicker extends LinearLayout {

    public static final int MODE_DATE = 1;
    public static final int MODE_TIME = 2;
    public static final int MODE_DATE_TIME = 4;

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final CheckBox mCbSyncSpentTime;
    private final Calendar mCalendar = Calendar.getInstance();

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.time_date_time_picker, this);
        mDatePicker = findViewById(R.id.dtpDate);
        mTimePicker = findViewById(R.id.dtpTime);
        mCbSyncSpentTime = findViewById(R.id.cbSyncSpentTime);
    }

    public void setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
        mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
    }

    public long getTimeInMillis() {
        mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        return mCalendar.getTimeInMillis();
    }

    /** MODE_DATE, MODE_TIME or MODE_DATE_TIME: which pickers show. */
    public void initMode(int mode) {
        mDatePicker.setVisibility(mode == MODE_TIME ? View.GONE : View.VISIBLE);
        mTimePicker.setVisibility(mode == MODE_DATE ? View.GONE : View.VISIBLE);
    }

    public void setIs24HourView(boolean is24) {
        mTimePicker.setIs24HourView(is24);
    }

    public void setVisibilitySyncSpentTime(boolean visible) {
        mCbSyncSpentTime.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** True when the user asks to recompute the durations from the new span. */
    public boolean getSyncSpentTime() {
        return mCbSyncSpentTime.getVisibility() == View.VISIBLE && mCbSyncSpentTime.isChecked();
    }
}
