/*
 * Small stateless helpers shared by the screens: logging, toasts, theme and clock checks, colour,
 * number and email handling, and a per-install id. The device id lives in the same preferences
 * file SettingsUtil reads, under its own key. Apart from showToastDefaultMessage building on
 * showToast, the helpers do not call each other.
 */
package obvetra.application.evvolin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Util {
    private static final String TAG = "Util";
    private static final String PREF_KEY_DEVICE_UUID = "pref_device_uuid";
    private static final Pattern STRICT_EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Analytics is an outside service, so the event is written to the log.
     */
    public static void sendGAEvent(String category, String action, String label) {
        // This is a build flag, and when it is off nothing is logged.
        if (BuildConfig.USE_GOOGLE_ANALYTICS) {
            Log.i(TAG, "GA event: " + category + " / " + action + " / " + label);
        }
    }

    public static boolean is24Format(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user to check the named field.
     */
    public static void showToastDefaultMessage(Activity activity, String field) {
        showToast(activity, activity.getString(R.string.check_field_message, field));
    }

    public static boolean isDarkTheme(Context context) {
        // The mask keeps only the night bits of uiMode, so the other mode bits cannot upset the
        // comparison.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Lowers the brightness by the given fraction, e.g. 0.1f makes the colour 10% darker.
     */
    public static int getColorDarker(int color, float by) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the V of HSV and keeps hue and saturation: a value of 0.8 with by 0.25 becomes
        // 0.6.
        hsv[2] = hsv[2] * (1.0f - by);
        // colorToHSV drops alpha, so alpha is taken from the original colour and put back.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Reads a number written with the default locale's decimal sign; 0 when unparsable.
     */
    public static float parseFloatByLocale(String value) {
        try {
            // parse reads the leading number and stops, so "12,5ml" under a comma locale gives
            // 12.5. Trimming first lets text with leading spaces parse.
            return NumberFormat.getInstance(Locale.getDefault()).parse(value.trim()).floatValue();
        } catch (ParseException | NullPointerException e) {
            // Null input throws at trim and lands here, as does text with no leading number.
            return 0.0F;
        }
    }

    public static boolean isStrictlyValidEmail(String email) {
        return email != null && STRICT_EMAIL.matcher(email).matches();
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed is checked too, because an activity can be destroyed without finishing.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Made once and kept in the preferences.
     */
    public static String getDeviceUUID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SettingsUtil.PREF, Context.MODE_PRIVATE);
        String uuid = pref.getString(PREF_KEY_DEVICE_UUID, null);
        // Only the first call on an install finds no id. apply updates the in-memory preferences
        // at once, so a call made right after sees the new id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString(PREF_KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
