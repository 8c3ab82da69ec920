/*
 * Keeps one process-wide reader over the "BabiTimePref" preferences file and answers each setting
 * query from it. initializeInstance must run before getInstance is used: until then getInstance
 * returns null and any getter call through it throws. Each getter reads the file on every call, so
 * a value written elsewhere to the same file shows on the next call. Util keeps its device id in
 * this same file.
 */
package obvetra.application.evvolin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user's settings from the "BabiTimePref" preferences. Standard units (ml, °C, volume)
 * are the defaults.
 */
public class SettingsUtil {
    public static final String PREF = "BabiTimePref";
    public static final String PREF_KEY_WIDGET_INTERVAL = "pref_widget_interval";
    public static final String PREF_KEY_STANDARD_VOLUME_UNIT = "pref_standard_volume_unit";
    public static final String PREF_KEY_STANDARD_TEMP_UNIT = "pref_standard_temp_unit";
    public static final String PREF_KEY_STANDARD_WEANING_UNIT = "pref_standard_weaning_unit";

    /**
     * A new instance replaces the old one on each initializeInstance call.
     */
    private static SettingsUtil sInstance;
    private final SharedPreferences mPref;

    private SettingsUtil(Context context) {
        // The application context is used so this static instance holds on to no activity.
        mPref = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance(Context context) {
        sInstance = new SettingsUtil(context);
    }

    public static synchronized SettingsUtil getInstance() {
        return sInstance;
    }

    /**
     * Feeding interval in minutes, 0 when unset.
     */
    public int getWidgetIntervalInt() {
        return mPref.getInt(PREF_KEY_WIDGET_INTERVAL, 0);
    }

    public boolean getStandardVolumeUnitUsed() {
        // true when the key was never written, so a fresh install reports the standard unit; the
        // two getters below follow the same rule.
        return mPref.getBoolean(PREF_KEY_STANDARD_VOLUME_UNIT, true);
    }

    public boolean getStandardTempUnitUsed() {
        return mPref.getBoolean(PREF_KEY_STANDARD_TEMP_UNIT, true);
    }

    public boolean getStandardWeaningUnitUsed() {
        return mPref.getBoolean(PREF_KEY_STANDARD_WEANING_UNIT, true);
    }
}
