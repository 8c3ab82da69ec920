/*
 * Loads the medicine list from a raw JSON resource the first time getInstance is called, and later
 * calls get that same instance and array. The constructor parses the list with Gson. If reading
 * fails, it logs the error and leaves the list null, so callers must cope with a null array.
 */
package obvetra.application.evvolin.data.hospital;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import obvetra.application.evvolin.R;

/**
 * Reads the medicine list shipped in res/raw/medicine_list.json.
 */
public class MedicineHelper {
    private static final String TAG = "MedicineHelper";
    private static MedicineHelper sInstance;
    /**
     * Null when the resource could not be read. Otherwise this is the array Gson built, and it is
     * handed out as is by getMedicinList.
     */
    private final MedicineListItem[] mMedicinList;

    private MedicineHelper(Context context) {
        MedicineListItem[] list = null;
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.medicine_list), StandardCharsets.UTF_8)) {
            list = new Gson().fromJson(reader, MedicineListItem[].class);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the medicine list", e);
        }
        mMedicinList = list;
    }

    public static synchronized MedicineHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is passed in, so the instance never holds on to an activity.
            // Because the method is synchronized, two first calls at once still build only one
            // instance.
            sInstance = new MedicineHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public MedicineListItem[] getMedicinList() {
        return mMedicinList;
    }
}
