package obvetra.application.evvolin.ui.DailyItemEditor;

import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * Time rules of the editor. Durations are minutes. Two side times combine by position: "BL=R"
 * (both sides at once) takes the longer one; "L", "R", "LR" and single-duration records add them.
 */
public class TimeChangedHelper {

    private static final long MINUTE = 60 * 1000L;

    public static long getEndTime(DailyRecordItem item, MotherMilkSpentTimeView.MotherMilkSpentTime spentTime) {
        return getEndTime(item, spentTime.time, spentTime.time2);
    }

    /** The end from the given start and the item's stored durations. */
    public static long getEndTime(DailyRecordItem item, long start) {
        return start + getTotalSpentTime(item.getType(), item.getPosition(),
                item.getSpentTime(), item.getSpentTime2()) * MINUTE;
    }

    /** The end from the item's start and the given durations. */
    public static long getEndTime(DailyRecordItem item, int sp1, int sp2) {
        return item.getMillis() + getTotalSpentTime(item.getType(), item.getPosition(), sp1, sp2) * MINUTE;
    }

    /** The longest span a record may have: a day for sleep, two hours for the rest. */
    public static int getMaxSpentTime(String type) {
        return "sleep".equals(type) ? 24 * 60 : 120;
    }

    /** Whole minutes from start to end, negative when the end is earlier. */
    public static int getExplicitSpentTime(long end, long start) {
        return (int) ((end - start) / MINUTE);
    }

    /** The span from start to end, at most the type's maximum. */
    public static int getSpentTime(String type, long start, long end) {
        return Math.min(getExplicitSpentTime(end, start), getMaxSpentTime(type));
    }

    public static int getTotalSpentTime(String type, String position, int sp1, int sp2) {
        return "BL=R".equals(position) ? Math.max(sp1, sp2) : sp1 + sp2;
    }
}
