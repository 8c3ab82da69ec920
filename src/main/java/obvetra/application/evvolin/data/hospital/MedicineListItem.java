package obvetra.application.evvolin.data.hospital;

import java.util.Locale;
import java.util.Map;

/**
 * One entry of the shipped medicine list: a code and its names by language.
 */
public class MedicineListItem {
    private String code;
    private Map<String, String> names;

    public String getCode() {
        return code;
    }

    /**
     * The name in the locale's language, else the English one.
     */
    public String getName(Locale locale) {
        String name = names.get(locale.getLanguage());
        return name != null ? name : names.get("en");
    }
}
