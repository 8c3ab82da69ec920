package evvolin.imagepicker;

import android.content.Context;

public class ImagePicker {

    /**
     * The label the application shows for itself, used as the camera folder's name.
     */
    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
