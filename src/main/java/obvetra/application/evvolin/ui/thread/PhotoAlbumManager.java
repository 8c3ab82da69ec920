/*
 * Opens the image picker activity in single-select mode for a record and turns its activity result
 * into listener callbacks. The static starters build the picker Intent and start it under
 * REQUEST_PICK_IMAGE. The host keeps an instance, sets its listener and forwards its own
 * onActivityResult calls to it.
 */
package obvetra.application.evvolin.ui.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import evvolin.imagepicker.ImagePicker;
import evvolin.imagepicker.ImagePickerActivity;

/**
 * Picks one picture for a record with the image picker. The host activity hands its activity
 * results to onActivityResult, which passes the picked path to the listener.
 */
public class PhotoAlbumManager {
    /**
     * The starter uses this request code, and it is the only one onActivityResult accepts, so it
     * must differ from the host activity's other request codes.
     */
    public static final int REQUEST_PICK_IMAGE = 7301;

    public interface OnGetImageListener {
        void onGetImages(ArrayList<String> paths);

        void onOneGetImage(String path);
    }

    private OnGetImageListener mListener;

    public void setListener(OnGetImageListener listener) {
        mListener = listener;
    }

    public static void startForDailyRecord(Activity activity) {
        // A null type skips the diaper branch, so camera photos keep the picker's default saving.
        startForDailyRecord(activity, null);
    }

    /**
     * For "diaper", camera photos are not saved to the gallery but to Download/<app label>/diaper.
     */
    public static void startForDailyRecord(Activity activity, String type) {
        String appLabel = ImagePicker.getAppLabel(activity);
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_SELECT_MODE, ImagePickerActivity.MODE_SINGLE);
        intent.putExtra(ImagePickerActivity.EXTRA_MAIN_PACKAGE, activity.getPackageName());
        intent.putExtra(ImagePickerActivity.EXTRA_MAIN_APP_NAME, appLabel);
        if ("diaper".equals(type)) {
            // The folder lies under the public Downloads directory, named by the same app label
            // that is passed to the picker as its app name.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    appLabel + File.separator + "diaper");
            intent.putExtra(ImagePickerActivity.EXTRA_SAVE_CAMERA_TO_GALLERY, false);
            intent.putExtra(ImagePickerActivity.EXTRA_CAMERA_OUTPUT_PATH, dir.getAbsolutePath());
        }
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancel, a missing Intent or an unset listener ends here
        // without a callback.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || mListener == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(ImagePickerActivity.EXTRA_RESULT);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // onGetImages gets every non-empty result, and onOneGetImage follows only when exactly one
        // path came back.
        mListener.onGetImages(paths);
        if (paths.size() == 1) {
            mListener.onOneGetImage(paths.get(0));
        }
    }
}
