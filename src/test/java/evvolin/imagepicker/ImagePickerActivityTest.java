/*
 * Tests the image picker activity, its grid adapter and its image helpers under Robolectric. A
 * fake MediaStore provider serves the static rows list, each row holding a path, a display name
 * and a date added. The shadowed media scanner appends whatever it scans to that same list, so
 * files the picker writes show up in later queries. setUp empties the rows, roots external storage
 * at one folder and registers the fake provider. Helpers then write real JPEG files, open the
 * picker, wait for its grid, and drive taps, the camera and the cropper through shadow results.
 */
package evvolin.imagepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import evvolin.imagepicker.adapter.GalleryAdapter;
import evvolin.imagepicker.adapter.ImageGridAdapter;
import evvolin.imagepicker.model.Gallery;
import evvolin.imagepicker.model.ImageFile;
import evvolin.imagepicker.utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagePickerActivityTest.CallingBackScanner.class)
public class ImagePickerActivityTest {

    /** The host's MediaStore: lists the registered images in the order asked, else as they were added. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * The provider, the scanner shadow and the tests all share this list, the tests through
         * the alias below. Each row is {path, display name, date added as a long}. Because the
         * list is static, rows outlive a test unless it is cleared.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object[]> sorted = new ArrayList<>(rows);
            // With any sort order, rows are ordered by date added, reversed when the order ends in
            // DESC. List.sort is stable, so rows with equal dates keep the order they were added
            // in; for example, b.jpg and a.jpg, both at 200, keep b first.
            if (sort != null) sorted.sort((a, b) -> Long.compare((long) a[2], (long) b[2]) * (sort.endsWith("DESC") ? -1 : 1));
            for (Object[] row : sorted) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // Only _data, _display_name and date_added map to row fields; mime_type always
                    // reads image/jpeg, and any other requested column reads 1L.
                    int i = Arrays.asList("_data", "_display_name", "date_added").indexOf(column);
                    builder.add(i >= 0 ? row[i] : column.equals("mime_type") ? "image/jpeg" : 1L);
                }
            }
            return cursor;
        }

        /**
         * The picker only queries, so the other provider operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The host's media scanner: lists the file as just added and reports completion. */
    @Implements(MediaScannerConnection.class)
    public static class CallingBackScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is registered. Its date of 9999 is later than any date the tests
            // give, so a scanned camera photo sorts first among the images. The callback runs at
            // once, on the calling thread, with a null Uri.
            File file = new File(paths[0]);
            rows.add(new Object[]{file.getPath(), file.getName(), 9999L});
            callback.onScanCompleted(paths[0], null);
        }
    }

    private static final List<Object[]> rows = FakeMediaStore.rows;
    private File root;
    private ImagePickerActivity picker;
    private GridView grid;

    @Before
    public void setUp() {
        // Without this, rows left by an earlier test would appear as images here.
        rows.clear();
        // One external storage, as on a device: the public folders lie inside it.
        root = Environment.getExternalStoragePublicDirectory(null);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // FileProvider caches its path roots in a static map. Emptying it makes them be rebuilt
        // from this test's storage root, which the camera output Uri in takePhoto relies on.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());  // roots of an earlier test
        // Registering under the MediaStore authority makes the picker's MediaStore queries reach
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a blank width-by-height bitmap as a quality-90 JPEG, creating any missing parent
     * folders first.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Tags the picture as a phone camera does for a portrait shot: turn by 90 degrees to show. */
    private static File turned90(File file) throws Exception {
        // Only the orientation tag changes; the pixels stay width by height, so readers that
        // follow EXIF see the picture turned.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /**
     * Every image is 40x20 and gets a provider row with the given date, which sets its place in
     * the newest-first grid.
     */
    private File image(String folder, String name, long dateAdded) throws Exception {
        File file = jpeg(new File(root, folder + "/" + name), 40, 20);
        rows.add(new Object[]{file.getPath(), name, dateAdded});
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Opens the picker with the given extras and waits until it lists `tiles` tiles. */
    private void open(Intent extras, int tiles) throws Exception {
        // Grid position 0 is the camera tile, so the tile count is the image count plus one; for
        // example, three images give 4 tiles, with their paths at positions 1 to 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume before the grid is looked
        // up.
        picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        grid = picker.findViewById(R.id.grid);
        waitTiles(tiles);
    }

    private void waitTiles(int tiles) throws InterruptedException {
        // The grid may fill after open returns, so each round idles the main looper and sleeps 10
        // ms, for up to 500 rounds (about 5 s). The closing assert then fails with both counts if
        // the listing never reaches the expected size.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() != tiles; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(tiles, grid.getAdapter().getCount());
    }

    private String path(int position) {
        return ((ImageFile) grid.getAdapter().getItem(position)).path;
    }

    private void tap(int position) {
        // No item view is passed, and the position doubles as the id.
        grid.performItemClick(null, position, position);
    }

    private ArrayList<String> result() {
        // Any result code other than RESULT_OK fails here, before the paths are read.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickerActivity.EXTRA_RESULT);
    }

    /** Runs the crop the picker started and hands its result back. */
    private void crop() {
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The cropper is built with create() only, and whatever result it has set by then is
        // handed straight back to the picker as the crop's answer.
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, started.intent).create().get();
        shadowOf(picker).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Answers the capture intent the picker started with a 60x30 photo tagged to be turned to 30x60. */
    private void takePhoto() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The picker names where the camera must write through a Uri of the app's FileProvider.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("obvetra.application.evvolin.fileprovider", output.getAuthority());
        // Dropping the leading /external from the Uri path gives the file's place under root. The
        // 60x30 photo is tagged to turn, so it reads upright as 30x60.
        turned90(jpeg(new File(root, output.getPath().replaceFirst("^/external", "")), 60, 30));
        // The empty result Intent leaves the picker to use the output file it named.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private void installCamera() {
        // Registering a resolver for the capture action makes the picker see a camera; until then,
        // tapping the camera tile gives the not-available toast.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "camera";
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    private ListView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
    }

    private void chooseGallery(int row) {
        // Tapping the title opens the gallery popup, where row 0 is all images and later rows are
        // single folders.
        picker.findViewById(R.id.tvTitle).performClick();
        popupList().performItemClick(null, row, row);
        // Advances the main looper by 100 ms so the chosen gallery is applied before the grid is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void multiModeSelectsUpToMaxAndReturnsProcessedCopies() throws Exception {
        File old = image("DCIM/Camera", "a.jpg", 100);
        File mid = image("DCIM/Camera", "b.jpg", 200);
        File newest = image("Trip", "c.jpg", 300);
        File temp = new File(root, "temp");
        open(new Intent().putExtra(ImagePickerActivity.EXTRA_MAX_COUNT, 2)
                .putExtra(ImagePickerActivity.EXTRA_TEMP_DIR_PATH, temp.getPath()), 4);
        // Dates 100, 200 and 300 come back newest first behind the camera tile, with both folders
        // merged in this all-images view.
        assertEquals(Arrays.asList(newest.getPath(), mid.getPath(), old.getPath()), Arrays.asList(path(1), path(2), path(3)));
        // Save stays disabled while nothing is selected.
        assertFalse(picker.findViewById(R.id.btSave).isEnabled());

        tap(2);
        tap(1);
        tap(3);     // past the maximum
        old.delete();
        // Once the file is deleted, tapping its tile only shows the missing-file toast, so the
        // selection stays at c.jpg and b.jpg.
        tap(3);
        assertEquals(picker.getString(R.string.error_not_exist_image_file), ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.btSave).performClick();
        assertEquals(2, result().size());
        for (String copy : result()) {
            // Each result is a copy written into the temp dir passed in, not the source path, and
            // it keeps the source's height of 20.
            assertEquals(temp, new File(copy).getParentFile());
            assertEquals(20, decode(copy).getHeight());
        }
    }

    @Test
    public void galleryPopupShowsOneFolderThenAll() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        File trip = image("Trip", "c.jpg", 300);
        open(new Intent(), 3);

        // Row 1 is Trip, which holds only c.jpg, so the grid shows the camera tile plus one image
        // and the title takes the folder name.
        chooseGallery(1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(trip.getPath(), path(1));
        TextView title = picker.findViewById(R.id.tvTitle);
        assertEquals("Trip", title.getText().toString());

        chooseGallery(0);
        // Going back to row 0 relists both images, so this waits for 3 tiles again.
        waitTiles(3);
        assertEquals(picker.getString(R.string.view_all), title.getText().toString());
    }

    @Test
    public void singleModeCropsTappedImageToSquare() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        open(new Intent().putExtra(ImagePickerActivity.EXTRA_SELECT_MODE, ImagePickerActivity.MODE_SINGLE)
                .putExtra(ImagePickerActivity.EXTRA_ONLY_SQUARE, true), 2);

        tap(1);
        crop();
        ArrayList<String> result = result();
        assertEquals(1, result.size());
        Bitmap cropped = decode(result.get(0));
        // The 40x20 source comes back as a 20x20 square because only-square was asked for.
        assertEquals("20x20", cropped.getWidth() + "x" + cropped.getHeight());
    }

    @Test
    public void cameraPhotoJoinsSelectionInMultiMode() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        open(new Intent(), 2);
        tap(0);
        // No app answers the capture action yet, so the camera tile gives an error toast instead.
        assertEquals(picker.getString(R.string.error_not_available_camera), ShadowToast.getTextOfLatestToast());

        installCamera();
        tap(0);
        takePhoto();
        // The scanner shadow adds the saved photo with date 9999, so it appears newest at position
        // 1 and the grid grows to 3 tiles.
        waitTiles(3);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EvvoLin").listFiles();
        assertEquals(1, saved.length);      // the camera's own file is removed
        assertEquals(saved[0].getPath(), path(1));
        // In multi mode the new photo joins the selection at once, which enables Save.
        assertTrue(picker.findViewById(R.id.btSave).isEnabled());

        picker.findViewById(R.id.btSave).performClick();
        assertEquals(1, result().size());
        Bitmap upright = decode(result().get(0));
        // The 60x30 photo tagged to turn comes back as 30x60, so the returned copy is stored
        // upright.
        assertEquals("30x60", upright.getWidth() + "x" + upright.getHeight());
    }

    @Test
    public void cameraPhotoOutsideGalleryIsCroppedInSingleMode() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        // The same Download/EvvoLin/diaper folder that diaper records use, with the picker told
        // not to save camera photos to the gallery.
        File folder = new File(root, "Download/EvvoLin/diaper");
        open(new Intent().putExtra(ImagePickerActivity.EXTRA_SELECT_MODE, ImagePickerActivity.MODE_SINGLE)
                .putExtra(ImagePickerActivity.EXTRA_SAVE_CAMERA_TO_GALLERY, false)
                .putExtra(ImagePickerActivity.EXTRA_CAMERA_OUTPUT_PATH, folder.getPath()), 2);
        installCamera();
        tap(0);
        // Before the camera starts, a toast tells where the photo will be saved, shown relative to
        // the storage root.
        assertEquals(picker.getString(R.string.diaper_image_save_path_info, "/Download/EvvoLin/diaper"), ShadowToast.getTextOfLatestToast());

        takePhoto();
        // The shot lands in that folder rather than the gallery, and single mode then sends it on
        // to the cropper.
        assertEquals(1, folder.listFiles().length);
        crop();
        // The cropper receives the upright 30x60 photo, so its result is 30 wide.
        assertEquals(30, decode(result().get(0)).getWidth());
    }

    @Test
    public void singleModeWithoutTempFilesShowsErrorsInsteadOfCropping() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        // A 1x1 JPEG file stands where a folder is needed, so the temp dir beneath it cannot be
        // created.
        File notFolder = jpeg(new File(root, "file.jpg"), 1, 1);
        open(new Intent().putExtra(ImagePickerActivity.EXTRA_SELECT_MODE, ImagePickerActivity.MODE_SINGLE)
                .putExtra(ImagePickerActivity.EXTRA_TEMP_DIR_PATH, new File(notFolder, "temp").getPath())
                .putExtra(ImagePickerActivity.EXTRA_SAVE_CAMERA_TO_GALLERY, false)
                .putExtra(ImagePickerActivity.EXTRA_CAMERA_OUTPUT_PATH, new File(root, "Download/EvvoLin/diaper").getPath()), 2);
        tap(1);
        // The tapped image cannot be prepared in that temp dir, so a processing error toast shows
        // instead of the cropper.
        assertEquals(picker.getString(R.string.error_fail_to_processing_image), ShadowToast.getTextOfLatestToast());

        installCamera();
        tap(0);
        takePhoto();
        assertEquals(picker.getString(R.string.error_fail_to_get_camera), ShadowToast.getTextOfLatestToast());
        // The camera shot fails the same way: an error toast, and no cropper started.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }

    @Test
    public void cameraThatSavedToGalleryAfterRecreationYieldsItsNewestImage() throws Exception {
        image("DCIM/Camera", "a.jpg", 100);
        open(new Intent(), 2);
        installCamera();
        tap(0);
        // The capture intent is kept so its result can be delivered to the recreated picker.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        // The state is saved while the camera is running, as when the system destroys the picker
        // in the background.
        picker.onSaveInstanceState(state);
        // The camera ignores the output it was given: it saves to its own folder and returns no
        // Intent. The provider lists a picture it found later after the shot.
        File shot = image("DCIM/Camera", "shot.jpg", 500);
        File found = image("Download", "found.jpg", 200);
        // The picker is rebuilt from the same Intent and the saved state.
        picker = Robolectric.buildActivity(ImagePickerActivity.class, picker.getIntent()).setup(state).get();
        // With a null result Intent and no file at the named output, the picker takes the newest
        // image the provider lists.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null);

        // found.jpg, dated 200, is older than shot.jpg at 500, so it is not taken and stays where
        // it is.
        assertTrue(found.exists());
        assertFalse(shot.exists());      // saved again in the picker's folder
        // The picker's own folder in Pictures ends up with exactly one photo, the one made from
        // shot.jpg.
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EvvoLin").listFiles().length);
    }

    @Test
    public void closeCancels() throws Exception {
        open(new Intent(), 1);
        picker.findViewById(R.id.btClose).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Close finishes with RESULT_CANCELED and no result paths.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void selectionTogglesAndStopsAtMaxUnlessZero() {
        ImageFile a = new ImageFile("a", "a", 0), b = new ImageFile("b", "b", 0);
        // The maximum here is 1, and resetData with the path list marks "a" as already selected.
        ImageGridAdapter adapter = new ImageGridAdapter(RuntimeEnvironment.getApplication(), 1);
        adapter.resetData(null, new ArrayList<>(List.of("a")));
        // With its one place taken, selecting b is refused and returns false.
        assertFalse(adapter.select(b));
        adapter.select(a);      // unselects, freeing the place
        assertTrue(adapter.select(b));
        assertEquals(List.of("b"), adapter.getSelectedList());

        adapter = new ImageGridAdapter(RuntimeEnvironment.getApplication(), 0);
        adapter.resetData(null, new ArrayList<>(List.of("a")));
        // A maximum of 0 sets no limit, so b is accepted alongside a.
        assertTrue(adapter.select(b));
    }

    @Test
    public void thumbnailAndHandleBitmapTurnByExifAndHandleBitmapFailsOnNonImage() throws Exception {
        File src = turned90(jpeg(new File(root, "exif.jpg"), 40, 20));
        // The 40x20 file tagged to turn reads as 20x40, and the thumbnail keeps that upright shape
        // at 10x20.
        Bitmap thumbnail = ImageUtils.decodeThumbnail(src.getPath(), 10);
        assertEquals("10x20", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        File dst = new File(root, "out.jpg");
        // handleBitmap writes the turned pixels, 20x40, into dst and reports true.
        assertTrue(ImageUtils.handleBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(src), dst));
        Bitmap turned = decode(dst.getPath());
        assertEquals("20x40", turned.getWidth() + "x" + turned.getHeight());

        File text = new File(root, "note.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A file with a .jpg name but text inside cannot be decoded, so handleBitmap returns
        // false.
        assertFalse(ImageUtils.handleBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(text), dst));
    }

    @Test
    public void galleriesGroupExistingFilesByFolderWithNewestCover() throws Exception {
        // gone.jpg keeps its provider row even though its file is deleted.
        image("DCIM/Camera", "gone.jpg", 400).delete();
        File trip = image("Trip", "c.jpg", 300);
        File first = image("DCIM/Camera", "b.jpg", 200);
        image("DCIM/Camera", "a.jpg", 200);
        // The grid still counts that row, so the camera tile plus four rows make five tiles, while
        // the galleries below skip the missing file.
        open(new Intent(), 5);

        picker.findViewById(R.id.tvTitle).performClick();
        GalleryAdapter galleries = (GalleryAdapter) popupList().getAdapter();
        // One entry for all images, plus one per folder with existing files: Trip and Camera.
        assertEquals(3, galleries.getCount());
        Gallery camera = galleries.getItem(2);
        // Trip lists before Camera, and its only image, c.jpg, is its cover.
        assertEquals(trip.getPath(), galleries.getItem(1).cover.path);
        assertEquals("Camera", camera.name);
        // gone.jpg is left out, so Camera holds a.jpg and b.jpg, and its cover cannot be the entry
        // dated 400.
        assertEquals(2, camera.images.size());
        assertEquals(first.getPath(), camera.cover.path);  // equal times keep the first listed
    }
}
