package evvolin.imagepicker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the system media scanner to list one file, then tells the listener (on the scanner's thread).
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Context mContext;
    private OnFinishListener mListener;

    private MediaScanner(Context context) {
        mContext = context;
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context.getApplicationContext());
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public void mediaScanning(String path) {
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}
