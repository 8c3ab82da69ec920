package evvolin.imagepicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class ImageIntentUtils {

    private static final String TAG = "ImageIntentUtils";

    /** The FileProvider declared by the main app answers to "<main package>.fileprovider". */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * A new, empty, uniquely named .jpg file in dirPath (the app's cache folder when none is
     * given); null when it cannot be made.
     */
    public static File getTempFile(Context context, String dirPath) {
        File dir = TextUtils.isEmpty(dirPath) ? context.getCacheDir() : new File(dirPath);
        dir.mkdirs();
        try {
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * A new file name in the public Pictures/<appLabel> folder; null when the folder cannot be made.
     */
    public static File getTempOutputMediaFile(Context context, String appLabel) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appLabel);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        long time = System.currentTimeMillis();
        File file = new File(dir, "IMG_" + time + ".jpg");
        while (file.exists()) {
            file = new File(dir, "IMG_" + (++time) + ".jpg");
        }
        return file;
    }

    /**
     * Starts the camera app to write a photo to output; false when no camera app answers.
     */
    public static boolean startCamera(Activity activity, String mainPackage, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(activity, mainPackage + FILE_PROVIDER_SUFFIX, new File(output.getPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static void startCrop(Activity activity, int requestCode, Uri src, Uri dst, boolean circle, boolean onlySquare) {
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(circle);

        UCrop crop = UCrop.of(src, dst).withOptions(options);
        if (circle || onlySquare) {
            crop = crop.withAspectRatio(1, 1);
        }
        crop.start(activity, requestCode);
    }
}
