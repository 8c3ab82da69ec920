package obvetra.application.evvolin.db;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class ActivityRecordDatabaseHelperTest {

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void sleepTargetDate_acrossMidnight() {
        // 22:00 for 9 hours: the night counts for the evening it began.
        assertEquals("2024-01-10", ActivityRecordDatabaseHelper.getTargetDateOfSleep(at(10, 22), 540, "night"));
        // A night sleep begun at 01:00 belongs to the evening before; a nap at 01:00 to its own day.
        assertEquals("2024-01-09", ActivityRecordDatabaseHelper.getTargetDateOfSleep(at(10, 1), 300, "night"));
        assertEquals("2024-01-10", ActivityRecordDatabaseHelper.getTargetDateOfSleep(at(10, 1), 300, "nap"));
    }
}
