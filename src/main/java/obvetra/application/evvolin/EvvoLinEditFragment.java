/*
 * Edits one daily record item passed in the fragment arguments and hands it back to the hosting
 * activity, choosing a layout and set of editor views from the item's type string. onCreate keeps
 * a clone of the item and converts its amount into the units chosen in settings. onCreateView
 * inflates the layout for that type and runs the matching init method, and each one starts with
 * initCommon, which builds a fresh TimeChangedBroadcaster and wires the start time, memo, picture
 * and save/cancel views. Every edit to start, end or duration updates mDailyRecordItem and is
 * rebroadcast to the registered views so they show consistent times. Saving may first upload a
 * newly picked image in an AsyncTask and may warn about a future start; saveItem then copies the
 * view values into the item, marks it dirty and returns it through the activity's own intent.
 */
package obvetra.application.evvolin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import obvetra.application.evvolin.backend.api.BackendResult;
import obvetra.application.evvolin.backend.api.ImageApi;
import obvetra.application.evvolin.backend.model.Image;
import obvetra.application.evvolin.backend.model.OptionHospital;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.data.hospital.MedicineHelper;
import obvetra.application.evvolin.data.hospital.MedicineListItem;
import obvetra.application.evvolin.db.ActivityRecordDatabaseHelper;
import obvetra.application.evvolin.dialog.DiaperSettingDialog;
import obvetra.application.evvolin.model.AmountPref;
import obvetra.application.evvolin.model.ImageInfo;
import obvetra.application.evvolin.ui.DailyItemEditor.AmountView;
import obvetra.application.evvolin.ui.DailyItemEditor.DiaperTypeView;
import obvetra.application.evvolin.ui.DailyItemEditor.DriedMilkAmountView;
import obvetra.application.evvolin.ui.DailyItemEditor.HospitalInfoView;
import obvetra.application.evvolin.ui.DailyItemEditor.HospitalTypeView;
import obvetra.application.evvolin.ui.DailyItemEditor.ItemNameView;
import obvetra.application.evvolin.ui.DailyItemEditor.MedicineView;
import obvetra.application.evvolin.ui.DailyItemEditor.MemoView;
import obvetra.application.evvolin.ui.DailyItemEditor.MotherMilkSpentTimeView;
import obvetra.application.evvolin.ui.DailyItemEditor.PictureView;
import obvetra.application.evvolin.ui.DailyItemEditor.PooTypeView;
import obvetra.application.evvolin.ui.DailyItemEditor.PumpingAmountView;
import obvetra.application.evvolin.ui.DailyItemEditor.QuickMemoLayout;
import obvetra.application.evvolin.ui.DailyItemEditor.SaveView;
import obvetra.application.evvolin.ui.DailyItemEditor.SleepTypeView;
import obvetra.application.evvolin.ui.DailyItemEditor.SpentTimeView;
import obvetra.application.evvolin.ui.DailyItemEditor.StartTimeView;
import obvetra.application.evvolin.ui.DailyItemEditor.TemperatureView;
import obvetra.application.evvolin.ui.DailyItemEditor.TimeChangedBroadcaster;
import obvetra.application.evvolin.ui.DailyItemEditor.TimeChangedHelper;
import obvetra.application.evvolin.ui.thread.PhotoAlbumManager;

/**
 * The host must put a serializable "DailyRecordItem" in the arguments, and may add the days
 * integer. Results go back on the activity's launch intent under the same "DailyRecordItem" extra.
 * Picked photos only arrive after the host calls setPhotoAlbumManager.
 */
public class EvvoLinEditFragment extends Fragment {
    private static final String TAG = "EvvoLinEditFragment";

    /**
     * The value read under this key is stored in days. onAddAlarm uses it for an age-based feed
     * interval when the interval from settings is outside 1..360 minutes.
     */
    public static final String EDIT_ARG_DAYS = "days"; // an integer
    private static final int MAX_PAUSED_TIME_IN_MINUTES = 120;
    private static final int MAX_PAUSED_TIME_IN_MINUTES_FOR_SLEEP = 120;

    /**
     * Name of the SharedPreferences file that every preference key below is read from and written
     * to, always in MODE_PRIVATE.
     */
    public static final String PREF = "BabiTimePref";
    /**
     * Whether the pumping amount is entered per side. onPumpingAmountTypeChangedListener writes
     * it, and initMotherMilkPump reads it with a default of false.
     */
    public static final String PREF_KEY_PUMPING_AMOUNT_TYPE_IS_BOTH = "pref_pumping_amount_type_both";
    /**
     * The short-click and long-click diaper choices. onSettingClick reads them with defaults "pee"
     * and "poo", and onDiaperTypeSelectListener writes them back.
     */
    public static final String PREF_KEY_DIAPER_TYPE_SHORT_CLICK = "pref_diaper_type_short_click";
    public static final String PREF_KEY_DIAPER_TYPE_LONG_CLICK = "pref_diaper_type_long_click";

    /**
     * One flag per type recording whether the duration section was left expanded.
     * getPrefKeyForUseSpentTime maps nine type strings onto these keys, for example "pumped_milk"
     * to the MMB key and "weaning" to the FD key.
     */
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_MMB = "pref_isExpandedForSpentTimeOnMMB";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_DM = "pref_isExpandedForSpentTimeOnDM";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_FD = "pref_isExpandedForSpentTimeOnFD";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_BATH = "pref_isExpandedForSpentTimeOnBath";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_SNACK = "pref_isExpandedForSpentTimeOnSnack";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_MILK = "pref_isExpandedForSpentTimeOnMilk";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_WATER = "pref_isExpandedForSpentTimeOnWater";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_PLAY = "pref_isExpandedForSpentTimeOnPlay";
    public static final String PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_ETC = "pref_isExpandedForSpentTimeOnEtc";

    public static final String PREF_KEY_IS_EXPANDED_FOR_POSITION = "pref_isExpandedForPosition";

    /**
     * Clone of the item made in onCreate before unit conversion and before any edit. It stays null
     * if clone throws CloneNotSupportedException.
     */
    DailyRecordItem mOriginDailyRecordItem;
    /**
     * The item under edit. Every listener below mutates this object in place, and the same object
     * is put into the result intent on save, cancel or delete.
     */
    DailyRecordItem mDailyRecordItem;
    private View mRootView;
    private StartTimeView mStartTimeView;
    private SpentTimeView mSpentTimeView;
    private TemperatureView mTemperatureView;
    private MotherMilkSpentTimeView mMotherMilkSpentTimeView;
    private PooTypeView mPooTypeView;
    private DiaperTypeView mDiaperTypeView;
    private AmountView mAmountView;
    private DriedMilkAmountView mDriedMilkAmountView;
    private PumpingAmountView mPumpingAmountView;
    private MemoView mMemoView;
    private MedicineView mMedicineView;
    private PictureView mPictureView;
    private ItemNameView mItemNameView;
    private HospitalTypeView mHospitalTypeView;
    private HospitalInfoView mHospitalInfoView;
    private SleepTypeView mSleepTypeView;
    private SaveView mSaveView;
    private View mLayoutNotSynced;
    /**
     * Replaced by initCommon on each view creation and cleared in onDestroyView. Only views added
     * with addReceiver get the time updates sent through it.
     */
    private TimeChangedBroadcaster mTimeChangeBroadcaster;
    /**
     * Unit that amounts are shown and saved in. onCreate picks it per type: a temperature unit, a
     * weaning/snack unit, or the system volume unit.
     */
    private String mVolumeUnitBySettings; // 설정화면에서 선택한 단위
    private boolean mIsStandardVolumeUnitUsedBySettings; // 표준단위 사용 여부
    /**
     * Stays 0 when the argument is missing, and is then passed as is to
     * EvvoLinUtils.getFeedIntervalByAge.
     */
    private int days = 0;
    /**
     * Debounce stamp shared by the save button and the options menu. A click accepted at
     * elapsedRealtime 5000 makes a click at 5600 ignored, because 600 < 1000; a click at 6100 goes
     * through.
     */
    private long mLastClickTime = 0;
    /**
     * Local path of a newly picked image that has not been uploaded yet. A non-empty value makes
     * save upload it first. It is cleared on upload success, on image delete, and on Cancel in the
     * upload-fail dialog.
     */
    private String mAddImagePath;
    PhotoAlbumManager mPhotoAlbumManager;

    /**
     * Listener for the two-sided duration view used by the breast feeding and pumping layouts.
     * Each callback stores both durations in the item, derives or sets the end time, and
     * broadcasts the result so the start-time view stays in step.
     */
    MotherMilkSpentTimeView.OnMotherMilkRecordChanged onMotherMilkTimeChanged
            = new MotherMilkSpentTimeView.OnMotherMilkRecordChanged() {

        @Override
        public void onDurationChanged(int durationInMinutes, boolean requestToSync) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " " + Integer.toString(durationInMinutes));

            // The durations are read back from the view itself. durationInMinutes only feeds the
            // event label.
            MotherMilkSpentTimeView.MotherMilkSpentTime spentTime = mMotherMilkSpentTimeView.getSpentTime();
            mDailyRecordItem.setSpentTime(spentTime.time);
            mDailyRecordItem.setSpentTime2(spentTime.time2);

