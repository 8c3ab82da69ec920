/*
 * Checks the conversions between ml and fl oz, which depend on the standard-volume preference, and
 * the fl oz formatting under a comma-decimal locale.
 */
package obvetra.application.evvolin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitUtilsTest {

    @Test
    public void volumeConversion_bothWays() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsUtil.initializeInstance(context);
        // With the standard unit, which is the default, 5 fl oz becomes 5 × 29.57 ≈ 147.87 ml.
        assertEquals(147.87, UnitUtils.convertVolumeUnitValue(5, "fl oz"), 0.01);
        context.getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsUtil.PREF_KEY_STANDARD_VOLUME_UNIT, false).commit();
        // With the standard unit switched off, conversion runs the other way: 147.87 ml gives 5,
        // and a value already in fl oz is returned unchanged.
        assertEquals(5, UnitUtils.convertVolumeUnitValue(147.87F, "ml"), 0.01);
        assertEquals(5, UnitUtils.convertVolumeUnitValue(5, "fl oz"), 0);
        // Stored values are always in ml.
        assertEquals(147.87, UnitUtils.getVolumeValueInStandardUnit(context, 5, "fl oz"), 0.01);
    }

    @Test
    public void flozString_readsBackInCommaLocale() {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The value is rounded to two decimals with the locale's comma, so 2.749 gives "2,75";
            // a whole number such as 3.0 has no decimals.
            assertEquals("2,75", UnitUtils.getFlozString(2.749F));
            assertEquals(2.75F, Util.parseFloatByLocale(UnitUtils.getFlozString(2.75F)), 0);
            assertEquals("3", UnitUtils.getFlozString(3.0F));
        } finally {
            // The default locale is JVM-wide, so it is restored even if an assertion fails.
            Locale.setDefault(old);
        }
    }
}
