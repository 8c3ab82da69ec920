package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.backend.api.BackendResult;
import obvetra.application.evvolin.backend.api.ImageApi;
import obvetra.application.evvolin.model.ImageInfo;

/**
 * The record's picture. The original is the server image the record had; a change is a picked
 * local file, which becomes a server image once uploaded. A local file is shown from disk, a
 * server image is loaded from the backend.
 */
public class PictureView extends LinearLayout {
    private static final int MAX_SIDE = 1024;

    public interface ImageChangedListener {
        void onImageChanged(PictureView v);

        void onImageDeleted(PictureView v);
    }

    private ImageView ivPicture;
    private View btDelete;
    private ImageInfo mOriginalImageInfo;
    private ImageInfo mChangedImageInfo;
    /**
     * The picture being shown; a late server answer for another picture is dropped.
     */
    private ImageInfo mShownImageInfo;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_picture, this, true);
        ivPicture = findViewById(R.id.ivPicture);
        btDelete = findViewById(R.id.btDeletePicture);
    }

    /**
     * Tapping the picture or the add button asks for a new one; the delete button removes it.
     */
    public void init(String serverImageId, final ImageChangedListener listener) {
        mOriginalImageInfo = TextUtils.isEmpty(serverImageId) ? null : new ImageInfo(true, serverImageId, null);
        View.OnClickListener change = v -> listener.onImageChanged(this);
        ivPicture.setOnClickListener(change);
        findViewById(R.id.btAddPicture).setOnClickListener(change);
        btDelete.setOnClickListener(v -> listener.onImageDeleted(this));
        refresh(mOriginalImageInfo);
    }

    public ImageInfo getOriginalImageInfo() {
        return mOriginalImageInfo;
    }

    public ImageInfo getChangedImageInfo() {
        return mChangedImageInfo;
    }

    public boolean hasChangedImageInfo() {
        return mChangedImageInfo != null;
    }

    public void setChangedImageInfoForLocal(String path) {
        mChangedImageInfo = new ImageInfo(false, null, path);
    }

    /**
     * The uploaded file keeps its local path, so it is still shown from disk.
     */
    public void setChangedImageInfoForServer(String id) {
        String path = mChangedImageInfo != null ? mChangedImageInfo.getLocalImagePath() : null;
        mChangedImageInfo = new ImageInfo(true, id, path);
    }

    /**
     * Drops the original and any change.
     */
    public void removeImageInfo() {
        mOriginalImageInfo = null;
        mChangedImageInfo = null;
        refresh(null);
    }

    public void resetToOriginalImageInfo() {
        mChangedImageInfo = null;
        refresh(mOriginalImageInfo);
    }

    public void refresh(final ImageInfo info) {
        mShownImageInfo = info;
        btDelete.setVisibility(info != null ? View.VISIBLE : View.GONE);
        ivPicture.setImageDrawable(null);
        ivPicture.setVisibility(info != null ? View.VISIBLE : View.GONE);
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getLocalImagePath())) {
            ivPicture.setImageBitmap(decodeFile(info.getLocalImagePath()));
        } else if (info.isSeverImage()) {
            new Thread(() -> {
                final BackendResult<Bitmap> res = ImageApi.downloadImage(info.getServerImageId());
                post(() -> {
                    if (mShownImageInfo == info && res.isOk()) {
                        ivPicture.setImageBitmap(res.getData());
                    }
                });
            }).start();
        }
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
