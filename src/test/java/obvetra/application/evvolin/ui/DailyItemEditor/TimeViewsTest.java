/*
 * Robolectric tests of the daily-editor time views and of TimeChangedHelper's arithmetic. Each
 * view is built in a plain activity, initialised from a DailyRecordItem that item() starts at the
 * fixed time T, and added as a receiver of a TimeChangedBroadcaster. The view is then fed
 * broadcasts and clicks. Listener callbacks append strings to mEvents, so a single assertion
 * checks both which events fired and their order. The last test checks that AlarmMain shows the
 * time passed in its intent extra.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import obvetra.application.evvolin.AlarmMain;
import obvetra.application.evvolin.DateTimePicker;
import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;

@RunWith(RobolectricTestRunner.class)
public class TimeViewsTest {
    /**
     * One minute in milliseconds; times in these tests are written as T plus whole minutes.
     */
    private static final long MIN = 60000L;
    /**
     * Fixed start time for every item, so expected end times and formatted strings do not depend
     * on the clock.
     */
    private static final long T = new GregorianCalendar(2024, 4, 1, 21, 45).getTimeInMillis();
    private final AppCompatActivity mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Receivers added to this broadcaster get every broadcastChangedTime call, which is how the
     * tests push new times into a view.
     */
    private final TimeChangedBroadcaster mBroadcaster = new TimeChangedBroadcaster();
    private final ArrayList<String> mEvents = new ArrayList<>();

    private DailyRecordItem item(String type, String position, int sp1, int sp2) {
        DailyRecordItem item = new DailyRecordItem();
        item.setType(type);
        item.setMillis(T);
        item.setPosition(position);
        item.setSpentTime(sp1);
        item.setSpentTime2(sp2);
        return item;
    }

    private String time(long millis) {
        // Formats the same way the views do, with the device's 24-hour setting, so expected
        // strings match whatever that setting is.
        return EvvoLinUtils.getTimeStringFromMillis(mActivity, millis, Util.is24Format(mActivity));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void helper_combinesByPositionAndCapsByType() {
        // With BL=R both sides run together, so the end is T plus the larger of 10 and 15; with LR
        // they run one after the other, so 10 + 15 = 25 minutes.
        assertEquals(T + 15 * MIN, TimeChangedHelper.getEndTime(item("breast_feeding", "BL=R", 10, 15), T));
        assertEquals(T + 25 * MIN, TimeChangedHelper.getEndTime(item("breast_feeding", "LR", 10, 15), T));
        // Spent times given directly: 7 and 0 minutes end at T + 7 minutes.
        assertEquals(T + 7 * MIN, TimeChangedHelper.getEndTime(item("bath", null, 0, 0), 7, 0));
        // A 180-minute bath counts as 120 minutes, while sleep keeps all 180; an end before the
        // start gives a negative time.
        assertEquals(120, TimeChangedHelper.getSpentTime("bath", T, T + 180 * MIN));
        assertEquals(180, TimeChangedHelper.getSpentTime("sleep", T, T + 180 * MIN));
        assertEquals(-5, TimeChangedHelper.getExplicitSpentTime(T - 5 * MIN, T));
    }

    @Test
    public void motherMilk_splitsSpanBySideAndHidesUnusedSide() {
        MotherMilkSpentTimeView view = new MotherMilkSpentTimeView(mActivity, null);
        view.init(item("breast_feeding", "LR", 10, 20));
        mBroadcaster.addReceiver(view);
        // A 60-minute span is split in the item's 10:20 ratio, giving 20 and 40.
        MotherMilkSpentTimeView.MotherMilkSpentTime sp = view.calculateSpentTimeForEndMills(T, T + 60 * MIN);
        assertEquals("20/40", sp.time + "/" + sp.time2);
        String[] expected = {"L", "60/0", "R", "0/60", "BL=R", "60/60"};
        for (int i = 0; i < expected.length; i += 2) {
            // After each position broadcast, a one-sided position puts all 60 minutes on that side
            // and 0 on the other, while BL=R gives both sides 60.
            mBroadcaster.broadcastChangedTime(1, T, T, expected[i], 10, 20);
            sp = view.calculateSpentTimeForStartMillis(T, T + 60 * MIN);
            assertEquals(expected[i + 1], sp.time + "/" + sp.time2);
        }
        // A tap on "L" hides the right side, which then counts 0.
        view.setOnMotherMilkRecordChanged(new MotherMilkSpentTimeView.OnMotherMilkRecordChanged() {
            public void onDurationChanged(int d, boolean sync) { mEvents.add("step " + d + " " + sync); }
            public void onCalculationClicked(long end) { }
            public void onDirectionChanged(String position) { mEvents.add(position); }
            public void onSpentTimeChanged(int sp1, int sp2) { }
        });
        ((ViewGroup) view.findViewById(R.id.lyLeftTime)).getChildAt(4).performClick(); // "+1" in BL=R
        // In BL=R a +1 on the left side moves the right side too, from 20 to 21, and reports 11
        // with sync true.
        assertEquals("21", text(view, R.id.etRightTime));
        ((ViewGroup) view.findViewById(R.id.rgPosition)).getChildAt(0).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.lyRightTime).getVisibility());
        assertEquals(0, view.getSpentTime().time2);
        // The step event comes first, then the position change from the tap.
        assertEquals("[step 11 true, L]", mEvents.toString());
    }

    @Test
    public void spentTime_typingFiresAndBroadcastRedrawsEnd() {
        SpentTimeView view = new SpentTimeView(mActivity, null);
        view.init(item("bath", null, 0, 0), false);
        mBroadcaster.addReceiver(view);
        view.setOnSpentTimeChanged(new SpentTimeView.OnSpentTimeChanged() {
            public void onDurationChanged(int d) { mEvents.add("step " + d); }
            public void onSpentTimeChanged(int sp1) { mEvents.add("typed " + sp1); }
            public void onCalculationClicked(long end) { }
            public void onExpansionChanged(boolean expanded) { mEvents.add("expanded " + expanded); }
        });
        // The input row starts hidden and the checkbox opens it, reporting the expansion.
        assertEquals(View.GONE, view.findViewById(R.id.lySpentTimeInput).getVisibility());
        view.findViewById(R.id.cbUseSpentTime).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lySpentTimeInput).getVisibility());
        ((EditText) view.findViewById(R.id.etSpentTime)).setText("15");
        // Typing 15 reports it, and a broadcast with a 15-minute span redraws the summary with the
        // new end time.
        mBroadcaster.broadcastChangedTime(1, T, T + 15 * MIN, 15);
        assertEquals("15 min, until " + time(T + 15 * MIN), text(view, R.id.tvSpentTimeSummary));
        ((ViewGroup) view.findViewById(R.id.lySpentTimeInput)).getChildAt(0).performClick(); // "-5"
        // The "-5" button takes 15 down to 10 and reports it as a step.
        assertEquals("[expanded true, typed 15, step 10]", mEvents.toString());
    }

    @Test
    public void startTime_showsBroadcastEndAndPicksStartInDialog() {
        StartTimeView view = new StartTimeView(mActivity, null);
        view.init(item("diaper", null, 0, 0));
        mBroadcaster.addReceiver(view);
        view.setOnStartTimeChanged(start -> mEvents.add("start " + (start - T) / MIN));
        view.setOnRequestEndTimeChange(end -> mEvents.add("end " + (end - T) / MIN));
        assertFalse(view.isEndTimeActivated());
        // A broadcast with first argument 2 leaves the end time off; the form with first argument
        // 1 and a spent time of 10 turns it on and shows the end with a "~ " prefix.
        mBroadcaster.broadcastChangedTime(2, T, T + 10 * MIN);
        assertFalse(view.isEndTimeActivated());
        mBroadcaster.broadcastChangedTime(1, T, T + 10 * MIN, 10);
        assertTrue(view.isEndTimeActivated());
        assertEquals("~ " + time(T + 10 * MIN), text(view, R.id.tvEndTime));
        // A tap on the shown end asks for an end-time change at T + 10 minutes, the first event
        // recorded.
        view.findViewById(R.id.tvEndTime).performClick();

        view.findViewById(R.id.tvStartTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(R.id.dateTimePicker);
        picker.setIs24HourView(true);
        // The start picker opens on the item's time with spent-time sync off, so OK reports a
        // start 0 minutes from T.
        assertEquals(T, picker.getTimeInMillis());
        assertFalse(picker.getSyncSpentTime());
        dialog.findViewById(R.id.btOk_button).performClick();
        assertEquals("[end 10, start 0]", mEvents.toString());
    }

    @Test
    public void alarm_showsRecommendedTime() {
        Intent intent = new Intent(mActivity, AlarmMain.class).putExtra("extra_key_recommended_time", T);
        AlarmMain alarm = Robolectric.buildActivity(AlarmMain.class, intent).setup().get();
        // The time text is the first child of the content view, and it ends with T formatted.
        TextView tv = (TextView) ((ViewGroup) alarm.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(tv.getText().toString().endsWith(time(T)));
    }
}
