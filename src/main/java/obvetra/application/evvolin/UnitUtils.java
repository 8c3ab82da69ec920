/*
 * Turns stored amounts into the unit the user's settings pick and formats numbers for display.
 * Every unit choice reads SettingsUtil.getInstance() at call time, so SettingsUtil must be
 * initialized first, and a settings change applies from the next call. Feed weights follow the
 * volume setting rather than a setting of their own, and temperature has its own setting. The
 * StandardUnit methods ignore the settings and always go to ml or g.
 */
package obvetra.application.evvolin;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Units: volume "ml"/"fl oz", temperature "°C"/"°F", weight "g"/"oz". Conversions go into the unit
 * the settings choose.
 */
public class UnitUtils {
    public static final String UNIT_ML = "ml";
    public static final String UNIT_FLOZ = "fl oz";
    public static final String UNIT_CELSIUS = "°C";
    public static final String UNIT_FAHRENHEIT = "°F";
    public static final String UNIT_G = "g";
    public static final String UNIT_OZ = "oz";

    /**
     * Multiplying by these factors goes from fl oz to ml or from oz to g, and dividing goes back.
     */
    private static final float ML_PER_FLOZ = 29.5735F;
    private static final float G_PER_OZ = 28.3495F;

    private static boolean isMl() {
        return SettingsUtil.getInstance().getStandardVolumeUnitUsed();
    }

    public static String getSystemVolumeUnit(Context context) {
        return isMl() ? UNIT_ML : UNIT_FLOZ;
    }

    public static String getSystemTemperatureUnit(Context context) {
        return SettingsUtil.getInstance().getStandardTempUnitUsed() ? UNIT_CELSIUS : UNIT_FAHRENHEIT;
    }

    /**
     * Grams go with ml, ounces with fl oz.
     */
    public static String getSystemFeedWeightUnit(Context context) {
        return isMl() ? UNIT_G : UNIT_OZ;
    }

    /**
     * Converts only when fromUnit is the unit the settings did not choose. Any other unit,
     * including null, comes back unchanged. Example: with fl oz chosen, 59.147 ml / 29.5735 gives
     * 2.0 fl oz.
     */
    public static float convertVolumeUnitValue(float value, String fromUnit) {
        if (isMl() && UNIT_FLOZ.equals(fromUnit)) {
            return value * ML_PER_FLOZ;
        }
        if (!isMl() && UNIT_ML.equals(fromUnit)) {
            return value / ML_PER_FLOZ;
        }
        return value;
    }

    public static float convertTemperatureValue(float value, String fromUnit) {
        boolean celsius = SettingsUtil.getInstance().getStandardTempUnitUsed();
        if (celsius && UNIT_FAHRENHEIT.equals(fromUnit)) {
            // Example: 98.6 °F gives (98.6 - 32) * 5 / 9 = 37.0 °C. The branch below maps 37 °C
            // back to 98.6 °F.
            return (value - 32.0F) * 5.0F / 9.0F;
        }
        if (!celsius && UNIT_CELSIUS.equals(fromUnit)) {
            return value * 9.0F / 5.0F + 32.0F;
        }
        return value;
    }

    /**
     * A volume stays a volume and a weight stays a weight.
     */
    public static float convertWeaningUnitValue(float value, String fromUnit) {
        // Weight units are checked first. Any unit that is neither oz nor g falls through to the
        // volume rules, so ml and fl oz still convert against each other.
        if (isMl() && UNIT_OZ.equals(fromUnit)) {
            return value * G_PER_OZ;
        }
        if (!isMl() && UNIT_G.equals(fromUnit)) {
            return value / G_PER_OZ;
        }
        return convertVolumeUnitValue(value, fromUnit);
    }

    public static boolean isStandardWeaningUnit(Context context, String unit) {
        // Standard here means a volume unit, so g and oz give false whatever the settings say.
        return UNIT_ML.equals(unit) || UNIT_FLOZ.equals(unit);
    }

    /**
     * The value in ml.
     */
    public static float getVolumeValueInStandardUnit(Context context, float value, String unit) {
        // Only fl oz is scaled, so 2 fl oz gives 59.147 ml and any other unit passes through.
        return UNIT_FLOZ.equals(unit) ? value * ML_PER_FLOZ : value;
    }

    /**
     * The value in ml for a volume, in g for a weight.
     */
    public static float getWeaningValueInStandardUnit(Context context, float value, String unit) {
        return UNIT_OZ.equals(unit) ? value * G_PER_OZ : getVolumeValueInStandardUnit(context, value, unit);
    }

    /**
     * Up to two decimals with the locale's decimal sign, so Util.parseFloatByLocale reads it back.
     */
    public static String getFlozString(float value) {
        return format("0.##", value);
    }

    public static String getStandardValueString(float value) {
        return format("0", value);
    }

    private static String format(String pattern, float value) {
        // Taking the symbols from the default locale makes the decimal sign a comma wherever that
        // locale uses one.
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.getDefault()));
        // HALF_UP makes 2.5 print as "3" with pattern "0". DecimalFormat's default half-even
        // rounding would give "2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
