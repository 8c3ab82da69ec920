package obvetra.application.evvolin.model;

import android.content.Context;

import obvetra.application.evvolin.SettingsUtil;

/**
 * Keeps the last amount entered for each record type.
 */
public class AmountPref {
    private static final String PREF_KEY_PREFIX = "pref_last_amount_";

    public static void putAmountToPref(Context context, String type, float amount) {
        context.getSharedPreferences(SettingsUtil.PREF, Context.MODE_PRIVATE).edit()
                .putFloat(PREF_KEY_PREFIX + type, amount).apply();
    }

    /**
     * Gives amount when above 0, else the kept amount of the type, else -1.
     */
    public static float getAmountFromPref(Context context, String type, float amount) {
        if (amount > 0) {
            return amount;
        }
        return context.getSharedPreferences(SettingsUtil.PREF, Context.MODE_PRIVATE).getFloat(PREF_KEY_PREFIX + type, -1.0F);
    }
}