            // The end time is derived by TimeChangedHelper from the item's start plus the view's
            // two durations. It is stored before broadcasting so receivers and the item agree.
            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, spentTime);
            mDailyRecordItem.setEndMillis(endMillis);

            // Duration edits broadcast with tag 1. Start-time edits use 2, and the Calculate
            // button and the end-time dialog use 3.
            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis,
                    mDailyRecordItem.getPosition(), spentTime.time, spentTime.time2);
        }

        // "Calculate" sets the end to now. It then clamps the start so it is not in the future and
        // not more than the type's maximum before now, and recomputes both sides from the clamped
        // start. endTimeInMills is not used.
        @Override
        public void onCalculationClicked(long endTimeInMills) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " Calculation");

            // One timestamp is taken so that the end time, both clamps and the recomputed
            // durations all refer to the same instant.
            final long currentTimeInMillis = System.currentTimeMillis();

            mDailyRecordItem.setEndMillis(currentTimeInMillis);

            // A start in the future is pulled back to now, so the span from start to end cannot be
            // negative.
            if (mDailyRecordItem.getMillis() > currentTimeInMillis) {
                mDailyRecordItem.setMillis(currentTimeInMillis);
            }
            // maxPortion is in minutes, as the millisecond conversion below shows. If it is 60 and
            // the start is 90 minutes before now, portion exceeds 60 and the start becomes now
            // minus 3,600,000 ms.
            final int maxPortion = TimeChangedHelper.getMaxSpentTime(mDailyRecordItem.getType());
            final int portion = TimeChangedHelper.getExplicitSpentTime(currentTimeInMillis, mDailyRecordItem.getMillis());
            if (portion > maxPortion) {
                mDailyRecordItem.setMillis(currentTimeInMillis - (maxPortion * 60 * 1000L));
            }

            // The durations for both sides are recomputed by the view from the clamped start to
            // now, then stored before the tag-3 broadcast.
            MotherMilkSpentTimeView.MotherMilkSpentTime spentTime
                    = mMotherMilkSpentTimeView.calculateSpentTimeForEndMills(mDailyRecordItem.getMillis(), currentTimeInMillis);
            mDailyRecordItem.setSpentTime(spentTime.time);
            mDailyRecordItem.setSpentTime2(spentTime.time2);

            mTimeChangeBroadcaster.broadcastChangedTime(3,
                    mDailyRecordItem.getMillis(), currentTimeInMillis, mDailyRecordItem.getPosition(),
                    mDailyRecordItem.getSpentTime(), mDailyRecordItem.getSpentTime2());
        }

        // Switching sides changes how the two durations combine. The item's durations and end time
        // are refreshed from the view, and the new position is passed in the broadcast.
        @Override
        public void onDirectionChanged(String position) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " " + position);

            // The position is stored first, so the item handed to getEndTime already carries the
            // new side.
            mDailyRecordItem.setPosition(position);
            MotherMilkSpentTimeView.MotherMilkSpentTime spentTime = mMotherMilkSpentTimeView.getSpentTime();
            mDailyRecordItem.setSpentTime(spentTime.time);
            mDailyRecordItem.setSpentTime2(spentTime.time2);

            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, spentTime);
            mDailyRecordItem.setEndMillis(endMillis);

            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis, position, spentTime.time, spentTime.time2);
        }

        // The view reports both durations directly, so they are written into the item before the
        // end time is derived.
        @Override
        public void onSpentTimeChanged(int sp1, int sp2) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " " + Integer.toString(sp1) + ", " + Integer.toString(sp2));

            mDailyRecordItem.setSpentTime(sp1);
            mDailyRecordItem.setSpentTime2(sp2);

            // This overload takes only the item and the start, so the durations set just above
            // must already be in the item.
            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, mDailyRecordItem.getMillis());
            mDailyRecordItem.setEndMillis(endMillis);

            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis, mDailyRecordItem.getPosition(), sp1, sp2);
        }
    };

    /**
     * Listener for the single-duration view shared by most non-breastfeeding layouts. Every
     * callback forces the second duration to 0, because these types only use one.
     */
    SpentTimeView.OnSpentTimeChanged onSpentTimeChanged = new SpentTimeView.OnSpentTimeChanged() {
        @Override
        public void onDurationChanged(int durationInMinutes) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " " + Integer.toString(durationInMinutes));

            // As in the two-sided listener, the duration comes from the view and durationInMinutes
            // is used only for the event label.
            int spentTime = mSpentTimeView.getSpentTime();
            mDailyRecordItem.setSpentTime(spentTime);
            mDailyRecordItem.setSpentTime2(0);

            // The end equals start plus the one duration. The explicit 0 matches the cleared
            // second duration.
            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, spentTime, 0);
            mDailyRecordItem.setEndMillis(endMillis);

            // Tag 1 with a single duration, so receivers get no position.
            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis, spentTime);
        }

        @Override
        public void onSpentTimeChanged(int sp1) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " " + Integer.toString(sp1));

            mDailyRecordItem.setSpentTime(sp1);
            mDailyRecordItem.setSpentTime2(0);

            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, sp1, 0);
            mDailyRecordItem.setEndMillis(endMillis);

            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis, sp1);
        }

        @Override
        public void onCalculationClicked(long endTimeInMills) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " Calculation");

            // Same clamping as the two-sided Calculate handler. The end becomes now, a future
            // start is pulled back to now, and a span longer than the type's maximum is cut to
            // that maximum.
            final long currentTimeInMillis = System.currentTimeMillis();

            mDailyRecordItem.setEndMillis(currentTimeInMillis);

            final int maxPortion = TimeChangedHelper.getMaxSpentTime(mDailyRecordItem.getType());
            if (mDailyRecordItem.getMillis() > currentTimeInMillis) {
                mDailyRecordItem.setMillis(currentTimeInMillis);
            }
            final int portion = TimeChangedHelper.getExplicitSpentTime(currentTimeInMillis, mDailyRecordItem.getMillis());
            // 60 * 10 * 100 is 60,000 ms per minute. With maxPortion 30 the start becomes now
            // minus 1,800,000 ms.
            if (portion > maxPortion) {
                mDailyRecordItem.setMillis(currentTimeInMillis - (maxPortion * 60 * 10 * 100));
            }

            // The view converts the clamped start-to-now span into its one duration, which is then
            // stored with the second duration cleared.
            int sp1 = mSpentTimeView.calculateSpentTime(mDailyRecordItem.getMillis(), currentTimeInMillis);
            mDailyRecordItem.setSpentTime(sp1);
            mDailyRecordItem.setSpentTime2(0);

            mTimeChangeBroadcaster.broadcastChangedTime(3,
                    mDailyRecordItem.getMillis(), currentTimeInMillis, mDailyRecordItem.getSpentTime());
        }

        // Expanding or collapsing the duration section still refreshes the duration and end from
        // the view. It also saves the state per type, so isExpandSpentTime opens the next edit of
        // that type the same way.
        @Override
        public void onExpansionChanged(boolean isExpanded) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", mDailyRecordItem.getType() + " Expansion " + isExpanded);

            int spentTime = mSpentTimeView.getSpentTime();
            mDailyRecordItem.setSpentTime(spentTime);
            mDailyRecordItem.setSpentTime2(0);

            long endMillis = TimeChangedHelper.getEndTime(mDailyRecordItem, spentTime, 0);
            mDailyRecordItem.setEndMillis(endMillis);

            // 펼침/접힘 여부를 preference 에 저장
            setUseSpentTimeToPref(mDailyRecordItem.getType(), isExpanded);

            // endTime 수정을 전달
            mTimeChangeBroadcaster.broadcastChangedTime(1, mDailyRecordItem.getMillis(), endMillis, spentTime);
        }
    };

    /**
     * Persists the short-click and long-click diaper choices made in the settings dialog.
     * onSettingClick reads them back next time.
     */
    private DiaperSettingDialog.OnDiaperTypeSelectListener onDiaperTypeSelectListener
            = new DiaperSettingDialog.OnDiaperTypeSelectListener() {
        @Override
        public void onDiaperTypeSelected(DiaperSettingDialog dialog) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
            editor.putString(PREF_KEY_DIAPER_TYPE_SHORT_CLICK, dialog.getSelectedShortType()).apply();
            editor.putString(PREF_KEY_DIAPER_TYPE_LONG_CLICK, dialog.getSelectedLongType()).apply();
        }
    };

    /**
     * Persists whether pumping is entered per side, so the next pumping edit opens in the same
     * mode.
     */
    private PumpingAmountView.OnAmountTypeChangedListener onPumpingAmountTypeChangedListener
            = new PumpingAmountView.OnAmountTypeChangedListener() {

        @Override
        public void onChanged(boolean isAmountTypeBoth) {
            getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .edit().putBoolean(PREF_KEY_PUMPING_AMOUNT_TYPE_IS_BOTH, isAmountTypeBoth).apply();
        }
    };

    /**
     * Works out a suggested alarm time from the record's start and opens AlarmMain with it in the
     * "extra_key_recommended_time" extra, in epoch milliseconds.
     */
    private View.OnClickListener onAddAlarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Click 사용자 액션
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "Add Alarm");

            // The widget interval from settings, in minutes. It is only honoured within 1..360;
            // 360 minutes is 21,600,000 ms, which fits the int product.
            int feedInterVal = SettingsUtil.getInstance().getWidgetIntervalInt();

            long timeFromLastFeed = 0;
            long baseTime = System.currentTimeMillis();
            long recommendedTime = mDailyRecordItem.getMillis();

            // For an interval of 180 the gap is 10,800,000 ms. Outside that range the age-based
            // value is added unchanged, as milliseconds.
            if (feedInterVal > 0 && feedInterVal <= 360) {
                timeFromLastFeed += (feedInterVal * 60 * 1000);
            }else {
                timeFromLastFeed += EvvoLinUtils.getFeedIntervalByAge(days);
            }
            // The suggestion is start + interval + a 5-minute buffer. Example with interval 180
            // and a record at 10:00: at 12:00 the suggestion 13:05 is in the future and is kept.
            // At 13:30 the record is under 6 hours old, so the suggestion becomes now. At 17:00 it
            // is over 6 hours old, so the suggestion becomes 20:00, which is now + interval with
            // no buffer.
            long buffer = 5 * 60 * 1000;
            recommendedTime += (timeFromLastFeed + buffer);

            if(recommendedTime > baseTime) {
                //추천 시간이 현재 시간보다 미래일 경우
            }else if((mDailyRecordItem.getMillis() + 6*60*60*1000) < baseTime ){
                //기록 시간이 현재 시간보다 6시간 이전일 경우
                recommendedTime = baseTime + timeFromLastFeed;
            }else {
                //나머지 경우 - buffer 시간을 더하고 현재 시간보다 이전인 경우
                recommendedTime = baseTime;
            }

            // The Intent is built from getLifecycleActivity, so this only works while the fragment
            // is attached.
            Intent intent = new Intent(getLifecycleActivity(), AlarmMain.class);
            intent.putExtra("extra_key_recommended_time", recommendedTime);
            startActivity(intent);
        }
    };

    /**
     * Save button. A pending local image is uploaded first, and the future-time check and save run
     * in the task's callback. Otherwise the check and save run at once. The Save menu item and the
     * retry dialog follow the same sequence.
     */
    private View.OnClickListener onSaveItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Second taps within 1000 ms are dropped, so one tap cannot launch two uploads or two
            // saves.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "Save " + mDailyRecordItem.getType());

            // Uploading before saveItem lets the server image id reach the item first. If the
            // upload fails, the callback is not run and showImageUploadFailDialog takes over.
            if (!TextUtils.isEmpty(mAddImagePath)) {
                new UploadActivityImageTask(new ImageTaskFinishListener() {
                    @Override
                    public void finish(String resultImageId) {
                        //Future time check
                        if(checkFutureTime()) {
                            showWarningFutureTime();
                        }else {
                            saveItem();
                        }
                    }
                }).execute(mAddImagePath); //아직 업로드 안된 사진은 filePath들어있음.("/mnt/sdcard/DCIM/Camera/20140414.jpg");
            } else if (checkFutureTime()) {
                showWarningFutureTime();
            } else {
                saveItem();
            }
        }
    };

    private View.OnClickListener onCancelItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "Cancel");

            cancelItem();
        }
    };

    /**
     * Returns the current item, including any unit conversion and edits made so far, with
     * RESULT_CANCELED. The activity's own launch intent is reused as the result data.
     */
    private void cancelItem() {
        Intent data = getLifecycleActivity().getIntent();
        data.putExtra("DailyRecordItem", mDailyRecordItem);
        getLifecycleActivity().setResult(Activity.RESULT_CANCELED, data);
        getLifecycleActivity().finish();
    }

    /**
     * True only when the start is strictly after the current time; the end time is not checked.
     */
    private boolean checkFutureTime() {
        return mDailyRecordItem.getMillis()
                > System.currentTimeMillis() ? true : false;
    }

    /**
     * Same result path as save, with RESULT_OK. The extra "ResultOptionForDeleteItem" = true lets
     * the caller tell a delete from a save.
     */
    private void deleteItem() {
        Intent data = getLifecycleActivity().getIntent();
        data.putExtra("DailyRecordItem", mDailyRecordItem);
        data.putExtra("ResultOptionForDeleteItem", true);
        getLifecycleActivity().setResult(Activity.RESULT_OK, data);
        getLifecycleActivity().finish();
    }

    /**
     * Breast feeding layout. initCommon must run first, because it creates the broadcaster and
     * mMemoView that the lines below use. The two-sided duration view is then bound and registered
     * for time broadcasts.
     */
    private void initMotherMilk() {
        initCommon();

        mMotherMilkSpentTimeView = mRootView.findViewById(R.id.motherMilkSpentTimeView);
        mMotherMilkSpentTimeView.init(mDailyRecordItem);
        mMotherMilkSpentTimeView.setOnAddAlarm(onAddAlarm);
        mMotherMilkSpentTimeView.setOnMotherMilkRecordChanged(onMotherMilkTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mMotherMilkSpentTimeView);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnMM))
                .init("favoritesForMemoOnMM", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.no_burp)
                });
    }

    /**
     * Bottle (pumped milk) layout: an amount view with the alarm button, plus a single-duration
     * view whose initial expansion comes from the saved per-type preference.
     */
    private void initMotherMilkBottle() {
        initCommon();

        mAmountView = mRootView.findViewById(R.id.amountView);
        mAmountView.init(mDailyRecordItem);
        mAmountView.setOnAddAlarm(onAddAlarm);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnMMB))
                .init("favoritesForMemoOnMMB", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.lactobacillus),
                        getString(R.string.vitamin_d)
                });
    }

    /**
     * Pumping layout: the two-sided duration view, as for breast feeding, plus an amount view that
     * can be per side or total.
     */
    private void initMotherMilkPump() {
        initCommon();

        mMotherMilkSpentTimeView = mRootView.findViewById(R.id.motherMilkSpentTimeView);
        mMotherMilkSpentTimeView.init(mDailyRecordItem);
        mMotherMilkSpentTimeView.setOnAddAlarm(onAddAlarm);
        mMotherMilkSpentTimeView.setOnMotherMilkRecordChanged(onMotherMilkTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mMotherMilkSpentTimeView);

        mPumpingAmountView = mRootView.findViewById(R.id.pumpingAmountView);
        // Per-side mode is restored from PREF with a default of false. The listener passed next
        // writes later toggles back.
        boolean isPumpingAmountTypeBoth = getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_PUMPING_AMOUNT_TYPE_IS_BOTH, false);
        mPumpingAmountView.init(mDailyRecordItem, isPumpingAmountTypeBoth, onPumpingAmountTypeChangedListener);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnMMP))
                .init("favoritesForMemoOnMMP", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.mother_milk_pump_favorite_default_1)
                });
    }

    /**
     * Dried milk layout. The duration view is bound and registered before the amount view, which
     * also receives the activity.
     */
    private void initDryMilk() {
        initCommon();

        mDriedMilkAmountView = mRootView.findViewById(R.id.driedMilkAmountView);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        mDriedMilkAmountView.init(mDailyRecordItem, getLifecycleActivity());
        mDriedMilkAmountView.setOnAddAlarm(onAddAlarm);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnDM))
                .init("favoritesForMemoOnDM", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.lactobacillus),
                        getString(R.string.vitamin_d)
                });
    }

    /**
     * Weaning food layout: item name with the alarm button, amount, and a single-duration view.
     * The item-name favourites are tinted with the weaning colour.
     */
    private void initFood() {
        initCommon();

        mItemNameView = mRootView.findViewById(R.id.itemNameView);
        mItemNameView.init(mDailyRecordItem);
        mItemNameView.setOnAddAlarm(onAddAlarm);

        mAmountView = mRootView.findViewById(R.id.amountView);
        mAmountView.init(mDailyRecordItem);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        int iconTextColor = ContextCompat.getColor(getLifecycleActivity(), R.color.white);
        int iconBgColor = ContextCompat.getColor(getLifecycleActivity(), R.color.weaning);

        // In dark theme the button background is darkened by a factor of 0.1; otherwise the plain
        // colour is used. The text stays white either way.
        int resultIconBgColor = Util.isDarkTheme(getLifecycleActivity().getApplicationContext())
                ? Util.getColorDarker(iconBgColor, 0.1f) : iconBgColor;
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForFD_itemName))
                .init("foodFavorite", mItemNameView.getEditText(), getLifecycleActivity()
                        , resultIconBgColor, iconTextColor, new String[] {
                        getString(R.string.food_favorite_default_1),
                        getString(R.string.food_favorite_default_2),
                        getString(R.string.food_favorite_default_3)
                        });
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForFD_memo))
                .init("foodFavoriteMemo", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.food_favorite_memo_default_1)
                });
    }

    /**
     * Diaper layout. The poo detail view follows the waste choice, and the settings button edits
     * which waste type a short or long click selects.
     */
    private void initDiaper() {
        initCommon();

        mPooTypeView = mRootView.findViewById(R.id.pooTypeView);
        mPooTypeView.init(mDailyRecordItem);

        mDiaperTypeView = mRootView.findViewById(R.id.diaperTypeView);
        mDiaperTypeView.init(mDailyRecordItem, new DiaperTypeView.OnDiaperViewChangedListener() {
            @Override
            public void onCheckChanged(String v) {
                // The waste value is stored on every change. "pee" hides the poo view and clears
                // the poo colour so an earlier choice is not saved with a pee record. Any other
                // value shows the view again.
                mDailyRecordItem.setWaste(v);
                if (v.equals("pee")) {
                    //소변 일 경우
                    mPooTypeView.setVisibility(View.GONE);
                    mDailyRecordItem.setPooColor(null);
                } else {
                    //대변 일 경우
                    mPooTypeView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onSettingClick() {
                // The dialog is seeded with the stored choices, or "pee" for a short click and
                // "poo" for a long click if nothing has been saved.
                String diaperTypeShortClick = getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                        .getString(PREF_KEY_DIAPER_TYPE_SHORT_CLICK, "pee");

                String diaperTypeLongClick = getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                        .getString(PREF_KEY_DIAPER_TYPE_LONG_CLICK, "poo");

                new DiaperSettingDialog(getLifecycleActivity())
                        .setListener(onDiaperTypeSelectListener)
                        .setShortType(diaperTypeShortClick)
                        .setLongType(diaperTypeLongClick)
                        .getDialog()
                        .show();
            }
        });

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnDP))
                .init("favoritesForMemoOnDP", mMemoView.getEditText(), getLifecycleActivity(),
                new String[] {
                        getString(R.string.diarrhea),
                        getString(R.string.constipation)
                });
    }

    /**
     * Bath layout: only the common views plus a single-duration view.
     */
    private void initBath() {
        initCommon();

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnBT))
                .init("favoritesForMemoOnBT", mMemoView.getEditText(), getLifecycleActivity(),
                        new String[] { getString(R.string.bath_favorite_moisturizer) });
    }

    /**
     * Etc layout: item name with the alarm button and a duration view, plus tinted favourites for
     * the name and plain favourites for the memo.
     */
    private void initEtc() {
        initCommon();

        mItemNameView = mRootView.findViewById(R.id.itemNameView);
        mItemNameView.init(mDailyRecordItem);
        mItemNameView.setOnAddAlarm(onAddAlarm);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        int iconTextColor = ContextCompat.getColor(getLifecycleActivity(), R.color.white);
        int iconBgColor = ContextCompat.getColor(getLifecycleActivity(), R.color.etc);

        int resultIconBgColor = Util.isDarkTheme(getLifecycleActivity().getApplicationContext())
                ? Util.getColorDarker(iconBgColor, 0.1f) : iconBgColor;
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForEtc_itemName))
                .init("etcFavorite", mItemNameView.getEditText(), getLifecycleActivity()
                        , resultIconBgColor, iconTextColor
                        , new String[] {
                                getString(R.string.etc_favorite_default_1),
                                getString(R.string.etc_favorite_default_2)
                        });
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForEtc_memo))
                .init("etcFavoriteMemo", mMemoView.getEditText(), getLifecycleActivity()
                        ,new String[] {
                                getString(R.string.etc_favorite_memo_default_1)
                        });
    }

    /**
     * Hospital layout. The type view drives the info view, and any medications stored in the
     * hospital details JSON are merged into the memo text.
     */
    private void initHospital() {
        initCommon();

        mHospitalTypeView = mRootView.findViewById(R.id.hospitalTypeView);
        mHospitalTypeView.init(mDailyRecordItem, new HospitalTypeView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(String v) {
                Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "hospitalType" + v);

                // mHospitalInfoView is assigned only after the type view is initialised, so this
                // guard covers a callback that fires during that init.
                if (mHospitalInfoView != null) {
                    mHospitalInfoView.updateUi(v);
                }
            }
        });

        mHospitalInfoView = mRootView.findViewById(R.id.hospitalInfoView);
        mHospitalInfoView.init(mDailyRecordItem);

        // Merge example: medication names "A, B" and memo "B, note" give "A, B, B, note", and
        // removeDuplicateString reduces that to "A, B, note". Nothing changes when parsing yields
        // null or the array is empty.
        Gson gson = new Gson();

        OptionHospital optionHospital = gson.fromJson(mDailyRecordItem.getHospitalDetails(), OptionHospital.class);
        if (optionHospital != null && optionHospital.getMedications() != null
                && optionHospital.getMedications().length > 0) {
            String memo = getMedicinListString(optionHospital.getMedications());
            // The separator is only added when at least one medication name was found, so an
            // unknown code list does not leave a leading comma.
            memo += !TextUtils.isEmpty(memo) ? ", " : "";
            memo += mMemoView.getMemo() != null ? mMemoView.getMemo() : "";
            memo = removeDuplicateString(memo);
            mMemoView.setMemo(memo);
        }

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForHO))
                .init("favoritesForMemoOnHO", mMemoView.getEditText(), getLifecycleActivity()
                        , new String[] {
                                getString(R.string.hospital_favorite_default_1),
                                getString(R.string.hospital_favorite_default_2)
                        });
    }

    /**
     * Temperature layout: the temperature view shows the value already converted to the settings
     * unit in onCreate.
     */
    private void initTemperature() {
        initCommon();

        mTemperatureView = mRootView.findViewById(R.id.temperView);
        mTemperatureView.init(mDailyRecordItem);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForTemper))
                .init("favoriteButtonsForTemper", mMemoView.getEditText(), getLifecycleActivity()
                , new String[] {
                        getString(R.string.temper_favorite_default_1),
                        getString(R.string.temper_favorite_default_2),
                        getString(R.string.temper_favorite_default_3),
                        getString(R.string.temper_favorite_default_4)
                });
    }

    /**
     * Sleep layout. The duration section is always expanded (true) instead of reading a
     * preference, since "sleep" has no expansion key.
     */
    private void initSleep() {
        initCommon();

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, true);
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        mSleepTypeView = mRootView.findViewById(R.id.sleepTypeView);
        mSleepTypeView.init(mDailyRecordItem, new SleepTypeView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(String sleepType) {
                Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "SleepType_" + sleepType);
            }
        });

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnSL))
                .init("favoritesForMemoOnSL", mMemoView.getEditText(), getLifecycleActivity()
                        , new String[] {
                                getString(R.string.wake_up_often),
                                getString(R.string.sleep_with_lullaby)
                        });
    }

    /**
     * Medicine layout. MedicineView gets its own favourites key and defaults for the medicine
     * name, separate from the memo favourites below.
     */
    private void initMedicine() {
        initCommon();

        mMedicineView = mRootView.findViewById(R.id.medicineView);
        mMedicineView.init(getLifecycleActivity(), mDailyRecordItem, "favoriteButtonsForMedicineInner", new String[] {
                        getString(R.string.medicine_inner_favorite_default_1),
                        getString(R.string.medicine_inner_favorite_default_2),
                        getString(R.string.medicine_inner_favorite_default_3),
                        getString(R.string.medicine_inner_favorite_default_4)
                });

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMedicine))
                .init("favoriteButtonsForMedicine", mMemoView.getEditText(), getLifecycleActivity(), new String[] {
                        getString(R.string.medicine_favorite_default_1),
                        getString(R.string.medicine_favorite_default_2)
                });
    }

    /**
     * Snack layout: the same arrangement as weaning food, with the snack colour for the item-name
     * favourites.
     */
    private void initSnack() {
        initCommon();

        mItemNameView = mRootView.findViewById(R.id.itemNameView);
        mItemNameView.init(mDailyRecordItem);

        mAmountView = mRootView.findViewById(R.id.amountView);
        mAmountView.init(mDailyRecordItem);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        int iconTextColor = ContextCompat.getColor(getLifecycleActivity(), R.color.white);
        int iconBgColor = ContextCompat.getColor(getLifecycleActivity(), R.color.snack);

        int ResultIconBgColor = Util.isDarkTheme(getLifecycleActivity().getApplicationContext())
                ? Util.getColorDarker(iconBgColor, 0.1f) : iconBgColor;
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForSnack_ItemName))
                .init("snackFavorite", mItemNameView.getEditText(), getLifecycleActivity()
                        , ResultIconBgColor, iconTextColor, new String[] {
                                getString(R.string.snack_favorite_default_1),
                                getString(R.string.snack_favorite_default_2),
                                getString(R.string.snack_favorite_default_3)
                        });
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForSnack_memo))
                .init("snackFavoriteMemo", mMemoView.getEditText(), getLifecycleActivity()
                        , new String[] {
                                getString(R.string.snack_favorite_memo_default_1),
                                getString(R.string.snack_favorite_memo_default_2)
                        });
    }

    /**
     * Milk layout: amount and single duration. The memo favourites get null, so there are no
     * default labels.
     */
    private void initMilk() {
        initCommon();

        mAmountView = mRootView.findViewById(R.id.amountView);
        mAmountView.init(mDailyRecordItem);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnMK))
                .init("favoritesForMemoOnMK", mMemoView.getEditText(), getLifecycleActivity()
                        , null);
    }

    /**
     * Water layout: the same as milk.
     */
    private void initWater() {
        initCommon();

        mAmountView = mRootView.findViewById(R.id.amountView);
        mAmountView.init(mDailyRecordItem);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForMemoOnWT))
                .init("favoritesForMemoOnWT", mMemoView.getEditText(), getLifecycleActivity()
                        , null);
    }

    /**
     * Play layout: item name (without the alarm button) and a duration view, with tinted name
     * favourites.
     */
    private void initPlay() {
        initCommon();

        mItemNameView = mRootView.findViewById(R.id.itemNameView);
        mItemNameView.init(mDailyRecordItem);

        mSpentTimeView = mRootView.findViewById(R.id.spentTimeView);
        mSpentTimeView.init(mDailyRecordItem, isExpandSpentTime());
        mSpentTimeView.setOnSpentTimeChanged(onSpentTimeChanged);
        mTimeChangeBroadcaster.addReceiver(mSpentTimeView);

        int iconTextColor = ContextCompat.getColor(getLifecycleActivity(), R.color.white);
        int iconBgColor = ContextCompat.getColor(getLifecycleActivity(), R.color.play);

        int resultIconBgColor = Util.isDarkTheme(getLifecycleActivity().getApplicationContext())
                ? Util.getColorDarker(iconBgColor, 0.1f) : iconBgColor;
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForPlay_itemName))
                .init("playFavorite", mItemNameView.getEditText(), getLifecycleActivity()
                ,resultIconBgColor, iconTextColor, new String[] {
                        getString(R.string.play_favorite_default_1),
                        getString(R.string.play_favorite_default_2)
                        });
        ((QuickMemoLayout) mRootView.findViewById(R.id.favoriteButtonsForPlay_memo))
                .init("playFavoriteMemo", mMemoView.getEditText(), getLifecycleActivity()
                        , new String[] {
                                getString(R.string.play_favorite_memo_default_1),
                        getString(R.string.play_favorite_memo_default_2)
                        });
    }

    /**
     * Shared setup that every type-specific init calls first. It rebuilds the broadcaster, shows
     * the not-synced banner, and wires the start time, memo/picture and save/cancel views. The
     * type-specific init then adds its duration view to the same broadcaster.
     */
    private void initCommon() {
        // 기존 브로드캐스터를 정리하고 새로 생성
        if (mTimeChangeBroadcaster != null) {
            // Clearing the old broadcaster drops receivers from an earlier view hierarchy, so they
            // get no updates once a new one is built.
            mTimeChangeBroadcaster.clear();
            mTimeChangeBroadcaster = null;
        }
        mTimeChangeBroadcaster = new TimeChangedBroadcaster();

        mLayoutNotSynced = mRootView.findViewById(R.id.lyNotSynced);
        // Any dirty value above 0 shows the banner; 0 or less hides it.
        if (mDailyRecordItem.getDirty() > 0) {
            mLayoutNotSynced.setVisibility(View.VISIBLE);
        } else {
            mLayoutNotSynced.setVisibility(View.GONE);
        }

        mStartTimeView = mRootView.findViewById(R.id.startTimeView);
        mStartTimeView.init(mDailyRecordItem);
        // Start-time edits. With an active end time, the end is kept but pushed to no earlier than
        // the start and no more than the type's maximum after it. Example: start 10:00 with end
        // 9:50 moves the end to 10:00. With a 120-minute maximum, start 10:00 and end 13:00 moves
        // the end to 12:00. The durations are then recomputed for the new span.
        mStartTimeView.setOnStartTimeChanged(new StartTimeView.OnStartTimeChanged() {
            @Override
            public void onChanged(long startTime) {
                mDailyRecordItem.setMillis(startTime);
                if (mStartTimeView.isEndTimeActivated()) {

                    long endTime = mDailyRecordItem.getEndMillis();
                    int maxSpentTime = TimeChangedHelper.getMaxSpentTime(mDailyRecordItem.getType());
                    // portion is measured against the end before it is adjusted. When start > end,
                    // only the first adjustment below applies.
                    int portion = TimeChangedHelper.getExplicitSpentTime(endTime, startTime); //interval 포함된 간격

                    if (startTime > endTime) {
                        endTime = startTime;
                    }
                    if (portion > maxSpentTime) {
                        endTime = startTime + (maxSpentTime * 60 * 1000L);
                    }
                    mDailyRecordItem.setEndMillis(endTime);

                    int sp1 = 0;
                    int sp2 = 0;
                    boolean hasSecondSpentTime = false;

                    // The two-sided view wins when present. Next is the single-duration view.
                    // Layouts with neither view, such as diaper or temperature, use
                    // TimeChangedHelper with the item's type.
                    if (mMotherMilkSpentTimeView != null) {
                        hasSecondSpentTime = true;

                        MotherMilkSpentTimeView.MotherMilkSpentTime spentTime
                                = mMotherMilkSpentTimeView.calculateSpentTimeForStartMillis(startTime, endTime);
                        sp1 = spentTime.time;
                        sp2 = spentTime.time2;
                        mDailyRecordItem.setSpentTime(sp1);
                        mDailyRecordItem.setSpentTime2(sp2);
                    } else if(mSpentTimeView != null){
                        hasSecondSpentTime = false;

                        sp1 = mSpentTimeView.calculateSpentTime(startTime, mDailyRecordItem.getEndMillis());
                        mDailyRecordItem.setSpentTime(sp1);
                    }else {
                        hasSecondSpentTime = false;

                        sp1 = TimeChangedHelper.getSpentTime(mDailyRecordItem.getType(), startTime, mDailyRecordItem.getEndMillis());
                        mDailyRecordItem.setSpentTime(sp1);
                    }

                    // Tag 2 is sent with both durations and the position only when the two-sided
                    // view supplied them.
                    if(hasSecondSpentTime) {
                        mTimeChangeBroadcaster.broadcastChangedTime(2, startTime, mDailyRecordItem.getEndMillis(), mDailyRecordItem.getPosition(), mDailyRecordItem.getSpentTime(), mDailyRecordItem.getSpentTime2());
                    }else {
                        mTimeChangeBroadcaster.broadcastChangedTime(2, startTime, mDailyRecordItem.getEndMillis(), mDailyRecordItem.getSpentTime());
                    }
                } else {
                    // With the end inactive, the end is derived from start plus the stored
                    // durations and only broadcast; the item's end millis is left as it was.
                    // saveItem recomputes an end that ends up before the start.
                    long endTime = TimeChangedHelper.getEndTime(mDailyRecordItem, startTime);

                    mTimeChangeBroadcaster.broadcastChangedTime(2, startTime, endTime);
                }
            }
        });
        // The end time from the callback is ignored. The dialog is seeded from the item's current
        // start and end.
        mStartTimeView.setOnRequestEndTimeChange(new StartTimeView.OnRequestEndTimeChange() {
            @Override
            public void onRequestEndTimeChange(long endTime) {
                showEndTimeInputDialog(mDailyRecordItem.getMillis(), mDailyRecordItem.getEndMillis());
            }
        });
        // The start view is registered after its listeners are set. The type-specific duration
        // view is added to the same broadcaster afterwards.
        mTimeChangeBroadcaster.addReceiver(mStartTimeView);

        mMemoView = mRootView.findViewById(R.id.memoView);
        // Choosing an image opens the photo album, with "diaper" passed for diaper records. The
        // picked path comes back through the listener installed by setPhotoAlbumManager.
        mMemoView.init(getLifecycleActivity(), mDailyRecordItem, new PictureView.ImageChangedListener() {
            @Override
            public void onImageChanged(PictureView v) {
                // 다이어퍼 타입이면 카메라 실행을 바로 할 수 있도록 함.
                if("diaper".equals(mDailyRecordItem.getType())) {
                    PhotoAlbumManager.startForDailyRecord(getLifecycleActivity(), "diaper");
                }else {
                    PhotoAlbumManager.startForDailyRecord(getLifecycleActivity());
                }
            }

            @Override
            public void onImageDeleted(PictureView v) {
                // Deleting clears the server id, the picture view's changed info and the pending
                // path. A later save then neither uploads nor keeps the old image id.
                mDailyRecordItem.setImageId(null);

                mPictureView.removeImageInfo();
                mAddImagePath = null;
            }
        });
        // The picture view is owned by the memo view. saveItem, the upload task and the album
        // listener all use it through this field.
        mPictureView = mMemoView.getPictureView();

        mSaveView = mRootView.findViewById(R.id.saveView);
        mSaveView.init(mDailyRecordItem);
        mSaveView.setOnSaveClickListener(onSaveItem);
        mSaveView.setOnCancelClickListener(onCancelItem);
    }

    /**
     * Copies the editor state into the item and returns it with RESULT_OK. The end is repaired
     * first, then amounts, unit, name and sleep date are collected per type, standard-unit values
     * are derived, the image id is settled, and the item is marked dirty before the activity
     * finishes.
     */
    private void saveItem() {
        // An end before the start is replaced by start plus the stored durations, as getEndTime
        // computes it elsewhere.
        if (mDailyRecordItem.getEndMillis() < mDailyRecordItem.getMillis()) {
            long endTime = TimeChangedHelper.getEndTime(mDailyRecordItem, mDailyRecordItem.getMillis());
            mDailyRecordItem.setEndMillis(endTime);
        }

        String memo = mMemoView.getMemo();

        // Zeros and an empty name are the values for types that set nothing. setItemName and
        // setAmountWithUnit run for every type, so a diaper or bath record is saved with amount 0
        // and name "".
        float amount = 0;
        float leftAmount = 0;
        float rightAmount = 0;
        float amountStandard = 0;
        String volumeUnit = mVolumeUnitBySettings;
        String itemName = "";
        String targetDate = null;

        //모유수유(직접수유) - Nothing to do
        if ("breast_feeding".equals(mDailyRecordItem.getType())) {

        } else if ("pumping".equals(mDailyRecordItem.getType())) {

            // Per-side mode fills left and right and leaves the total at 0. Otherwise only the
            // total is set and both sides stay 0.
            if (mPumpingAmountView.isAmountTypeIsBoth()) {
                volumeUnit = mVolumeUnitBySettings;
                leftAmount = mPumpingAmountView.getLeftAmount();
                rightAmount = mPumpingAmountView.getRightAmount();
            } else {
                volumeUnit = mVolumeUnitBySettings;
                amount = mPumpingAmountView.getAmount();
            }
            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);

        } else if ("pumped_milk".equals(mDailyRecordItem.getType())) {

            amount = mAmountView.getAmount();
            volumeUnit = mVolumeUnitBySettings;
            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);

        } else if ("dried_milk".equals(mDailyRecordItem.getType())) {

            amount = mDriedMilkAmountView.getAmount();
            volumeUnit = mVolumeUnitBySettings;
            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);

        } else if ("milk".equals(mDailyRecordItem.getType())
                || "water".equals(mDailyRecordItem.getType())) {

            amount = mAmountView.getAmount();
            volumeUnit = mVolumeUnitBySettings;
            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);
        } else if ("weaning".equals(mDailyRecordItem.getType())) {

            // Weaning takes its unit from the amount view rather than from settings, and computes
            // its own standard value with the weaning conversion.
            amount = mAmountView.getAmount();
            volumeUnit = mAmountView.getUnit();
            itemName = mItemNameView.getItemName();

            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);
            amountStandard = UnitUtils.getWeaningValueInStandardUnit(getContext(), amount, volumeUnit);
        } else if ("diaper".equals(mDailyRecordItem.getType())) {
            // nothing to do ( pooState || pooColor ||  waste )
        } else if ("bath".equals(mDailyRecordItem.getType())) {
            // nothing to do
        } else if ("etc".equals(mDailyRecordItem.getType())) {
            itemName = mItemNameView.getItemName();
        } else if ("sleep".equals(mDailyRecordItem.getType())) {

            // Sleep computes a target date from start, duration and sleep type. It is applied
            // below only when not null.
            int spentTime = mSpentTimeView.getSpentTime();
            long startTime = mDailyRecordItem.getMillis();
            String sleepType = mDailyRecordItem.getSleep();
            targetDate = ActivityRecordDatabaseHelper.getTargetDateOfSleep(startTime, spentTime, sleepType);
        } else if ("hospital".equals(mDailyRecordItem.getType())) {

            // The hospital info view writes its own fields directly into the item.
            mHospitalInfoView.setHospitalInfo(mDailyRecordItem);

        } else if ("temperature".equals(mDailyRecordItem.getType())) {

            // The temperature is stored in the amount field, with mVolumeUnitBySettings (the
            // temperature unit from onCreate) as its unit.
            amount = mTemperatureView.getTemperature();

        } else if ("medicine".equals(mDailyRecordItem.getType())) {

            itemName = mMedicineView.getMedicine();

        } else if ("snack".equals(mDailyRecordItem.getType())) {
            amount = mAmountView.getAmount();
            volumeUnit = mAmountView.getUnit();
            amountStandard = UnitUtils.getWeaningValueInStandardUnit(getContext(), amount, volumeUnit);
            itemName = mItemNameView.getItemName();

            AmountPref.putAmountToPref(getContext(), mDailyRecordItem.getType(), amount);

        } else if ("play".equals(mDailyRecordItem.getType())) {

            itemName = mItemNameView.getItemName();
        }

        // amountStandard is positive only for weaning or snack with a positive amount. In every
        // other case the standard value is recomputed as a volume conversion using the unit just
        // set on the item.
        mDailyRecordItem.setAmountWithUnit(amount, volumeUnit);
        if (amountStandard > 0) {
            mDailyRecordItem.setAmountStd(amountStandard);
        } else {
            amountStandard = UnitUtils.getVolumeValueInStandardUnit(getContext(), amount, mDailyRecordItem.getVolumeUnit());
            mDailyRecordItem.setAmountStd(amountStandard);
        }
        mDailyRecordItem.setLeftAmount(leftAmount);
        // Left and right standard values are converted for every type. Outside per-side pumping
        // they come from 0.
        mDailyRecordItem.setLeftAmountStd(UnitUtils.getVolumeValueInStandardUnit(getContext(), leftAmount, mDailyRecordItem.getVolumeUnit()));
        mDailyRecordItem.setRightAmount(rightAmount);
        mDailyRecordItem.setRightAmountStd(UnitUtils.getVolumeValueInStandardUnit(getContext(), rightAmount, mDailyRecordItem.getVolumeUnit()));

        mDailyRecordItem.setItemName(itemName);
        mDailyRecordItem.setMemo(memo);
        if (targetDate != null) {
            mDailyRecordItem.setTargetDate(targetDate);
        }

        // A changed image takes priority over the original. The item's image id is only
        // overwritten when that image is a server image with a non-empty id, so a local-only image
        // leaves the id as it was.
        ImageInfo imageInfo = null;
        if (mPictureView.hasChangedImageInfo()) {
            imageInfo = mPictureView.getChangedImageInfo();
        } else {
            imageInfo = mPictureView.getOriginalImageInfo();
        }
        if (imageInfo != null && imageInfo.isSeverImage() && !TextUtils.isEmpty(imageInfo.getServerImageId())) {
            mDailyRecordItem.setImageId(imageInfo.getServerImageId());
        }
        // Dirty 1 and a fresh update time are set on every save. The caller receives the item
        // under the same "DailyRecordItem" extra used for cancel and delete.
        mDailyRecordItem.setDirty(1);
        mDailyRecordItem.setUpdatedAt(System.currentTimeMillis());

        Intent data = getLifecycleActivity().getIntent();
        data.putExtra("DailyRecordItem", mDailyRecordItem);
        getLifecycleActivity().setResult(Activity.RESULT_OK, data);
        getLifecycleActivity().finish();
    }

    /**
     * Public entry that returns the item with RESULT_CANCELED, the same way the cancel button
     * does.
     */
    public void doCancel() {
        cancelItem();
    }

    /**
     * Returns getActivity(), which is null while the fragment is not attached. Every caller here
     * assumes it is attached.
     */
    public Activity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Loads the item and days from the arguments and converts the amount into display units before
     * any view is built. Without arguments mDailyRecordItem stays null and onCreateView returns
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup appication context
        Context appContext = getLifecycleActivity().getApplicationContext();
        // SettingsUtil is initialised with the application context before any getInstance call
        // here or in the listeners.
        SettingsUtil.initializeInstance(appContext);

        if (getArguments() != null) {
            days = getArguments().getInt(EDIT_ARG_DAYS, 0);
            mDailyRecordItem = (DailyRecordItem) getArguments().getSerializable("DailyRecordItem");
            if (mDailyRecordItem == null) {
                Util.showToast(getLifecycleActivity(), getString(R.string.error));
                getLifecycleActivity().finish();
                return;
            } else {
                try {
                    // 텍스트 수정 전 데이터 넣어둠
                    mOriginDailyRecordItem = (DailyRecordItem) mDailyRecordItem.clone();
                } catch (CloneNotSupportedException cloneErr) {
                    Log.e(TAG, "Clone error: " + Log.getStackTraceString(cloneErr));
                }
            }

            // Temperature converts the stored value with convertTemperatureValue and relabels it
            // with the system temperature unit. mIsStandardVolumeUnitUsedBySettings is only
            // assigned in this branch.
            if ("temperature".equals(mDailyRecordItem.getType())) {
                mIsStandardVolumeUnitUsedBySettings = SettingsUtil.getInstance().getStandardTempUnitUsed();
                mVolumeUnitBySettings = UnitUtils.getSystemTemperatureUnit(appContext);
                float convertedValue = UnitUtils.convertTemperatureValue(mDailyRecordItem.getAmount(), mDailyRecordItem.getVolumeUnit());
                mDailyRecordItem.setAmountWithUnit(convertedValue, mVolumeUnitBySettings);
            } else if ("weaning".equals(mDailyRecordItem.getType())
                    || "snack".equals(mDailyRecordItem.getType())) {
                boolean isStandardWeaningUnitUsedBySettings = SettingsUtil.getInstance().getStandardWeaningUnitUsed();
                boolean itemUnitWeaningFlag = UnitUtils.isStandardWeaningUnit(appContext, mDailyRecordItem.getVolumeUnit());
                float convertedValue = 0;
                // When the settings flag and the item's own unit disagree on being standard,
                // amount and unit are kept as stored. Otherwise the value is converted, and the
                // unit becomes the system volume unit when the standard unit is on, or the feed
                // weight unit when it is off.
                if (isStandardWeaningUnitUsedBySettings != itemUnitWeaningFlag) {
                    // 예외적으로 표준 이유식 단위를 사용하는 경우하고 DailyRecordItem 의 단위가 서로 다른 경우는 (표준 이유식 단위를 사용하지 않다가 표준 이유식 단위를)
                    // amount 와 단위를 편집에서 모양새 유지를 위해서 그대로 사용한다.
                    convertedValue = mDailyRecordItem.getAmount();
                    mVolumeUnitBySettings = mDailyRecordItem.getVolumeUnit();
                } else {
                    convertedValue = UnitUtils.convertWeaningUnitValue(mDailyRecordItem.getAmount(), mDailyRecordItem.getVolumeUnit());
                    mVolumeUnitBySettings = isStandardWeaningUnitUsedBySettings
                            ? UnitUtils.getSystemVolumeUnit(appContext) : UnitUtils.getSystemFeedWeightUnit(appContext);
                }
                mDailyRecordItem.setAmountWithUnit(convertedValue, mVolumeUnitBySettings);
            } else if ("pumping".equals(mDailyRecordItem.getType())) {
                mVolumeUnitBySettings = UnitUtils.getSystemVolumeUnit(appContext);
                float amountConversion = UnitUtils.convertVolumeUnitValue(mDailyRecordItem.getAmount(), mDailyRecordItem.getVolumeUnit());
                float leftAmountConversion = UnitUtils.convertVolumeUnitValue(mDailyRecordItem.getLeftAmount(), mDailyRecordItem.getVolumeUnit());
                float rightAmountConversion = UnitUtils.convertVolumeUnitValue(mDailyRecordItem.getRightAmount(), mDailyRecordItem.getVolumeUnit());
                mDailyRecordItem.setAmountWithUnit(amountConversion, mVolumeUnitBySettings);
                mDailyRecordItem.setLeftAmount(leftAmountConversion);
                mDailyRecordItem.setRightAmount(rightAmountConversion);
            } else {
                // 단위 컨버전 (설정화면의 단위로 변환).
                float convertedValue = UnitUtils.convertVolumeUnitValue(mDailyRecordItem.getAmount(), mDailyRecordItem.getVolumeUnit());
                mVolumeUnitBySettings = UnitUtils.getSystemVolumeUnit(appContext);
                mDailyRecordItem.setAmountWithUnit(convertedValue, mVolumeUnitBySettings);
            }
        }

        // Enables the options menu, which onCreateOptionsMenu fills with edit_menu; its delete and
        // save items are handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_menu, menu);
    }

    /**
     * Shows a date-time picker for the end time. On confirm, the start, durations and broadcast
     * are reconciled with the chosen end.
     */
    private void showEndTimeInputDialog(final long startMillis, long endMillis) {
        final Dialog dialog = new Dialog(getLifecycleActivity(), R.style.customDialogThemeWithBackgroundTransparent);
        dialog.setContentView(R.layout.dialog_datetime_picker);

        TextView title = dialog.findViewById(R.id.tvTitle);
        title.setText(R.string.edit_end_time);

        final DateTimePicker fDateTimePicker = dialog.findViewById(R.id.dateTimePicker);

        // 종료시간이 없거나 시작시간보다 이전이면 소요시간으로 종료시간을 계산
        if (endMillis < startMillis || endMillis <= 0) {
            long spentTime1 = 0;
            long spentTime2 = 0;
            String type = mDailyRecordItem.getType();
            String position = mDailyRecordItem.getPosition();

            //값을 새로 만들어야 한다.
            if("breast_feeding".equals(type)
                    || "pumping".equals(type)) {
                MotherMilkSpentTimeView.MotherMilkSpentTime spentTime = mMotherMilkSpentTimeView.getSpentTime();
                spentTime1 = spentTime.time;
                spentTime2 = spentTime.time2;
            }else if("pumped_milk".equals(type)
                    || "dried_milk".equals(type)
                    || "weaning".equals(type)
                    || "bath".equals(type)
                    || "snack".equals(type)
                    || "milk".equals(type)
                    || "water".equals(type)
                    || "play".equals(type)
                    || "etc".equals(type)
                    || "sleep".equals(type)) {
                spentTime1 = mSpentTimeView.getSpentTime();
            }else{
                spentTime1 = mDailyRecordItem.getSpentTime();
            }

            // With durations 10 and 15 from a 10:00 start, position "BL=R" uses the larger value
            // and gives 10:15; any other position adds them and gives 10:25.
            if("BL=R".equals(position)) {
                //Left or Right
                endMillis = startMillis + Math.max(spentTime1, spentTime2)*60*1000;
            }else{
                //Left and Right
                endMillis = startMillis + (spentTime1 + spentTime2)*60*1000;
            }
        }
        fDateTimePicker.setTimeInMillis(endMillis);
        fDateTimePicker.initMode(4);
        fDateTimePicker.setIs24HourView(Util.is24Format(getLifecycleActivity().getApplicationContext()));

        // The option to resync the duration is only offered when a duration view exists to receive
        // it.
        if (mSpentTimeView != null || mMotherMilkSpentTimeView != null) {
            fDateTimePicker.setVisibilitySyncSpentTime(true);
        } else {
            fDateTimePicker.setVisibilitySyncSpentTime(false);
        }

        dialog.findViewById(R.id.btCancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Confirming a new end time first fixes the start so that start <= end and the span is at
        // most the type's maximum. Durations are rewritten only under the conditions below.
        // isStartTimeMoved records that the start had to move, which always forces a full
        // broadcast.
        dialog.findViewById(R.id.btOk_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fDateTimePicker.clearFocus();

                long endMillis = fDateTimePicker.getTimeInMillis();

                // The chosen end is stored first. A single-duration layout also switches its
                // duration section on and saves that expanded state for the type.
                mDailyRecordItem.setEndMillis(endMillis);
                boolean isSpentTimeChanged = true;
                if (mSpentTimeView != null) {
                    setUseSpentTimeToPref(mDailyRecordItem.getType(), true);
                    mSpentTimeView.setUseSpentTime(true);
                }

                long startTime = mDailyRecordItem.getMillis();
                boolean isStartTimeMoved = false;
                int maxSpentTime = TimeChangedHelper.getMaxSpentTime(mDailyRecordItem.getType());
                // Example: end 9:00 with start 10:00 moves the start to 9:00. With a 120-minute
                // maximum, end 14:00 and start 10:00 moves the start to 12:00. Either move sets
                // isStartTimeMoved. portion is measured after the first move and is reused in the
                // conditions below.
                if (startTime > endMillis) {
                    startTime = endMillis;
                    isStartTimeMoved = true;
                }
                int portion = TimeChangedHelper.getExplicitSpentTime(endMillis, startTime); //interval 포함된 간격
                if (portion > maxSpentTime) {
                    startTime = endMillis - (maxSpentTime * 60 * 1000L);
                    isStartTimeMoved = true;
                }
                mDailyRecordItem.setMillis(startTime);

                boolean isSyncSpentTime = fDateTimePicker.getSyncSpentTime();

                // The two-sided durations are recomputed for the clamped span, and old and new
                // totals are compared, combined according to position by getTotalSpentTime.
                if (mMotherMilkSpentTimeView != null) {
                    MotherMilkSpentTimeView.MotherMilkSpentTime spentTime
                            = mMotherMilkSpentTimeView.calculateSpentTimeForEndMills(mDailyRecordItem.getMillis(), endMillis);

                    // endTime 변경에 의한 수동 spentTime 갱신 조건
                    // 1. 현재의 수유간격이 설정된 수유간격을 넘었을 때
                    // 2. 이전 시간보다 바로 지금의 수유간격이 이전보다 작을 때 ( end time 으로 수유 간격을 조절하고 만다 )
                    // 3. 사용자 클릭에 의해 "spentTime 다시 계산" 을 눌렀을 때

                    int oldTimePortion = TimeChangedHelper.getTotalSpentTime(mDailyRecordItem.getType(),
                            mDailyRecordItem.getPosition(), mDailyRecordItem.getSpentTime(), mDailyRecordItem.getSpentTime2());
                    int newTimePortion = TimeChangedHelper.getTotalSpentTime(mDailyRecordItem.getType(),
                            mDailyRecordItem.getPosition(), spentTime.time, spentTime.time2);

                    // Example: old total 30 and a new span giving 20 enters the block; 20 < 30
                    // satisfies the inner test, so both sides are rewritten. A new total of 40
                    // without sync or a start move goes to the else, and only the end is
                    // broadcast.
                    if (newTimePortion < oldTimePortion || newTimePortion < 0 || isSyncSpentTime || isStartTimeMoved) {
                        if (newTimePortion < 0) { // 무조건 수동 동기화하기
                            mDailyRecordItem.setSpentTime(0);
                            mDailyRecordItem.setSpentTime2(0);
                        } else if (isSyncSpentTime || isStartTimeMoved
                                && newTimePortion < oldTimePortion || portion < oldTimePortion) {
                            mDailyRecordItem.setSpentTime(spentTime.time);
                            mDailyRecordItem.setSpentTime2(spentTime.time2);
                        }
                    } else {
                        isSpentTimeChanged = false;
                    }

                    // 소요시간이 그대로면 종료시간만 전달
                    if (!isSpentTimeChanged && !isStartTimeMoved) {
                        mTimeChangeBroadcaster.broadcastEndTime(3, endMillis);
                    } else {
                        mTimeChangeBroadcaster.broadcastChangedTime(3,
                                mDailyRecordItem.getMillis(), endMillis, mDailyRecordItem.getPosition(),
                                mDailyRecordItem.getSpentTime(), mDailyRecordItem.getSpentTime2());
                    }
                } else if (mSpentTimeView != null) {

                    // Single-duration version of the same rules, comparing against the item's one
                    // stored duration. For example, a stored 30 with a new span of 20 rewrites it
                    // to 20.
                    int spentTime = mSpentTimeView.calculateSpentTime(mDailyRecordItem.getMillis(), endMillis);
                    if (spentTime < mDailyRecordItem.getSpentTime() || spentTime < 0 || isSyncSpentTime || isStartTimeMoved) {
                        if (spentTime < 0) { // 무조건 수동 동기화하기
                            mDailyRecordItem.setSpentTime(0);
                        } else if (isSyncSpentTime || isStartTimeMoved
                                && spentTime < mDailyRecordItem.getSpentTime() || portion < mDailyRecordItem.getSpentTime()) {
                            mDailyRecordItem.setSpentTime(spentTime);
                        } else {
                            isSpentTimeChanged = false;
                        }
                    } else {
                        isSpentTimeChanged = false;
                    }

                    // 소요시간이 그대로면 종료시간만 전달
                    if (!isSpentTimeChanged && !isStartTimeMoved)
                    {
                        mTimeChangeBroadcaster.broadcastEndTime(3, endMillis);
                    } else {
                        mTimeChangeBroadcaster.broadcastChangedTime(3,
                                mDailyRecordItem.getMillis(), endMillis, mDailyRecordItem.getSpentTime());
                    }

                } else {

                    // Layouts with no duration view use TimeChangedHelper.getSpentTime for the
                    // type and follow the same rules.
                    int spentTime = TimeChangedHelper.getSpentTime(mDailyRecordItem.getType(), mDailyRecordItem.getMillis(), endMillis);
                    if (spentTime < mDailyRecordItem.getSpentTime() || spentTime < 0 || isSyncSpentTime || isStartTimeMoved) {
                        if (spentTime < 0) { // 무조건 수동 동기화하기
                            mDailyRecordItem.setSpentTime(0);
                        } else if (isSyncSpentTime || isStartTimeMoved
                                && spentTime < mDailyRecordItem.getSpentTime() || portion < mDailyRecordItem.getSpentTime()) {
                            mDailyRecordItem.setSpentTime(spentTime);
                        } else {
                            isSpentTimeChanged = false;
                        }
                    } else {
                        isSpentTimeChanged = false;
                    }

                    // 소요시간이 그대로면 종료시간만 전달
                    if (!isSpentTimeChanged && !isStartTimeMoved)
                    {
                        mTimeChangeBroadcaster.broadcastEndTime(3, endMillis);
                    } else {
                        mTimeChangeBroadcaster.broadcastChangedTime(3,
                                mDailyRecordItem.getMillis(), endMillis, mDailyRecordItem.getSpentTime());
                    }
                }
                // Dismissed only after the item and the broadcast are updated.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation. Only the Remove button calls deleteItem, and the negative button just
     * closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getLifecycleActivity() );
        builder.setTitle( getString(R.string.remove) );
        builder.setIcon(R.drawable.ic_delete_red_24dp);
        builder.setMessage( getString(R.string.do_you_remove_the_item)+"\n\n"+getString(R.string.fyi_how_to_see_delete_menu));
        builder.setPositiveButton( getString(R.string.remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        deleteItem();
                    }
                } );
        builder.setNegativeButton( getString(R.string.cancel) ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * Shown when an upload fails. Cancel reverts the picture to the original and drops the pending
     * path, so the next save skips the upload. Retry re-runs the upload with the same path and the
     * same continuation.
     */
    private void showImageUploadFailDialog() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), R.style.customDialogThemeWithBackgroundTransparent);
        dialog.setContentView(R.layout.dialog_twobutton_buttonstyle);

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView msgText = dialog.findViewById(R.id.dialog_msg);
        title.setText(getString(R.string.error_upload_image_title));
        msgText.setText(getString(R.string.error_upload_image_message));

        dialog.findViewById(R.id.btCancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                mPictureView.resetToOriginalImageInfo();
                mAddImagePath = null;
            }
        });

        Button okBtn = dialog.findViewById(R.id.btOk_button);
        okBtn.setText(getString(R.string.retry));
        okBtn.setTextColor(getResources().getColor(R.color.primaryBlue));
        dialog.findViewById(R.id.btOk_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click 사용자 액션
                Util.sendGAEvent("EvvoLinEditFragment", "Click Button", "SaveRetry");

                dialog.dismiss();

                new UploadActivityImageTask(new ImageTaskFinishListener() {
                    @Override
                    public void finish(String resultImageId) {
                        //Future time check
                        if (checkFutureTime()) {
                            showWarningFutureTime();
                        } else {
                            saveItem();
                        }
                    }
                }).execute(mAddImagePath); //아직 업로드 안된 사진은 filePath들어있음.("/mnt/sdcard/DCIM/Camera/20140414.jpg");
            }
        });

        dialog.show();
    }

    /**
     * Warns that the start is in the future. Save calls saveItem without checking again; Close
     * goes back to editing.
     */
    private void showWarningFutureTime() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), R.style.customDialogThemeWithBackgroundTransparent);
        dialog.setContentView(R.layout.dialog_twobutton_buttonstyle);

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView msgText = dialog.findViewById(R.id.dialog_msg);
        msgText.setVisibility(View.GONE);
        title.setText(getString(R.string.err_activity_edit_future_time));

        TextView cancelButton = dialog.findViewById(R.id.btCancel_button);
        cancelButton.setText(R.string.close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okButton = dialog.findViewById(R.id.btOk_button);
        okButton.setText(R.string.save);
        okButton.setTextColor(getResources().getColor(R.color.primaryBlue));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveItem();
            }
        });

        dialog.show();
    }

    /**
     * Shares mLastClickTime with the save button, so a menu tap within 1000 ms of any accepted
     * click falls through to super for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return super.onOptionsItemSelected(item);
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (item.getItemId()) {
            case R.id.action_delete:
                // Click 사용자 액션
                Util.sendGAEvent("EvvoLinEditFragment", "Click Menu", "Delete");

                showDeleteDialog();
                return true;
            case R.id.action_save:
                // Click 사용자 액션
                Util.sendGAEvent("EvvoLinEditFragment", "Click Menu", "Save " + mDailyRecordItem.getType());

                // Same upload, future check and save sequence as the save button.
                if (!TextUtils.isEmpty(mAddImagePath)) {
                    new UploadActivityImageTask(new ImageTaskFinishListener() {
                        @Override
                        public void finish(String resultImageId) {
                            //Future time check
                            if (checkFutureTime()) {
                                showWarningFutureTime();
                            } else {
                                saveItem();
                            }
                        }
                    }).execute(mAddImagePath); //아직 업로드 안된 사진은 filePath들어있음.("/mnt/sdcard/DCIM/Camera/20140414.jpg");
                } else if (checkFutureTime()) {
                    showWarningFutureTime();
                } else {
                    saveItem();
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the layout and init method by type. An unknown type only logs, so mRootView is not
     * assigned on this pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mDailyRecordItem == null) {
            // No record to edit: onCreate has already shown the error and finished.
            return null;
        }

        if ("breast_feeding".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_mother_milk_fragment, container, false);
            initMotherMilk();
        } else if ("pumped_milk".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_mother_milk_bottle_fragment, container, false);
            initMotherMilkBottle();
        } else if ("pumping".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_mother_milk_pump_fragment, container, false);
            initMotherMilkPump();
        } else if ("dried_milk".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_dry_milk_fragment, container, false);
            initDryMilk();
        } else if ("weaning".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_food_fragment, container, false);
            initFood();
        } else if ("diaper".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_diaper_fragment, container, false);
            initDiaper();
        } else if ("bath".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_bath_fragment, container, false);
            initBath();
        } else if ("etc".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_etc_fragment, container, false);
            initEtc();
        } else if ("sleep".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_sleep_fragment, container, false);
            initSleep();
        } else if ("hospital".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_hospital_fragment, container, false);
            initHospital();
        } else if ("temperature".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_temperature_fragment, container, false);
            initTemperature();
        } else if ("medicine".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_medicine_fragment, container, false);
            initMedicine();
        } else if ("snack".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_snack_fragment, container, false);
            initSnack();
        } else if ("milk".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_milk_fragment, container, false);
            initMilk();
        } else if ("water".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_water_fragment, container, false);
            initWater();
        } else if ("play".equals(mDailyRecordItem.getType())) {
            mRootView = inflater.inflate(R.layout.evvolin_edit_play_fragment, container, false);
            initPlay();
        } else {
            Log.e(TAG, "Error: unknown type!");
        }

        // The content container is made focusable and takes focus on tap, which moves focus off
        // any text field when empty space is touched.
        if (mRootView != null) {
            final View main_contents = mRootView.findViewById(R.id.main_contents);
            main_contents.setFocusableInTouchMode(true);
            main_contents.setFocusable(true);
            main_contents.setOnClickListener(v -> {
                main_contents.requestFocus();
            });
        }

        return mRootView;
    }

    /**
     * Clears all receivers so the broadcaster no longer holds views from the destroyed hierarchy.
     * The null lets the next initCommon start from nothing.
     */
    @Override
    public void onDestroyView() {
        if (mTimeChangeBroadcaster != null) {
            mTimeChangeBroadcaster.clear();
        }
        mTimeChangeBroadcaster = null;

        super.onDestroyView();
    }

    /**
     * Maps medication codes to names in the default locale and joins them with ", ". Codes without
     * a name are skipped. Example: codes c1, c2, c3 with c2 unknown give "Name1, Name3". An empty
     * or missing medicine list gives "".
     */
    private String getMedicinListString(String[] medicinCodes) {
        MedicineListItem[] medicinList = MedicineHelper.getInstance(getContext()).getMedicinList();
        String value = "";
        if (medicinList != null && medicinList.length > 0) {
            Locale locale = Locale.getDefault();
            StringBuffer sbMedicine = new StringBuffer();
            for (String code : medicinCodes) {
                // The lookup runs twice per code, once for the emptiness test and once for the
                // append.
                if(!TextUtils.isEmpty(findMedicineName(medicinList, code, locale))) {
                    if(sbMedicine.length() > 0) {
                        sbMedicine.append(", ");
                    }
                    sbMedicine.append(findMedicineName(medicinList, code, locale));
                }
            }
            if(sbMedicine.length() > 0) {
                value = sbMedicine.toString();
            }else {
                value = "";
            }
        }

        return value;
    }

    //하나의 medicin code 에 대한 name 을 찾아냄.
    private String findMedicineName(MedicineListItem[] medicinList, String medicinCode, Locale locale) {
        String name = null;

        for(MedicineListItem item : medicinList) {
            if(item.getCode().equals(medicinCode)) {
                name = item.getName(locale);
                break;
            }
        }

        return name;
    }

    /**
     * Splits on commas, trims each part, keeps first occurrences in order, drops empty parts and
     * rejoins with ", ". For example "a, b ,a,, c" becomes "a, b, c". Text with no comma is
     * returned untouched, without trimming.
     */
    private String removeDuplicateString(String value) {
        String[] items = value.split(",");
        if(items != null && items.length > 1) {
            ArrayList<String> nonDupList = new ArrayList<>();
            for(int i = 0; i < items.length; i++) {
                String item = items[i].trim();
                if(!nonDupList.contains(item)) {
                    nonDupList.add(item.trim());
                }
            }
            StringBuffer sb = new StringBuffer();
            for(String item : nonDupList) {
                if(!TextUtils.isEmpty(item)) {
                    if(sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(item);
                }
            }
            value = sb.toString();
        }

        return value;
    }

    /**
     * Continuation run by UploadActivityImageTask with the server image id, and only after a
     * successful upload.
     */
    public interface ImageTaskFinishListener {
        void finish(String resultImageId);
    }

    /**
     * Reads the stored expansion flag for the nine single-duration types that have a key. Any
     * other type gets false.
     */
    private boolean isExpandSpentTime() {
        return ("pumped_milk".equals(mDailyRecordItem.getType())
                || "dried_milk".equals(mDailyRecordItem.getType())
                || "weaning".equals(mDailyRecordItem.getType())
                || "bath".equals(mDailyRecordItem.getType())
                || "snack".equals(mDailyRecordItem.getType())
                || "milk".equals(mDailyRecordItem.getType())
                || "water".equals(mDailyRecordItem.getType())
                || "play".equals(mDailyRecordItem.getType())
                || "etc".equals(mDailyRecordItem.getType())
        ) ? isUseSpentTimeFromPref(mDailyRecordItem.getType()) : false;
    }

    /**
     * A missing key or a value never stored both give false.
     */
    private boolean isUseSpentTimeFromPref(String type) {
        String prefKey = getPrefKeyForUseSpentTime(type);
        if (TextUtils.isEmpty(prefKey)) return false;

        boolean isUseSpentTime = getContext().getSharedPreferences(
                EvvoLinEditFragment.PREF,Context.MODE_PRIVATE).getBoolean(prefKey, false);

        return isUseSpentTime;
    }

    /**
     * Each of the nine types maps to its own key. Any other type is logged and gets null, and the
     * callers then skip reading or writing.
     */
    private String getPrefKeyForUseSpentTime(String type) {
        if("pumped_milk".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_MMB;
        }else if("dried_milk".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_DM;
        }else if("weaning".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_FD;
        }else if("bath".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_BATH;
        }else if("snack".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_SNACK;
        }else if("milk".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_MILK;
        }else if("water".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_WATER;
        }else if("play".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_PLAY;
        }else if("etc".equals(type)) {
            return PREF_KEY_IS_EXPANDED_FOR_SPENT_TIME_ON_ETC;
        }else {
            Log.e(TAG, "Unknown type: " + type);
            return null;
        }
    }

    /**
     * Called from the expansion toggle and from confirming an end time. Types without a key are
     * ignored.
     */
    private void setUseSpentTimeToPref(String type, boolean isUseSpentTime) {
        String prefKey = getPrefKeyForUseSpentTime(type);
        if (TextUtils.isEmpty(prefKey)) return;

        getContext().getSharedPreferences(
                EvvoLinEditFragment.PREF,Context.MODE_PRIVATE).edit()
                .putBoolean(prefKey, isUseSpentTime).apply();
    }

    /**
     * Uploads the pending image off the main thread between a progress dialog and a result handler
     * on the UI thread. On success it records the server id and runs the continuation; on failure
     * it opens the retry dialog.
     */
    private class UploadActivityImageTask extends AsyncTask<String, String, BackendResult<Image>> {
        ProgressDialog progress;
        ImageTaskFinishListener listener;

        public UploadActivityImageTask(ImageTaskFinishListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            progress = EvvoLinUtils.showCircleProgressDialog(getLifecycleActivity());
        }

        @Override
        protected BackendResult<Image> doInBackground(String... path) {
            BackendResult<Image> res = null;
            String filePath = path[0];

            // When the file no longer exists, the upload is skipped and a newly constructed
            // BackendResult is returned instead.
            File file = new File(filePath);
            if (file.exists()) {
                res = ImageApi.uploadActivityImage(file);
            } else {
                res = new BackendResult<Image>();
            }

            return res;
        }

        @Override
        protected void onPostExecute(BackendResult<Image> res) {
            //액티비티 사라진것을 체크
            if (Util.isActivityAlive(getLifecycleActivity()) == false) {
                return;
            }

            progress.dismiss();
            if (res.isOk()) {
                //사진업로드 성공
                mPictureView.setChangedImageInfoForServer(res.getData().get_id());
                mDailyRecordItem.setImageId(res.getData().get_id());

                mAddImagePath = null;

                listener.finish(res.getData().get_id());
            } else {
                //사진업로드 실패
                showImageUploadFailDialog();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Receives picked images. Only a single non-empty path is used; the list callback does nothing.
     */
    public void setPhotoAlbumManager(PhotoAlbumManager photoAlbumManager) {
        mPhotoAlbumManager = photoAlbumManager;
        mPhotoAlbumManager.setListener(new PhotoAlbumManager.OnGetImageListener() {
            @Override
            public void onGetImages(ArrayList<String> paths) {
            }

            @Override
            public void onOneGetImage(String path) {
                //사진이 있을 경우에만
                if (mPictureView != null && !TextUtils.isEmpty(path)) {
                    // Resetting first drops any earlier unsaved pick, so only the newest local
                    // image is pending. Its path becomes mAddImagePath, which makes the next save
                    // upload it.
                    mPictureView.resetToOriginalImageInfo();
                    mPictureView.setChangedImageInfoForLocal(path);
                    mPictureView.refresh(mPictureView.getChangedImageInfo());
                    mAddImagePath = mPictureView.getChangedImageInfo().getLocalImagePath();
                }
            }
        });
    }

}
