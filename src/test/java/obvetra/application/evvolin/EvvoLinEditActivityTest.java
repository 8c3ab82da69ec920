/*
 * Tests the record editor activity under Robolectric against a stub backend started for each test.
 * Helpers open the editor with a copy of a DailyRecordItem, find views by id, type, click and idle
 * the main looper. save asserts a RESULT_OK finish and returns the record from the result Intent.
 * The tests cover each record type's screen and saved fields, cancel, back and delete, the
 * future-time warning and the repeated-tap guard, memo pictures and their upload, favourites and
 * stored settings, alarm suggestions, and the rules joining start, end and spent time.
 */
package obvetra.application.evvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import evvolin.imagepicker.ImagePickerActivity;
import obvetra.application.evvolin.backend.api.Auth;
import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.model.BabyProfile;
import obvetra.application.evvolin.backend.stub.BackendStubServer;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.db.ActivityRecordDatabaseHelper;
import obvetra.application.evvolin.model.AmountPref;
import obvetra.application.evvolin.ui.DailyItemEditor.ChoiceGroup;
import obvetra.application.evvolin.ui.DailyItemEditor.TimeChangedHelper;

@RunWith(RobolectricTestRunner.class)
public class EvvoLinEditActivityTest {
    /**
     * One minute in milliseconds, used for record times and alarm offsets.
     */
    private static final long MIN = 60000L;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private BackendStubServer mServer;
    private EvvoLinEditActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A fresh stub backend is started for every test, before BackendApi.init runs with the
        // application context.
        mServer = TestBackend.start("email", "parent@example.com");
        BackendApi.init(mContext);
    }

    @After
    public void tearDown() {
        // Stops that server and clears the static sign-up baby profile, which the alarm test sets
        // and which would otherwise carry into later tests.
        mServer.stop();
        ProfileActivity.setBabyProfileTempForCreateBaby(null);
    }

    private static DailyRecordItem item(String type) {
        DailyRecordItem item = new DailyRecordItem();
        item.setType(type);
        // Starting half an hour ago keeps a record in the past, clear of the future-time warning;
        // only the future test moves its start ahead.
        item.setMillis(System.currentTimeMillis() - 30 * MIN);
        return item;
    }

    private void open(DailyRecordItem item) {
        try {
            item = (DailyRecordItem) item.clone(); // an Intent carries a copy
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // Only the clone is sent, so the test's own record stays as set, and bath and withPicture
        // can be reopened with their original values.
        Intent intent = new Intent(mContext, EvvoLinEditActivity.class).putExtra("DailyRecordItem", item);
        mActivity = Robolectric.buildActivity(EvvoLinEditActivity.class, intent).setup().get();
        wait(1000); // taps within a second of the last one are ignored
    }

    private static void wait(int millis) {
        // Advances the main looper's clock and runs whatever falls due, which is how the
        // one-second tap guard is waited out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T v(int id) {
        // Generic, so callers get the view type they need without a cast.
        return mActivity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private void click(int id) {
        v(id).performClick();
        // Idling runs the work the click posted to the main looper before the test checks any
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int groupId, String code) {
        ((ChoiceGroup) v(groupId)).findViewWithTag(code).performClick();
    }

    private void clickInDialog(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // The editor's own preferences file, where the tests check expanded states, diaper and
        // pumping settings, and the widget interval.
        return mContext.getSharedPreferences(EvvoLinEditFragment.PREF, 0);
    }

    private void chip(int favoritesId, String word) {
        // Favourite chips are the TextViews inside lyQuickMemoWords of the given favourites row.
        // The first chip whose text matches is clicked, and finding none fails the test.
        LinearLayout words = v(favoritesId).findViewById(R.id.lyQuickMemoWords);
        for (int i = 0; i < words.getChildCount(); i++) {
            if (word.equals(((TextView) words.getChildAt(i)).getText().toString())) {
                words.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no favourite " + word);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private DailyRecordItem result(int code) {
        // The editor must already have finished with the expected code before the record is read
        // from the DailyRecordItem extra.
        assertTrue(mActivity.isFinishing());
        assertEquals(code, shadowOf(mActivity).getResultCode());
        return (DailyRecordItem) shadowOf(mActivity).getResultIntent().getSerializableExtra("DailyRecordItem");
    }

    private DailyRecordItem save() {
        // Every save types the memo "note", so every saved record is also checked for that memo
        // and for dirty set to 1.
        type(R.id.etMemo, "note");
        click(R.id.btSave);
        DailyRecordItem r = result(Activity.RESULT_OK);
        assertEquals("note", r.getMemo());
        assertEquals(1, r.getDirty());
        return r;
    }

    @Test
    public void eachTypeOpensItsScreenAndSavesWhatWasEntered() {
        mContext.getSharedPreferences(SettingsUtil.PREF, 0).edit()
                .putBoolean(SettingsUtil.PREF_KEY_STANDARD_VOLUME_UNIT, false).commit(); // fl oz and oz
        // Each row holds a type, a view that type's screen must contain, the input to enter (or
        // null) and the checks on the saved record (or null). For example, 4 fl oz is kept as 4
        // with unit fl oz and a standard amount of 118.29, about 29.57 per fl oz. Temperature
        // keeps 37.5 °C with the same standard value, untouched by the fl oz setting.
        Object[][] rows = {
                {"breast_feeding", R.id.motherMilkSpentTimeView, null, null},
                {"pumped_milk", R.id.amountView, (Runnable) () -> type(R.id.etAmount, "4"),
                        (Consumer<DailyRecordItem>) r -> amount(r, 4, "fl oz", 118.29f)},
                {"pumping", R.id.pumpingAmountView, (Runnable) () -> type(R.id.etPumpingAmount, "3"),
                        (Consumer<DailyRecordItem>) r -> amount(r, 3, "fl oz", 88.72f)},
                {"dried_milk", R.id.driedMilkAmountView, (Runnable) () -> type(R.id.etDriedMilkTargetAmount, "5"),
                        (Consumer<DailyRecordItem>) r -> amount(r, 5, "fl oz", 147.87f)},
                {"weaning", R.id.itemNameView, (Runnable) () -> {
                    type(R.id.etItemName, "Rice");
                    type(R.id.etAmount, "2");
                    // The unit button switches the weaning amount from fl oz to oz.
                    click(R.id.btAmountUnit);
                }, (Consumer<DailyRecordItem>) r -> {
                    // 2 oz gives a standard amount of 56.70, about 28.35 per oz.
                    amount(r, 2, "oz", 56.70f);
                    assertEquals("Rice", r.getItemName());
                }},
                {"diaper", R.id.pooTypeView, (Runnable) () -> {
                    choose(R.id.cgWaste, "poo");
                    choose(R.id.cgPooColor, "green");
                }, (Consumer<DailyRecordItem>) r -> {
                    assertEquals("poo", r.getWaste());
                    assertEquals("green", r.getPooColor());
                }},
                {"bath", R.id.spentTimeView, null, null},
                {"etc", R.id.itemNameView, (Runnable) () -> type(R.id.etItemName, "Nails"),
                        (Consumer<DailyRecordItem>) r -> assertEquals("Nails", r.getItemName())},
                {"sleep", R.id.sleepTypeView, (Runnable) () -> choose(R.id.cgChoice, "night"),
                        (Consumer<DailyRecordItem>) r -> {
                    assertEquals("night", r.getSleep());
                    // The target date must equal what the database helper derives from the saved
                    // start, the spent time and "night".
                    assertEquals(ActivityRecordDatabaseHelper.getTargetDateOfSleep(r.getMillis(), r.getSpentTime(), "night"),
                            r.getTargetDate());
                }},
                {"hospital", R.id.hospitalInfoView, (Runnable) () -> v(R.id.lyMedications).findViewWithTag("ibuprofen").performClick(),
                        (Consumer<DailyRecordItem>) r -> {
                    assertEquals("treatment", r.getHospitalType());
                    // Tapping the ibuprofen medication makes the visit a treatment and stores the
                    // medication list as JSON.
                    assertEquals("{\"medications\":[\"ibuprofen\"]}", r.getHospitalDetails());
                }},
                {"temperature", R.id.temperView, (Runnable) () -> type(R.id.etTemperature, "37.5"),
                        (Consumer<DailyRecordItem>) r -> amount(r, 37.5f, "°C", 37.5f)},
                {"medicine", R.id.medicineView, (Runnable) () -> type(R.id.etMedicine, "Syrup"),
                        (Consumer<DailyRecordItem>) r -> assertEquals("Syrup", r.getItemName())},
                {"snack", R.id.amountView, (Runnable) () -> {
                    type(R.id.etItemName, "Biscuit");
                    type(R.id.etAmount, "1");
                }, (Consumer<DailyRecordItem>) r -> {
                    amount(r, 1, "fl oz", 29.57f);
                    assertEquals("Biscuit", r.getItemName());
                }},
                {"milk", R.id.amountView, (Runnable) () -> type(R.id.etAmount, "6"),
                        (Consumer<DailyRecordItem>) r -> amount(r, 6, "fl oz", 177.44f)},
                {"water", R.id.amountView, null, null},
                {"play", R.id.itemNameView, (Runnable) () -> type(R.id.etItemName, "Walk"),
                        (Consumer<DailyRecordItem>) r -> assertEquals("Walk", r.getItemName())},
        };
        for (Object[] row : rows) {
            // Each row opens a fresh editor, so no type's checks see another type's input.
            open(item((String) row[0]));
            assertNotNull((String) row[0], v((Integer) row[1]));
            assertNotNull(v(R.id.startTimeView));
            // A record with dirty 0 hides the not-synced banner; the cancel test shows it with
            // dirty 1.
            assertEquals(View.GONE, v(R.id.lyNotSynced).getVisibility());
            if (row[2] != null) {
                ((Runnable) row[2]).run();
            }
            DailyRecordItem r = save();
            assertEquals(row[0], r.getType());
            if (row[3] != null) {
                ((Consumer<DailyRecordItem>) row[3]).accept(r);
            }
        }
        // amounts are kept as the last per type, and a new record starts with it
        assertEquals(4f, AmountPref.getAmountFromPref(mContext, "pumped_milk", 0), 0);
        // Reopening pumped_milk shows the 4 saved by the first row.
        open(item("pumped_milk"));
        assertEquals("4", ((EditText) v(R.id.etAmount)).getText().toString());
    }

    private static void amount(DailyRecordItem r, float amount, String unit, float std) {
        // Amounts must match within 0.001 and standard amounts within 0.01, since the standard
        // values are rounded conversions.
        assertEquals(amount, r.getAmount(), 0.001);
        assertEquals(unit, r.getVolumeUnit());
        assertEquals(std, r.getAmountStd(), 0.01);
    }

    @Test
    public void cancelBackAndDeleteAskFirst() {
        open(item("bath"));
        // Cancel finishes at once with RESULT_CANCELED and shows no dialog.
        click(R.id.btCancel);
        result(Activity.RESULT_CANCELED);

        DailyRecordItem synced = item("bath");
        synced.setDirty(1);
        open(synced);
        // A record with dirty 1 shows the not-synced banner, and back still cancels.
        assertEquals(View.VISIBLE, v(R.id.lyNotSynced).getVisibility());
        mActivity.onBackPressed();
        result(Activity.RESULT_CANCELED);

        open(item("bath"));
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks first: the editor stays open until the dialog's positive button is pressed.
        assertFalse(mActivity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        result(Activity.RESULT_OK);
        // Deletion returns RESULT_OK with the ResultOptionForDeleteItem flag set, rather than a
        // separate result code.
        assertTrue(shadowOf(mActivity).getResultIntent().getBooleanExtra("ResultOptionForDeleteItem", false));
    }

    @Test
    public void futureStartWarnsFirstAndQuickTapsAreIgnored() {
        DailyRecordItem future = item("bath");
        // Starting an hour ahead of now makes the first save ask whether a future time is meant.
        future.setMillis(System.currentTimeMillis() + 60 * MIN);
        open(future);
        click(R.id.btSave);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.err_activity_edit_future_time),
                ((TextView) warning.findViewById(R.id.dialog_title)).getText().toString());
        clickInDialog(warning, R.id.btCancel_button);
        // Cancel closes the warning and keeps the editor open.
        assertFalse(warning.isShowing());

        click(R.id.btSave); // within a second of the first tap
        assertFalse(warning.isShowing());
        // The ignored tap opens no new dialog; the latest one is still the closed warning.
        assertEquals(warning, ShadowDialog.getLatestDialog());
        assertFalse(mActivity.isFinishing());

        // After the one-second guard, save asks again, and OK saves the future start unchanged.
        wait(1000);
        click(R.id.btSave);
        clickInDialog(ShadowDialog.getLatestDialog(), R.id.btOk_button);
        assertEquals(future.getMillis(), result(Activity.RESULT_OK).getMillis());
    }

    private Intent pickPicture(String path) {
        // Adding a picture starts the image picker for a result, which is answered with a single
        // path in EXTRA_RESULT.
        click(R.id.btAddPicture);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ImagePickerActivity.MODE_SINGLE, pick.getIntExtra(ImagePickerActivity.EXTRA_SELECT_MODE, -1));
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                ImagePickerActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(path))));
        assertEquals(View.VISIBLE, v(R.id.ivPicture).getVisibility());
        return pick;
    }

    private Dialog uploadFailure() throws InterruptedException {
        // Waits until the latest dialog has a title view, then checks that it is the
        // upload-failure dialog.
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.error_upload_image_title),
                ((TextView) failure.findViewById(R.id.dialog_title)).getText().toString());
        return failure;
    }

    @Test
    public void memoPictureIsPickedUploadedOnSaveOrDeleted() throws Exception {
        DailyRecordItem withPicture = item("bath");
        withPicture.setImageId("img-1");
        open(withPicture);
        // For a bath record the picker keeps saving camera photos to the gallery, so the extra
        // reads true.
        assertTrue(pickPicture("/nowhere.jpg").getBooleanExtra(ImagePickerActivity.EXTRA_SAVE_CAMERA_TO_GALLERY, true));
        click(R.id.btDeletePicture);
        assertEquals(View.GONE, v(R.id.ivPicture).getVisibility());
        // Deleting the shown picture clears the stored image id when the record is saved.
        assertNull(save().getImageId());

        // An 8x8 JPEG in a temp file gives the upload a real picture.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        open(item("diaper"));
        Intent pick = pickPicture(photo.getPath());
        // For diaper, the picker gets gallery saving turned off and the Download/EvvoLin/diaper
        // folder as its camera output.
        assertFalse(pick.getBooleanExtra(ImagePickerActivity.EXTRA_SAVE_CAMERA_TO_GALLERY, true));
        assertTrue(pick.getStringExtra(ImagePickerActivity.EXTRA_CAMERA_OUTPUT_PATH).endsWith("/Download/EvvoLin/diaper"));
        click(R.id.btSave); // not signed in: the upload fails; Cancel drops the new picture
        clickInDialog(uploadFailure(), R.id.btCancel_button);
        assertEquals(View.GONE, v(R.id.ivPicture).getVisibility());
        // The editor stays open after Cancel, so the record can still be saved.
        assertFalse(mActivity.isFinishing());

        pickPicture(photo.getPath());
        // Waits out the one-second tap guard before saving again.
        wait(1000);
        click(R.id.btSave);
        Dialog failure = uploadFailure();
        // Signing in between the failure and Retry lets the retried upload succeed.
        assertTrue(Auth.signIn(mContext).isOk());
        clickInDialog(failure, R.id.btOk_button); // Retry
        TestBackend.await(mActivity::isFinishing);
        String id = result(Activity.RESULT_OK).getImageId();
        // The saved record carries the id the backend gave the uploaded picture.
        assertTrue(id != null && !id.isEmpty());

        withPicture.setImageId(id); // a record's server picture is loaded from the backend
        open(withPicture);
        // Waits until the picture loaded for that id reaches the image view.
        TestBackend.await(() -> ((ImageView) v(R.id.ivPicture)).getDrawable() != null);
    }

    @Test
    public void favouritesAndSettingsAreKept() {
        open(item("weaning"));
        chip(R.id.favoriteButtonsForFD_itemName, "Vegetables");
        chip(R.id.favoriteButtonsForFD_itemName, "Fruit");
        // Chips add to the field in the order they are tapped, joined by ", ".
        assertEquals("Vegetables, Fruit", text(R.id.etItemName));
        chip(R.id.favoriteButtonsForFD_memo, "Ate well");
        assertEquals("Ate well", text(R.id.etMemo));
        type(R.id.etItemName, "Pumpkin");
        // "+ Add" stores the typed item name as a new favourite, which the next weaning editor
        // then offers.
        chip(R.id.favoriteButtonsForFD_itemName, "+ Add");
        open(item("weaning"));
        chip(R.id.favoriteButtonsForFD_itemName, "Pumpkin");
        assertEquals("Pumpkin", text(R.id.etItemName));

        DailyRecordItem visit = item("hospital");
        visit.setHospitalDetails("{\"medications\":[\"ibuprofen\",\"acetaminophen\"]}");
        visit.setMemo("Acetaminophen, cough");
        open(visit);
        // Medications from the visit's JSON are put before the memo with capital letters, skipping
        // any the memo already names, so Acetaminophen appears only once.
        assertEquals("Ibuprofen, Acetaminophen, cough", text(R.id.etMemo));

        open(item("diaper"));
        click(R.id.btDiaperSetting);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ChoiceGroup) settings.findViewById(R.id.cgLongClick)).findViewWithTag("both").performClick();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the long-click choice was changed, yet OK stores both values, and the short-click
        // one reads "pee".
        assertEquals("pee", prefs().getString(EvvoLinEditFragment.PREF_KEY_DIAPER_TYPE_SHORT_CLICK, null));
        assertEquals("both", prefs().getString(EvvoLinEditFragment.PREF_KEY_DIAPER_TYPE_LONG_CLICK, null));
        click(R.id.btDiaperSetting);
        // Reopening the settings shows the stored long-click choice.
        assertEquals("both", ((ChoiceGroup) ShadowDialog.getLatestDialog().findViewById(R.id.cgLongClick)).getSelected());

        open(item("pumping"));
        click(R.id.cbPumpingBoth);
        // The both-sides checkbox is stored as soon as it is clicked, before any save.
        assertTrue(prefs().getBoolean(EvvoLinEditFragment.PREF_KEY_PUMPING_AMOUNT_TYPE_IS_BOTH, false));
        type(R.id.etPumpingLeft, "30");
        type(R.id.etPumpingRight, "40");
        DailyRecordItem pumped = save();
        assertEquals(30f, pumped.getLeftAmount(), 0);
        assertEquals(40f, pumped.getRightAmountStd(), 0);
        // With both sides entered, the left and right amounts are stored and the single amount
        // stays 0.
        assertEquals(0f, pumped.getAmount(), 0);
        open(item("pumping"));
        // The stored setting opens the next pumping editor with both sides shown.
        assertEquals(View.VISIBLE, v(R.id.lyPumpingBoth).getVisibility());
    }

    @Test
    public void addAlarmOpensTheAlarmScreenWithTheSuggestedTime() {
        // from the main screen, without a set interval: 4 h for the sign-up baby born 100 days ago
        BabyProfile baby = new BabyProfile();
        baby.setWas_born(true);
        // The birthday is an ISO date 100 days before now.
        baby.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 100 * 1440 * MIN)));
        ProfileActivity.setBabyProfileTempForCreateBaby(baby);
        EvvoLin main = Robolectric.buildActivity(EvvoLin.class).setup().get();
        ((GridView) main.findViewById(R.id.gridTypes)).performItemClick(null, 0, 0);
        // Item 0 of the main screen's type grid starts the editor for a new breast-feeding record,
        // and that Intent is used to build the editor here.
        Intent breastFeeding = shadowOf(main).getNextStartedActivityForResult().intent;
        mActivity = Robolectric.buildActivity(EvvoLinEditActivity.class, breastFeeding).setup().get();
        click(R.id.btAddAlarm);
        long start = ((DailyRecordItem) breastFeeding.getSerializableExtra("DailyRecordItem")).getMillis();
        // 245 minutes is the 4 h interval (240) plus 5 minutes after the record's start.
        assertEquals(start + 245 * MIN, shadowOf(mActivity).getNextStartedActivity().getLongExtra("extra_key_recommended_time", 0));

        // With a stored interval of 180 minutes, the suggestion becomes 180 + 5 = 185 minutes
        // after the start.
        prefs().edit().putInt(SettingsUtil.PREF_KEY_WIDGET_INTERVAL, 180).commit();
        DailyRecordItem fed = item("pumped_milk");
        open(fed);
        click(R.id.btAddAlarmInAmount);
        Intent alarm = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AlarmMain.class.getName(), alarm.getComponent().getClassName());
        assertEquals(fed.getMillis() + 185 * MIN, alarm.getLongExtra("extra_key_recommended_time", 0));
        // The alarm screen is built from the started Intent, and its first content view must show
        // the suggested time in the device's 12- or 24-hour style.
        AlarmMain alarmScreen = Robolectric.buildActivity(AlarmMain.class, alarm).setup().get();
        TextView shown = (TextView) ((ViewGroup) alarmScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains(EvvoLinUtils.getTimeStringFromMillis(
                mContext, fed.getMillis() + 185 * MIN, Util.is24Format(mContext))));
    }

    private void pickTime(int openerId, long millis, boolean sync) {
        // Opens the date-time dialog from the given start or end view, sets the time and whether
        // spent time follows, then confirms with OK.
        click(openerId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DateTimePicker) dialog.findViewById(R.id.dateTimePicker)).setTimeInMillis(millis);
        ((CheckBox) dialog.findViewById(R.id.cbSyncSpentTime)).setChecked(sync);
        clickInDialog(dialog, R.id.btOk_button);
    }

    @Test
    public void startEndAndSpentTimesFollowTheRules() {
        long now = System.currentTimeMillis();
        // Bath's maximum span, 120 minutes by TimeChangedHelper, drives the expected times below.
        int max = TimeChangedHelper.getMaxSpentTime("bath");
        DailyRecordItem bath = item("bath");
        bath.setMillis(now - 6 * 60 * MIN);
        bath.setEndMillis(bath.getMillis() + 10 * MIN);
        bath.setSpentTime(10);
        open(bath);
        long end = now - 60 * MIN; // an end far after the start pulls the start to the maximum span
        pickTime(R.id.tvEndTime, end, true);
        // Changing the end with sync on also stores that the bath editor's spent-time part is
        // expanded.
        assertTrue(prefs().getBoolean(EvvoLinEditFragment.PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_BATH, false));
        DailyRecordItem r = save();
        // An end 1 h ago and a start 6 h ago give 300 minutes, over the 120 maximum, so the start
        // moves to the end minus 120 minutes and the spent time is 120.
        assertEquals(end - max * MIN, r.getMillis());
        assertEquals(end, r.getEndMillis());
        assertEquals(max, r.getSpentTime());

        open(bath); // expanded as remembered; a start moved past the end drags the end along
        assertTrue(((CheckBox) v(R.id.cbUseSpentTime)).isChecked());
        // bath still holds its original times, since open sent a clone; the new start is 60
        // minutes after them, past the old end at 10 minutes.
        pickTime(R.id.tvStartTime, bath.getMillis() + 60 * MIN, false);
        r = save();
        assertEquals(bath.getMillis() + 60 * MIN, r.getEndMillis());
        assertEquals(r.getMillis(), r.getEndMillis());
        // The end follows the new start, so the span is 0.
        assertEquals(0, r.getSpentTime());

        DailyRecordItem sleep = item("sleep"); // calculate: ends now, starts at most the maximum before
        sleep.setMillis(now - 30 * 60 * MIN);
        open(sleep);
        // Calculate ends the sleep now. The 30 hours since the start exceed sleep's 1440-minute
        // maximum, so the start is set 1440 minutes before the end.
        click(R.id.btCalculateSpentTime);
        r = save();
        int sleepMax = TimeChangedHelper.getMaxSpentTime("sleep");
        assertTrue(sleepMax > max);
        assertEquals(sleepMax, r.getSpentTime());
        assertEquals(r.getEndMillis() - sleepMax * MIN, r.getMillis());
        // The end is taken after now was read, so it is at least now.
        assertTrue(r.getEndMillis() >= now);
    }
}
