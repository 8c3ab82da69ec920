/*
 * Lets the user pick images from the device's MediaStore or take a new photo, and returns the
 * chosen file paths to the caller under EXTRA_RESULT. onCreate reads the intent options and builds
 * the header, folder popup and grid. It then starts a CursorLoader whose rows go to an AsyncTask
 * that groups them into per-folder Gallery entries and refills the grid. In multi mode, taps
 * collect a selection and the done button re-encodes each selected file into a temp file. In
 * single mode, a tapped image or a camera photo is copied to a temp file and sent to the cropper,
 * whose output ends the activity.
 */
package evvolin.imagepicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import evvolin.imagepicker.adapter.GalleryAdapter;
import evvolin.imagepicker.adapter.ImageGridAdapter;
import evvolin.imagepicker.model.Gallery;
import evvolin.imagepicker.model.ImageFile;
import evvolin.imagepicker.utils.ImageIntentUtils;
import evvolin.imagepicker.utils.ImageUtils;
import evvolin.imagepicker.utils.MediaScanner;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by initFromIntent; EXTRA_RESULT is the key under which doResult
     * returns the selected paths as a string list.
     */
    public static final String EXTRA_MAIN_PACKAGE            = "caller_project_package";
    public static final String EXTRA_MAIN_APP_NAME           = "caller_app_label";
    public static final String EXTRA_MAX_COUNT               = "max_selectable_count";
    public static final String EXTRA_CIRCLE_CROP             = "circle_crop";
    public static final String EXTRA_ONLY_SQUARE             = "only_square";
    public static final String EXTRA_SELECT_MODE             = "mode";
    public static final String EXTRA_SAVE_CAMERA_TO_GALLERY  = "pick_camera_to_gallery";
    public static final String EXTRA_TEMP_DIR_PATH           = "temp_dir_path";
    public static final String EXTRA_CAMERA_OUTPUT_PATH      = "camera_output_path";     // for case: EXTRA_SAVE_CAMERA_TO_GALLERY == false
    public static final String EXTRA_DEFAULT_SELECTED_LIST   = "default_selected";
    public static final String EXTRA_RESULT                  = "extra_result";

    /**
     * MODE_SINGLE sends the picked image through the cropper and returns one path; MODE_MULTI
     * gathers selections in the grid and returns them on done. Any other value passed in
     * EXTRA_SELECT_MODE matches neither branch in selectImageFromGrid, so tapping an image does
     * nothing.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a crop result.
     */
    private static final int REQUEST_CAMERA = 500;
    private static final int REQUEST_CROP = 501;

    private final static String TAG = "ImagePickerActivity";

    /**
     * Bundle key holding the camera output file path across activity recreation.
     */
    private static final String SAVE_STATES_TEMP_FILE = "temp_file";

    /**
     * Kept so onDestroy can dismiss its progress dialog and cancel it.
     */
    private ImageFileInfoAsyncTask mMakeFileListAsyncTask;

    /**
     * The package is passed to startCamera; the label names the gallery output location and the
     * save-path notice shown after launching the camera.
     */
    private String mMainProjectPackage = "";
    private String mMainAppLabel = "";
    private int mMode = MODE_MULTI;
    /**
     * Passed to the grid adapter as its limit; when the extra is absent the default comes from a
     * resource integer.
     */
    private int mMaxCount = 0;
    private boolean mCircleCrop = false;
    private boolean mOnlySquare = false;
    private boolean mSaveToGallery = true;
    /**
     * Directory argument for the temp files made for cropping and for re-encoding multi-mode
     * selections.
     */
    private String mTempDirPath = "";
    /**
     * Also cleared to null in onDestroy.
     */
    private String mCameraOutputPath = "";      // for case: mSaveToGallery == false
    /**
     * Intermediate copy handed to the cropper. It is deleted before a new one is made, after a
     * crop result, on a single-mode camera result and in onDestroy.
     */
    private File mTempFileForCrop;
    /**
     * File URI the camera writes to. It is set before the camera starts, replaced by the
     * re-encoded file after the result, and written to the bundle in onSaveInstanceState.
     */
    private Uri mCameraTempUri;

    /**
     * Paths currently selected, seeded from EXTRA_DEFAULT_SELECTED_LIST and passed to the grid
     * adapter together with the images on every reset.
     */
    private ArrayList<String> mResultList;
    /**
     * Folders built from the full-info loader's rows, one per parent directory of an existing
     * image.
     */
    private ArrayList<Gallery> mGalleries;

    private GridView mGridView;
    private ListPopupWindow mGalleryListWindow;
    private TextView mGalleryTitle;
    private GalleryAdapter mGalleryAdapter;
    private ImageGridAdapter mImageGridAdapter;
    private ImageButton btDone;

    /**
     * Both loader ids run the same query; the id only decides whether the following task rebuilds
     * the folder list.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Column order matters: onLoadFinished reads path, name and date through indexes 0, 1 and
        // 2 of this array.
        private final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            ImageUtils.addLogForCrash("LoaderManager: onCreateLoader()");

            // Keeps rows with a size above zero whose MIME type is JPEG, PNG, HEIF or HEIC, newest
            // first by DATE_ADDED. The four placeholders are bound in order to the selection-args
            // array.
            return new CursorLoader(
                    ImagePickerActivity.this,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    MediaStore.Images.Media.SIZE+">"+"0" +" AND ("+
                            MediaStore.Images.Media.MIME_TYPE+"=?" +" OR "+
                            MediaStore.Images.Media.MIME_TYPE+"="+"?" + " OR "+
                            MediaStore.Images.Media.MIME_TYPE+"="+"?" + " OR "+
                            MediaStore.Images.Media.MIME_TYPE+"="+"?" + ") ",
                    new String[] {"image/jpeg", "image/png", "image/heif", "image/heic"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            ImageUtils.addLogForCrash("LoaderManager: onLoaderReset()");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            ImageUtils.addLogForCrash("LoaderManager: onLoadFinished()");

            // A null or empty cursor returns before any task starts, so no progress dialog appears
            // and the grid keeps its previous data.
            if (data == null || data.getCount() <= 0) {
                return;
            }

            List<ImageFile> images = new ArrayList<>();
            // The count check above guarantees a first row, so the do-while reads at least one
            // row; rows with an empty path or name are skipped.
            data.moveToFirst();
            do {
                String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
                    ImageFile image = new ImageFile(path, name, dateTime);
                    images.add(image);
                }
            } while (data.moveToNext());

            // Only LOADER_FULL_INFO sets folderUpdate; a LOADER_VIEW_ALL result reuses the folder
            // list built by an earlier run.
            mMakeFileListAsyncTask = new ImageFileInfoAsyncTask(images, (loader.getId() == LOADER_FULL_INFO));
            mMakeFileListAsyncTask.execute();
        }
    };

    /**
     * Shows a blocking spinner, rebuilds mGalleries off the UI thread when folderUpdate is set,
     * then refreshes the folder adapter, grid and title on the UI thread.
     */
    private class ImageFileInfoAsyncTask extends AsyncTask<Void, Void, Boolean> {

        boolean folderUpdate;
        List<ImageFile> mList;
        ProgressDialog mDialog;

        ImageFileInfoAsyncTask (List<ImageFile> list, boolean getFolderInfo) {
            mList = list;
            folderUpdate = getFolderInfo;
        }

        /**
         * On API 17 and up the activity counts as alive until it is destroyed; below that, until
         * it starts finishing. A null activity returns false.
         */
        private boolean isActivityAlive(Activity activity) {
            if (activity == null)
                return false;

            boolean sdkVersionCheck = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? activity.isDestroyed() : false;

            return !((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isFinishing()) &&
                    !sdkVersionCheck;
        }

        /**
         * Not cancelable, so the spinner stays until onPostExecute or onDestroy dismisses it.
         */
        private ProgressDialog showProgressDialog (Context context) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.loading_image));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();

            return dialog;
        }

        @Override
        protected void onPreExecute() {
            mDialog = showProgressDialog(ImagePickerActivity.this);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ImageUtils.addLogForCrash("ImageFileInfoAsyncTask: doInBackground() -->");

            if (mList != null) {
                // Clearing first makes each full-info run rebuild the folders from scratch rather
                // than append the same images to the old ones.
                if (folderUpdate) mGalleries.clear();
                for (ImageFile image : mList) {
                    if (folderUpdate) appendFileToImageList(image);
                }
            }

            ImageUtils.addLogForCrash("ImageFileInfoAsyncTask: doInBackground() <--");
            // Returns true in every case, so onPostExecute always refreshes the views when the
            // activity is alive.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            // When the activity is gone, this returns before touching any view; onDestroy has
            // already dismissed the dialog.
            if (!isActivityAlive(ImagePickerActivity.this))
                return;

            ImageUtils.addLogForCrash("ImageFileInfoAsyncTask: onPostExecute() --> isOK: " + bResult + ", folderUpdate: " + folderUpdate);

            mDialog.dismiss();

            if (bResult) {
                if (folderUpdate) mGalleryAdapter.setData(mGalleries);

                // Index 0 is the view-all entry. A higher index with a path means a folder is
                // chosen, so the grid shows that folder's rebuilt images rather than the whole
                // list.
                int selectIndex = mGalleryAdapter.getSelectIndex();
                String selPath = mGalleryAdapter.getItemPath(mGalleryAdapter.getSelectIndex());
                if (selectIndex > 0 && !TextUtils.isEmpty(selPath)) {
                    Gallery fileList = getGalleryByPath(mGalleries, selPath);
                    // Uses the refreshed Gallery object, so images added by this run show up in
                    // the open folder.
                    mImageGridAdapter.resetData(fileList.images, mResultList);
                    String path = mGalleryAdapter.getItemTitle(selectIndex);
                    if (path == null) {
                        mGalleryTitle.setText(R.string.view_all);
                    } else {
                        mGalleryTitle.setText(path);
                    }
                } else {
                    // With view-all chosen, the grid shows every loaded image in the loader's
                    // newest-first order.
                    mImageGridAdapter.resetData(mList, mResultList);
                    mGalleryTitle.setText(R.string.view_all);
                }
            }

            ImageUtils.addLogForCrash("ImageFileInfoAsyncTask: onPostExecute() <--");
        }
    }

    /**
     * Groups an image under its parent directory. For example, /sdcard/DCIM/Camera/a.jpg goes to
     * folder /sdcard/DCIM/Camera, named Camera. The first image seen creates the Gallery with
     * itself as cover; later ones are appended.
     */
    private void appendFileToImageList (ImageFile image) {
        File parent = new File(image.path);
        File parentFile = parent.getParentFile();
        if (parentFile != null) {
            String parentPath = parentFile.getAbsolutePath();

            if (!TextUtils.isEmpty(parentPath)) {
                Gallery folder = getFolderByPath(parentPath);
                if (folder == null) {
                    File file = new File(parentFile.getAbsolutePath());
                    File imageFile = new File(image.path);

                    // A new folder is made only when both the directory and the image exist on
                    // disk; an existing folder accepts later images without this check.
                    if (file.exists() && imageFile.exists()) {
                        Gallery newFolder = new Gallery(parentFile.getName(), parentFile.getAbsolutePath());
                        newFolder.cover = image;
                        List<ImageFile> images = new ArrayList<>();
                        images.add(image);
                        newFolder.images = images;
                        mGalleries.add(newFolder);
                    }
                } else {
                    folder.images.add(image);
                    // The cover is replaced only when the new image has a strictly larger
                    // create_time, so on equal times the earlier image stays.
                    if (folder.cover.create_time < image.create_time) {
                        folder.cover = image;
                    }
                }
            }
        }
    }

    /**
     * Linear search of mGalleries by exact path, using TextUtils.equals so null paths compare
     * without throwing; returns null when nothing matches or the list is not yet made.
     */
    private Gallery getFolderByPath (String path) {
        if (mGalleries != null) {
            for (Gallery folder : mGalleries) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Same search over the given list; returns null for an empty path or no match.
     */
    private Gallery getGalleryByPath(@NonNull ArrayList<Gallery> list, @NonNull String path) {
        if (TextUtils.isEmpty(path))
            return null;

        for (Gallery gallery : list) {
            if (path.equals(gallery.path)) {
                return gallery;
            }
        }

        return null;
    }

    private void initFromIntent(Intent intent) {
        // Missing extras fall back to defaults: the resource max count, multi mode, no circle or
        // square crop, saving camera shots to the gallery, an empty selection, and the app's own
        // package and label.
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, getResources().getInteger(R.integer.default_max_count));
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        mCircleCrop = intent.getBooleanExtra(EXTRA_CIRCLE_CROP, false);
        mOnlySquare = intent.getBooleanExtra(EXTRA_ONLY_SQUARE, false);
        mSaveToGallery = intent.getBooleanExtra(EXTRA_SAVE_CAMERA_TO_GALLERY, true);
        mTempDirPath = intent.getStringExtra(EXTRA_TEMP_DIR_PATH);
        mCameraOutputPath = intent.getStringExtra(EXTRA_CAMERA_OUTPUT_PATH);
        mResultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (mResultList == null)
            mResultList = new ArrayList<>();
        mMainProjectPackage = intent.getStringExtra(EXTRA_MAIN_PACKAGE);
        if (mMainProjectPackage == null)
            mMainProjectPackage = getApplicationContext().getPackageName();
        mMainAppLabel = intent.getStringExtra(EXTRA_MAIN_APP_NAME);
        if (mMainAppLabel == null)
            mMainAppLabel = ImagePicker.getAppLabel(getApplicationContext());

        // Created here, before the loader starts, because the task's doInBackground clears and
        // fills it.
        mGalleries = new ArrayList<>();
    }

    /**
     * Restores the camera URI only while the saved path still names an existing file. Otherwise it
     * is null, so onActivityResult falls back to the intent data or the newest MediaStore image.
     */
    private void initSavedBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final String path = savedInstanceState.getString(SAVE_STATES_TEMP_FILE);

            if (path != null) {
                final File file = new File(path);
                if (file.exists()) {
                    mCameraTempUri = Uri.fromFile(file);
                } else {
                    mCameraTempUri = null;
                }
            } else {
                mCameraTempUri = null;
            }
        }
    }

    private void initHeaderView() {
        // Close button
        final ImageButton btnClose = findViewById(R.id.btClose);
        btnClose.setOnClickListener(view -> {
            // Cancel hands back the incoming intent unchanged with RESULT_CANCELED.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        });

        // Done button
        btDone = findViewById(R.id.btSave);
        btDone.setOnClickListener(view -> {
            // Each selected file is re-encoded into a fresh temp file, and the original path is
            // kept if that fails. A path is dropped when its file no longer exists or no temp file
            // can be made. For example, [a.jpg existing, b.jpg deleted] yields one entry, the temp
            // copy of a.jpg. Outside multi mode the list is returned as it stands.
            if (mMode == MODE_MULTI) {
                mResultList = mImageGridAdapter.getSelectedList();

                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < mResultList.size(); i++) {
                    File outFile = new File(mResultList.get(i));
                    File srcFile = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mTempDirPath);
                    if (srcFile != null && outFile.exists()) {
                        if (ImageUtils.handleBitmap(this, Uri.fromFile(new File(mResultList.get(i))), srcFile)) {
                            list.add(srcFile.getAbsolutePath());
                        } else {
                            list.add(mResultList.get(i));
                        }
                    }
                }
                mResultList = list;
            }
            doResult();
        });

        // Title of the Gallery button. It's a popup.
        mGalleryTitle = findViewById(R.id.tvTitle);
        mGalleryTitle.setOnClickListener(view -> {
            // Built lazily on the first tap, when mGalleryAdapter already exists.
            if (mGalleryListWindow == null)
                initGalleryWindow();

            if (mGalleryListWindow.isShowing()) {
                mGalleryListWindow.dismiss();
            } else {
                mGalleryListWindow.show();
                // Moves the list to the current folder each time the popup opens.
                int selIdx = mGalleryAdapter.getSelectIndex();
                ListView list = mGalleryListWindow.getListView();
                if (list != null) {
                    list.setSelection(selIdx);
                }
            }
        });
    }

    private void initGalleryWindow () {
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        // The popup is the display width less 5 px on each side; for a 1080 px wide display it is
        // 1070.
        int selectFolderPopupWidth = displaySize.x;
        int margin = 5;
        selectFolderPopupWidth -= margin * 2;

        mGalleryListWindow = new ListPopupWindow(ImagePickerActivity.this);

        mGalleryListWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ucrop_bg_dialog, null));
        mGalleryListWindow.setAdapter(mGalleryAdapter);
        mGalleryListWindow.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mGalleryListWindow.setWidth(selectFolderPopupWidth);
        mGalleryListWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mGalleryListWindow.setAnchorView(mGalleryTitle);
        mGalleryListWindow.setModal(true);
        mGalleryListWindow.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            mGalleryAdapter.setSelectIndex(position);

            // The 100 ms delay lets the tapped row's selection show before the popup closes and
            // the grid changes.
            new Handler().postDelayed(() -> {
                mGalleryListWindow.dismiss();
                // Position 0 reloads every image through LOADER_VIEW_ALL, which keeps the folders
                // as built. Other positions switch the grid to that folder's cached images without
                // a new query. If the folder is not found, the grid is reset with no images and
                // the title shows a placeholder.
                if (position == 0) {
                    LoaderManager.getInstance(ImagePickerActivity.this).restartLoader(LOADER_VIEW_ALL, null, mLoaderCallback);
                    mGalleryTitle.setText(R.string.view_all);
                } else {
                    String selPath = mGalleryAdapter.getItemPath(position);
                    if (selPath != null) {
                        Gallery fileList = getGalleryByPath(mGalleries, selPath);
                        if (fileList != null) {
                            mImageGridAdapter.resetData(fileList.images, mResultList);
                            mGalleryTitle.setText(fileList.name);
                        } else {
                            mImageGridAdapter.resetData(null, mResultList);
                            mGalleryTitle.setText("???");
                        }
                    }
                }

                // Returns the grid to its top after any switch.
                mGridView.smoothScrollToPosition(0);
            }, 100);
        });
    }

    private void initGalleryView (){
        mGalleryAdapter = new GalleryAdapter(ImagePickerActivity.this);
    }

    /**
     * Loader ids: LOADER_FULL_INFO rebuilds folders and grid, while LOADER_VIEW_ALL only refreshes
     * the grid.
     */
    private static final int LOADER_FULL_INFO = 0;
    private static final int LOADER_VIEW_ALL = 1;

    private void initGridView () {
        mImageGridAdapter = new ImageGridAdapter(ImagePickerActivity.this, mMaxCount);
        // Selection controls are turned on only in multi mode.
        mImageGridAdapter.setShowSelectedAction(mMode == MODE_MULTI);
        mGridView = findViewById(R.id.grid);
        mGridView.setAdapter(mImageGridAdapter);
        mGridView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
            // Position 0 is the camera tile, so image items start at position 1.
            if (position == 0) {
                // First item is the camera
                launchCameraIntent();
            } else {
                ImageFile item = (ImageFile) adapterView.getAdapter().getItem(position);

                File imageFile = new File(item.path);
                // Files deleted since the last query get a toast instead of being selected.
                if (imageFile.exists()) {
                    selectImageFromGrid(item, mMode);
                } else {
                    Toast.makeText(ImagePickerActivity.this, R.string.error_not_exist_image_file, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void selectImageFromGrid(ImageFile image, int mode) {
        if(image != null) {
            if(mode == MODE_MULTI) {
                // The adapter's selected list becomes the new result list, and the done button is
                // enabled only while that list is non-empty.
                mImageGridAdapter.select(image);
                mResultList = mImageGridAdapter.getSelectedList();
                refreshDoneButton();
            } else if(mode == MODE_SINGLE) {
                // Deletes the previous crop input first, so repeated picks do not leave earlier
                // copies behind.
                if (mTempFileForCrop != null && mTempFileForCrop.exists()) {
                    mTempFileForCrop.delete();
                    mTempFileForCrop = null;
                }

                Uri uriSrcImage = Uri.fromFile(new File(image.path));
                // Two temp files are made: one holds the processed source given to the cropper,
                // and the other is where the cropper writes. The crop result returns under
                // REQUEST_CROP.
                mTempFileForCrop = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mTempDirPath);
                File outputImage = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mTempDirPath);

                // Process the image into a temp file, falling back to a plain copy; no temp file fails the same way
                if (mTempFileForCrop == null || outputImage == null
                        || (!ImageUtils.handleBitmap(this, uriSrcImage, mTempFileForCrop) && !ImageUtils.copy(this, uriSrcImage, mTempFileForCrop))) {
                    Toast.makeText(ImagePickerActivity.this, R.string.error_fail_to_processing_image, Toast.LENGTH_SHORT).show();
                } else {
                    Uri uriTempFileForCrop = Uri.fromFile(mTempFileForCrop);
                    ImageIntentUtils.startCrop(this, REQUEST_CROP, uriTempFileForCrop, Uri.fromFile(outputImage), mCircleCrop, mOnlySquare);
                }
            }
        }
    }

    /**
     * Camera version of the single-mode crop flow: the photo at the given URI is processed or
     * copied into a new crop input and sent to the cropper. onResultCamera deletes any earlier
     * crop input before calling this.
     */
    private void startCrop(Uri data) {
        File outputImage = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mTempDirPath);

        mTempFileForCrop = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mTempDirPath);

        // Process the image into a temp file, falling back to a plain copy; no temp file fails the same way
        if (mTempFileForCrop == null || outputImage == null
                || (!ImageUtils.handleBitmap(this, data, mTempFileForCrop) && !ImageUtils.copy(this, data, mTempFileForCrop))) {
            Toast.makeText(ImagePickerActivity.this, R.string.error_fail_to_get_camera, Toast.LENGTH_SHORT).show();
        } else {
            Uri uriSrcImage = Uri.fromFile(mTempFileForCrop);
            ImageIntentUtils.startCrop(this, REQUEST_CROP, uriSrcImage, Uri.fromFile(outputImage), mCircleCrop, mOnlySquare);
        }
    }

    private void launchCameraIntent(){
        File outputFile;
        try {
            // Gallery mode places the file by the app label; otherwise the file goes into the
            // caller's output directory.
            if (mSaveToGallery) {
                outputFile = ImageIntentUtils.getTempOutputMediaFile(ImagePickerActivity.this, mMainAppLabel);
            } else {
                outputFile = ImageIntentUtils.getTempFile(ImagePickerActivity.this, mCameraOutputPath);
            }
            // Stored before the camera starts so onActivityResult and onSaveInstanceState can find
            // the file. Uri.fromFile throws on a null file, and the catch below reports that.
            mCameraTempUri = Uri.fromFile(outputFile);
            if (ImageIntentUtils.startCamera(ImagePickerActivity.this, mMainProjectPackage, REQUEST_CAMERA, mCameraTempUri)) {
                // When the file lands under a fixed Download subfolder built from the app label, a
                // long toast tells the user where it is saved.
                if (!mSaveToGallery && outputFile != null) {
                    final String savePath = File.separator + "Download" + File.separator + mMainAppLabel + File.separator + "diaper";
                    final String originImageFilePath = outputFile.getAbsolutePath();
                    if (originImageFilePath.contains(savePath)) {
                        String msg = String.format(getString(R.string.diaper_image_save_path_info), savePath);
                        Toast.makeText(ImagePickerActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(ImagePickerActivity.this, R.string.error_not_available_camera, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Toast.makeText(ImagePickerActivity.this, getString(R.string.error_not_available_camera) + "\n(FilePathError)", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshDoneButton () {
        btDone.setEnabled(mResultList != null && mResultList.size() > 0);   // 하나라도 사진 선택 해야지만 완료 버튼 생김
    }

    /**
     * The newest image by DATE_ADDED (the query sorts oldest first, so it is the last row).
     * Returns null on no rows, a null path or any exception.
     */
    private File getLastSavedImageFile() {
        File result = null;

        // Which columns do we want?
        String[] projection = new String[] {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATA
        };

        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Try-with-resources closes the cursor even when reading a row fails.
        try (Cursor cursor = getContentResolver().query(baseUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED)) {
            if ((cursor != null) && (cursor.moveToLast())) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(idx);
                if (path != null) {
                    result = new File(path);
                }
            }
        } catch (Exception e) {
            Log.e (TAG, Log.getStackTraceString(e));
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: saved state first, then intent options, then the header (which sets
        // btDone), then both adapters, and only then the loader, whose results fill those adapters
        // and mGalleries. refreshDoneButton needs btDone and the initial selection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initSavedBundle(savedInstanceState);
        initFromIntent(getIntent());
        initHeaderView();
        initGalleryView();
        initGridView();
        LoaderManager.getInstance(this).initLoader(LOADER_FULL_INFO, null, mLoaderCallback);
        refreshDoneButton();
    }

    @Override
    public void onDestroy() {
        // Removes a crop input left behind when the activity closes before a crop result arrives.
        if (mTempFileForCrop != null && mTempFileForCrop.exists()) {
            mTempFileForCrop.delete();
            mTempFileForCrop = null;
        }

        if (mCameraOutputPath != null) {
            mCameraOutputPath = null;
        }

        if(mMakeFileListAsyncTask != null) {
            // Cancelling lets onPostExecute be skipped for a closed activity, so its dialog closes here.
            mMakeFileListAsyncTask.mDialog.dismiss();
            // Cancels with interruption so a running doInBackground can be stopped; the reference
            // is dropped afterwards.
            mMakeFileListAsyncTask.cancel(true);
            mMakeFileListAsyncTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageUtils.addLogForCrash("ImagePickerActivity: onActivityResult(): requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Cancelled or failed results take no action and leave the activity open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera file is looked for first at the URI saved before launch, then in the
                // intent's data, then as the newest MediaStore image.
                Uri cameraUri = mCameraTempUri;

                if (cameraUri == null && data != null) {
                    cameraUri = data.getData();
                }

                if (cameraUri == null) {
                    File imageFile = getLastSavedImageFile();

                    if (imageFile != null)
                        cameraUri = Uri.fromFile(imageFile);
                }

                if (cameraUri == null) {
                    onResultCamera(null);
                } else {
                    try {
                        // The camera image is decoded sampled and saved again at quality 100 into
                        // a new file, and the camera's own file is removed. On any failure, such
                        // as no new file to be made, mCameraTempUri keeps its previous value.
                        Bitmap bitmap = ImageUtils.decodeSampledBitmap(getApplicationContext(), cameraUri);
                        Uri resultUri;
                        if (mSaveToGallery) {
                            resultUri = Uri.fromFile(ImageIntentUtils.getTempOutputMediaFile(ImagePickerActivity.this, mMainAppLabel));
                        } else {
                            resultUri = Uri.fromFile(ImageIntentUtils.getTempFile(ImagePickerActivity.this, mCameraOutputPath));
                        }
                        ImageUtils.BitmapSaveToFileCache(resultUri, bitmap, 100);

                        // delete origin camera picked image
                        ImageUtils.removeFile(cameraUri);

                        mCameraTempUri = resultUri;
                    } catch (Exception e) {
                        Log.e (TAG, Log.getStackTraceString(e));
                    }
                }

                // Passes mCameraTempUri rather than the local cameraUri. After a successful
                // re-encoding both name the new file; after a failure it is the URI set before
                // launch.
                onResultCamera(mCameraTempUri);
            } else if (requestCode == REQUEST_CROP) {
                // The crop input is no longer needed once the cropper has returned.
                if (mTempFileForCrop != null && mTempFileForCrop.exists()) {
                    mTempFileForCrop.delete();
                    mTempFileForCrop = null;
                }

                // UCrop.getOutput reads the cropped file's URI from the result intent, and its
                // path becomes the single result.
                Uri resultUri = UCrop.getOutput(data);
                onResultSingleMode(resultUri.getPath());
            }
        }
    }

    /**
     * In multi mode the photo is scanned so MediaStore lists it, then added to the selection and
     * the folders and grid are reloaded; the user still presses done. In single mode it goes to
     * the cropper, after a scan and reload when it was saved to the gallery. A null URI shows a
     * camera failure toast.
     */
    public void onResultCamera(Uri uri) {
        ImageUtils.addLogForCrash("onResultCamera()");

        if (uri != null) {
            if (mMode == MODE_MULTI) {
                MediaScanner mediaScanner = MediaScanner.newInstance(ImagePickerActivity.this);
                mediaScanner.setOnFinishListener(() -> {
                    // Added in the scanner's finish callback, before the reload, so the reload's
                    // resetData receives the new path among the selected ones.
                    mResultList.add(uri.getPath());
                    ImagePickerActivity.this.runOnUiThread(() -> {
                        ImageUtils.addLogForCrash("MODE_MULTI, restartLoader()");
                        // Resetting to index 0 makes onPostExecute show all images, so the new
                        // photo is in the grid whichever folder was open.
                        mGalleryAdapter.setSelectIndex(0);
                        LoaderManager.getInstance(ImagePickerActivity.this).restartLoader(LOADER_FULL_INFO, null, mLoaderCallback);
                        refreshDoneButton();
                    });
                });
                mediaScanner.mediaScanning(uri.getPath());
            } else {
                if (mTempFileForCrop != null && mTempFileForCrop.exists()) {
                    mTempFileForCrop.delete();
                    mTempFileForCrop = null;
                }

                if (mSaveToGallery) {
                    MediaScanner mediaScanner = MediaScanner.newInstance(ImagePickerActivity.this);
                    mediaScanner.setOnFinishListener(() -> {
                        ImagePickerActivity.this.runOnUiThread(() -> {
                            ImageUtils.addLogForCrash("not MODE_MULTI, mSaveToGallery, restartLoader()");
                            mGalleryAdapter.setSelectIndex(0);
                            LoaderManager.getInstance(ImagePickerActivity.this).restartLoader(LOADER_FULL_INFO, null, mLoaderCallback);
                            // The crop starts only after the scan finishes, on the UI thread.
                            startCrop(uri);
                        });
                    });
                    mediaScanner.mediaScanning(uri.getPath());
                } else {
                    startCrop(uri);
                }
            }
        } else {
            Toast.makeText(ImagePickerActivity.this, R.string.error_fail_to_get_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces any earlier selection with the single cropped path and ends the activity. A null
     * path shows a processing-error toast and keeps the activity open.
     */
    public void onResultSingleMode(String imagePath) {
        if (imagePath != null) {
            mResultList.clear();
            mResultList.add(imagePath);
            doResult();
        } else {
            Toast.makeText(ImagePickerActivity.this, R.string.error_fail_to_processing_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both the done button and the single-mode crop end here, returning mResultList with
     * RESULT_OK.
     */
    public void doResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, mResultList);
        setResult(Activity.RESULT_OK, intent);
        ImageUtils.addLogForCrash("ImagePickerActivity: doResult(): resultCode: " + Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null URI is stored as a null string, which initSavedBundle reads back as no camera
        // file.
        if (mCameraTempUri != null) {
            outState.putString(SAVE_STATES_TEMP_FILE, mCameraTempUri.getPath());
        } else {
            outState.putString(SAVE_STATES_TEMP_FILE, null);
        }
    }
}
