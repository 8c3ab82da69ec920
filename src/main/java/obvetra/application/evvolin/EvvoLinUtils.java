package obvetra.application.evvolin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EvvoLinUtils {

    public static String getTimeStringFromMillis(Context context, long millis, boolean is24) {
        String pattern = is24 ? "HH:mm" : "h:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getDateTimeNumberStringFromMillis(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Suggested time between feeds, in milliseconds, for a baby of the given age in days.
     */
    public static long getFeedIntervalByAge(int days) {
        int hours;
        if (days < 30) {
            hours = 2;
        } else if (days < 90) {
            hours = 3;
        } else if (days < 180) {
            hours = 4;
        } else {
            hours = 5;
        }
        return hours * 60L * 60L * 1000L;
    }

    public static ProgressDialog showCircleProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
