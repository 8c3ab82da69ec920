package obvetra.application.evvolin.ui.DailyItemEditor;

import java.util.ArrayList;

/**
 * Hands a changed start, end or duration to every time view of the editor, so that each redraws.
 * "from" tells who changed it: 1 a duration, 2 the start, 3 the end or "calculate".
 */
public class TimeChangedBroadcaster {

    public interface TimeChangedReceiver {
        /**
         * sp1 below 0: no durations are carried (the start moved and the end was derived, not set).
         * position is null when the sender has a single duration.
         */
        void onTimeChanged(int from, long start, long end, String position, int sp1, int sp2);

        /** The end moved while the start and the durations were kept. */
        void onEndTimeChanged(int from, long end);
    }

    private final ArrayList<TimeChangedReceiver> mReceivers = new ArrayList<>();

    public void addReceiver(TimeChangedReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void broadcastChangedTime(int from, long start, long end) {
        broadcastChangedTime(from, start, end, null, -1, -1);
    }

    public void broadcastChangedTime(int from, long start, long end, int sp1) {
        broadcastChangedTime(from, start, end, null, sp1, 0);
    }

    public void broadcastChangedTime(int from, long start, long end, String position, int sp1, int sp2) {
        for (TimeChangedReceiver receiver : mReceivers) {
            receiver.onTimeChanged(from, start, end, position, sp1, sp2);
        }
    }

    public void broadcastEndTime(int from, long end) {
        for (TimeChangedReceiver receiver : mReceivers) {
            receiver.onEndTimeChanged(from, end);
        }
    }

    public void clear() {
        mReceivers.clear();
    }
}
