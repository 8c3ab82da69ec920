package obvetra.application.evvolin.db;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityRecordDatabaseHelper {

    /**
     * "yyyy-MM-dd" of the day a sleep counts for. A nap counts for the day it starts. A night
     * sleep counts for the evening it began: one that runs past midnight keeps its start day, and
     * one that starts and ends in the same morning (start before noon) belongs to the night that
     * began the evening before.
     */
    public static String getTargetDateOfSleep(long start, int spentMinutes, String sleepType) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        if ("night".equals(sleepType)) {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(start + spentMinutes * 60L * 1000L);
            boolean sameDay = end.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && end.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
            if (sameDay && day.get(Calendar.HOUR_OF_DAY) < 12) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }
}
