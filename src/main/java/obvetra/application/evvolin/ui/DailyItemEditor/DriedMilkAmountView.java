/*
 * Edits the amount of one dried-milk record as a LinearLayout holding a total field and, when a
 * target amount is switched on, a remaining field and a more-eaten field. The three fields stay
 * tied by total = target − remaining or total = target + more-eaten. The constructor only inflates
 * the layout and wires listeners. init then loads the unit mode, the saved target and its switch
 * state, clamps the starting total and fills every field. Typed edits go through TextWatchers that
 * act only while their own field has focus; they clamp the value, then call
 * updateAmountByTextInput. Step buttons go through updateAmountByButton. Both paths rewrite the
 * sibling fields from the shared float state. Step sizes, limits, input filters and button labels
 * all depend on mIsMl, and the target value and switch state persist in shared preferences.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.SettingsUtil;
import obvetra.application.evvolin.UnitUtils;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.model.AmountPref;

/**
 * All amounts are held as floats in the unit picked by mIsMl, and every field text is produced by
 * getAmountStringByLocale so display and state share that unit.
 */
public class DriedMilkAmountView extends LinearLayout {

    public interface OnTargetAmountEnabledChangedListener {
        void onChanged(boolean enabled);
    }

    private static final String TAG = "DriedMilkAmountView";

    /**
     * These keys live in the shared preferences file read by the static loaders. The value key and
     * the unit-flag key are written together by saveTargetAmount, so loadTargetAmount knows which
     * unit the stored number was saved in.
     */
    private static final String PREF_KEY_DRIED_MILK_TARGET_AMOUNT_ENABLED = "pref_dried_milk_target_amount_enabled";
    private static final String PREF_KEY_DRIED_MILK_TARGET_AMOUNT_VALUE = "pref_dried_milk_target_amount_value";
    private static final String PREF_KEY_DRIED_MILK_TARGET_AMOUNT_UNIT_IS_STANDARD = "pref_dried_milk_target_amount_unit_is_standard";
    /**
     * Assigned only at the end of init, so hideSoftInput, and with it both dialog buttons, depends
     * on init having run.
     */
    private InputMethodManager mImm;
    /**
     * Set in initView from the constructor's context; used to inflate the target dialog, build the
     * AlertDialog and read the system volume unit.
     */
    private Context mContext;
    private ImageView ivEditTargetAmount;
    private EditText etTotalAmount;
    private TextView tvTotalAmountTitle;
    private TextView tvTotalAmountUnit;
    private TextView tvRemainingAmountTitle;
    private EditText etRemainingAmount;
    private TextView tvRemainingAmountUnit;
    private TextView tvMoreEatenAmountTitle;
    private EditText etMoreEatenAmount;
    private TextView tvMoreEatenAmountUnit;
    private SwitchCompat swEnableTargetAmount;
    private TextView tvTargetAmountNumber;
    /**
     * Row of six total step buttons, shown only while target mode is off;
     * updateAmountAdjustButtons toggles it against the remaining and more-eaten rows.
     */
    private LinearLayout lyButtonForTotalAmount;
    private Button btTotalAmountMinus20;
    private Button btTotalAmountMinus10;
    private Button btTotalAmountMinus5;
    private Button btTotalAmountPlus5;
    private Button btTotalAmountPlus10;
    private Button btTotalAmountPlus20;
    private LinearLayout lyInputDriedMilkRemainingAmount;
    private Button btRemainingAmountMinus10;
    private Button btRemainingAmountMinus5;
    private Button btRemainingAmountMinus1;
    private Button btRemainingAmountPlus1;
    private Button btRemainingAmountPlus5;
    private Button btRemainingAmountPlus10;
    private LinearLayout lyInputDriedMilkMoreEatenAmount;
    private Button btMoreEatenAmountMinus10;
    private Button btMoreEatenAmountMinus5;
    private Button btMoreEatenAmountMinus1;
    private Button btMoreEatenAmountPlus1;
    private Button btMoreEatenAmountPlus5;
    private Button btMoreEatenAmountPlus10;
    /**
     * Replaced with a freshly inflated field every time the target dialog opens; the dialog
     * watcher and both dialog buttons read whichever instance is current.
     */
    private EditText etTargetAmountInDialog;
    private ImageButton btAddAlarm;
    private boolean mIsTargetAmountEnabled;
    /**
     * Target in the current unit. When the switch is turned off, -1 is written to preferences but
     * this field keeps its last value, so turning it back on recomputes it from the total rather
     * than reading it.
     */
    private float mTargetAmount;
    /**
     * Set in init from SettingsUtil's standard-volume flag. The click lambdas read it at click
     * time, so button deltas follow the value init chose.
     */
    private boolean mIsMl;
    /**
     * Upper bound for every amount field and for the target dialog; set by setMaxAndDefaultValue,
     * which must run after mIsMl is known.
     */
    private float mMaxAmount;
    private float mDefaultAmount;
    /**
     * Mirror of etTotalAmount's value; handlers update this field first and then write its
     * formatted text back to the view.
     */
    private float mTotalAmount;
    /**
     * Remaining and more-eaten are never both positive after an update: every path that sets one
     * to a positive value zeroes the other.
     */
    private float mRemainingAmount;
    private float mMoreEatenAmount;

    /**
     * Names the field that was just edited, which tells the update methods which values to derive
     * from the others.
     */
    private enum AmountType {
        TOTAL,
        REMAINING,
        MORE_EATEN
    }

    /**
     * Must run after mIsMl is set and before initTotalAmountValue, which reads both limits. ml
     * mode allows up to 500 and starts at 80; the other mode allows up to 17 and starts at 3.
     */
    private void setMaxAndDefaultValue() {
        if (mIsMl) {
            mDefaultAmount = 80.0F;
            mMaxAmount = 500.0F;
        }
        else {
            mDefaultAmount = 3.0F;
            mMaxAmount = 17.0F;
        }
    }

    /**
     * Inflation constructor; it only builds child views and listeners, so all amounts stay zero
     * and mIsMl stays false until init runs.
     */
    public DriedMilkAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A negative starting total is replaced by the default, then capped at the max. In ml mode, -1
     * becomes 80 and 600 becomes 500; 120 is kept as it is.
     */
    private void initTotalAmountValue() {
        if (mTotalAmount < 0) {
            mTotalAmount = mDefaultAmount;
        }
        if (mTotalAmount > mMaxAmount) {
            mTotalAmount = mMaxAmount;
        }
        else if (mTotalAmount < 0) {
            mTotalAmount = 0;
        }
    }

    /**
     * Inflates the layout directly into this LinearLayout and looks up every child. It attaches
     * the watchers and focus listeners, and binds each step button to a lambda whose delta depends
     * on mIsMl at click time.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.daily_item_editor_dried_milk_amount, this, true);

        tvTotalAmountTitle = findViewById(R.id.tvDriedMilkTargetAmountTitle);
        ivEditTargetAmount = findViewById(R.id.ivEditTargetAmount);
        // The pencil icon and the target number both open the same edit dialog.
        ivEditTargetAmount.setOnClickListener(mTargetAmountDialogSaveClickListener);
        tvTargetAmountNumber = findViewById(R.id.tvDriedMilkTargetAmountNumber);
        tvTargetAmountNumber.setOnClickListener(mTargetAmountDialogSaveClickListener);
        swEnableTargetAmount = findViewById(R.id.swEnableTargetAmount);
        btAddAlarm = findViewById(R.id.btAddAlarmInTargetAmount);
        etTotalAmount = findViewById(R.id.etDriedMilkTargetAmount);
        etTotalAmount.addTextChangedListener(onTotalAmountTextWatcher);
        etTotalAmount.setOnFocusChangeListener(onAmountFocusChangeListener);
        tvTotalAmountUnit = findViewById(R.id.tvDriedMilkTargetAmountUnit);

        lyButtonForTotalAmount = findViewById(R.id.lyButtonForTotalAmount);
        btTotalAmountMinus20 = findViewById(R.id.btDriedMilkAmountMinus20);
        btTotalAmountMinus10 = findViewById(R.id.btDriedMilkAmountMinus10);
        btTotalAmountMinus5 = findViewById(R.id.btDriedMilkAmountMinus5);
        btTotalAmountPlus5 = findViewById(R.id.btDriedMilkAmountPlus5);
        btTotalAmountPlus10 = findViewById(R.id.btDriedMilkAmountPlus10);
        btTotalAmountPlus20 = findViewById(R.id.btDriedMilkAmountPlus20);
        // Button names follow the ml steps (±20, ±10, ±5). In the other mode the same buttons step
        // by ±5, ±1 and ±0.25, matching the labels written by updateAmountAdjustButtons; change
        // both places together.
        btTotalAmountMinus20.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-20.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(-5.0F, AmountType.TOTAL);
            }
        });
        btTotalAmountMinus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-10.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(-1.0F, AmountType.TOTAL);
            }
        });
        btTotalAmountMinus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-5.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(-0.25F, AmountType.TOTAL);
            }
        });
        btTotalAmountPlus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(5.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(0.25F, AmountType.TOTAL);
            }
        });
        btTotalAmountPlus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(10.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(1.0F, AmountType.TOTAL);
            }
        });
        btTotalAmountPlus20.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(20.0F, AmountType.TOTAL);
            }
            else {
                updateAmountByButton(5.0F, AmountType.TOTAL);
            }
        });

        // Screen width in density-independent pixels (widthPixels / density). For example, 720 px
        // at density 2.0 gives 360 and keeps every button, while 640 px at 2.0 gives 320 and
        // triggers the hiding below.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        int dpi = (int) (outMetrics.widthPixels / outMetrics.density);
        // On screens 320 dp wide or narrower, the innermost ±5 total buttons are set GONE so they
        // take no space, leaving four buttons in the total row.
        if (dpi <= 320) {
            btTotalAmountMinus5.setVisibility(View.GONE);
            btTotalAmountPlus5.setVisibility(View.GONE);
        }

        lyInputDriedMilkRemainingAmount = findViewById(R.id.lyInputDriedMilkRemainingAmount);

        tvRemainingAmountTitle = findViewById(R.id.tvDriedMilkRemainingAmountTitle);
        etRemainingAmount = findViewById(R.id.etDriedMilkRemainingAmount);
        etRemainingAmount.addTextChangedListener(onRemainingAmountTextWatcher);
        etRemainingAmount.setOnFocusChangeListener(onRemainingAmountFocusChangeListener);
        tvRemainingAmountUnit = findViewById(R.id.tvDriedMilkRemainingAmountUnit);
        btRemainingAmountMinus10 = findViewById(R.id.btDriedMilkRemainingAmountMinus10);
        btRemainingAmountMinus5 = findViewById(R.id.btDriedMilkRemainingAmountMinus5);
        btRemainingAmountMinus1 = findViewById(R.id.btDriedMilkRemainingAmountMinus1);
        btRemainingAmountPlus1 = findViewById(R.id.btDriedMilkRemainingAmountPlus1);
        btRemainingAmountPlus5 = findViewById(R.id.btDriedMilkRemainingAmountPlus5);
        btRemainingAmountPlus10 = findViewById(R.id.btDriedMilkRemainingAmountPlus10);
        // Remaining steps are finer than total steps: ±10, ±5 and ±1 in ml mode, or ±1, ±0.25 and
        // ±0.05 in the other mode.
        btRemainingAmountMinus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-10.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(-1.0F, AmountType.REMAINING);
            }
        });
        btRemainingAmountMinus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-5.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(-0.25F, AmountType.REMAINING);
            }
        });
        btRemainingAmountMinus1.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-1.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(-0.05F, AmountType.REMAINING);
            }
        });
        btRemainingAmountPlus1.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(1.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(0.05F, AmountType.REMAINING);
            }
        });
        btRemainingAmountPlus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(5.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(0.25F, AmountType.REMAINING);
            }
        });
        btRemainingAmountPlus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(10.0F, AmountType.REMAINING);
            }
            else {
                updateAmountByButton(1.0F, AmountType.REMAINING);
            }
        });

        // Unlike the total row, the remaining row drops its outermost ±10 buttons at the same
        // width threshold.
        if (dpi <= 320) {
            btRemainingAmountMinus10.setVisibility(View.GONE);
            btRemainingAmountPlus10.setVisibility(View.GONE);
        }

        lyInputDriedMilkMoreEatenAmount = findViewById(R.id.lyInputDriedMilkMoreEatenAmount);

        tvMoreEatenAmountTitle = findViewById(R.id.tvDriedMilkMoreEatenAmountTitle);
        etMoreEatenAmount = findViewById(R.id.etDriedMilkMoreEatenAmount);
        etMoreEatenAmount.addTextChangedListener(onMoreEatenAmountTextWatcher);
        etMoreEatenAmount.setOnFocusChangeListener(onMoreEatenAmountFocusChangeListener);
        tvMoreEatenAmountUnit = findViewById(R.id.tvDriedMilkMoreEatenAmountUnit);
        btMoreEatenAmountMinus10 = findViewById(R.id.btDriedMilkMoreEatenAmountMinus10);
        btMoreEatenAmountMinus5 = findViewById(R.id.btDriedMilkMoreEatenAmountMinus5);
        btMoreEatenAmountMinus1 = findViewById(R.id.btDriedMilkMoreEatenAmountMinus1);
        btMoreEatenAmountPlus1 = findViewById(R.id.btDriedMilkMoreEatenAmountPlus1);
        btMoreEatenAmountPlus5 = findViewById(R.id.btDriedMilkMoreEatenAmountPlus5);
        btMoreEatenAmountPlus10 = findViewById(R.id.btDriedMilkMoreEatenAmountPlus10);
        // More-eaten buttons use the same step table as the remaining buttons, routed with
        // MORE_EATEN.
        btMoreEatenAmountMinus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-10.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(-1.0F, AmountType.MORE_EATEN);
            }
        });
        btMoreEatenAmountMinus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-5.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(-0.25F, AmountType.MORE_EATEN);
            }
        });
        btMoreEatenAmountMinus1.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(-1.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(-0.05F, AmountType.MORE_EATEN);
            }
        });
        btMoreEatenAmountPlus1.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(1.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(0.05F, AmountType.MORE_EATEN);
            }
        });
        btMoreEatenAmountPlus5.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(5.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(0.25F, AmountType.MORE_EATEN);
            }
        });
        btMoreEatenAmountPlus10.setOnClickListener(v -> {
            if (mIsMl) {
                updateAmountByButton(10.0F, AmountType.MORE_EATEN);
            }
            else {
                updateAmountByButton(1.0F, AmountType.MORE_EATEN);
            }
        });

        // Same narrow-screen rule as the remaining row: the outer ±10 pair is hidden.
        if (dpi <= 320) {
            btMoreEatenAmountMinus10.setVisibility(View.GONE);
            btMoreEatenAmountPlus10.setVisibility(View.GONE);
        }
    }

    // get more eaten amount
    private float getMoreEatenAmount() {

        // Reads the field's current text through Util.parseFloatByLocale; the watcher handles
        // empty text before calling this.
        return Util.parseFloatByLocale(etMoreEatenAmount.getText().toString());
    }

    // get remaining amount
    private float getRemainingAmount() {

        // Same parsing as getMoreEatenAmount, applied to the remaining field.
        return Util.parseFloatByLocale(etRemainingAmount.getText().toString());
    }

    private final TextWatcher onTotalAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Acts only while etTotalAmount has focus, so the sibling fields this writes do not run
        // their own watchers. When the clamp rewrites this focused field, the watcher runs once
        // more, now with an in-range value.
        @Override
        public void afterTextChanged(Editable s) {
            /*invalid input(최대값 초과 등)에 대처하기 위한 코드*/
            if (etTotalAmount.hasFocus()) {
                // Empty text counts as 0 but the field stays blank until focus leaves, when
                // onAmountFocusChangeListener writes "0".
                if (TextUtils.isEmpty(s)) {
                    mTotalAmount = 0.0F;
                } else {
                    mTotalAmount = getAmount();
                    // Over-range input is replaced in the field. For example, typing 600 in ml
                    // mode stores and shows 500.
                    if (mTotalAmount > mMaxAmount) {
                        mTotalAmount = mMaxAmount;
                        etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
                    }
                    else if (mTotalAmount < 0) {
                        mTotalAmount = 0.0F;
                        etTotalAmount.setText("0");
                    }
                }
                // Derives remaining or more-eaten from target − total, then pushes both to their
                // fields so the three values stay consistent.
                updateAmountByTextInput(AmountType.TOTAL);

                etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
            }
        }
    };

    private final TextWatcher onRemainingAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus-gated like the total watcher. Remaining is clamped first to the max, then to
            // the target. For example, with a target of 120 in ml mode, typing 150 becomes 120 and
            // the total becomes 0.
            if (etRemainingAmount.hasFocus()) {
                if (TextUtils.isEmpty(s)) {
                    mRemainingAmount = 0.0F;
                } else {
                    mRemainingAmount = getRemainingAmount();
                    if (mRemainingAmount > mMaxAmount) {
                        // 수치값이 최대값을 초과할때(ex: 500)
                        mRemainingAmount = mMaxAmount;
                        etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                    }
                    else if (mRemainingAmount > mTargetAmount) {
                        // 남은 물량이 목표량을 초과할때
                        mRemainingAmount = mTargetAmount;
                        etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                    }
                    else if (mRemainingAmount < 0) {
                        mRemainingAmount = 0.0F;
                        etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                    }
                }
                // REMAINING sets total = target − remaining and zeroes more-eaten. For example, a
                // target of 120 with 30 remaining gives a total of 90.
                updateAmountByTextInput(AmountType.REMAINING);

                etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
                etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
            }
        }
    };

    private final TextWatcher onMoreEatenAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus-gated. More-eaten is first capped at the max, then capped so that target +
            // more-eaten does not exceed the max.
            if (etMoreEatenAmount.hasFocus()) {
                if (TextUtils.isEmpty(s)) {
                    mMoreEatenAmount = 0.0F;
                } else {
                    mMoreEatenAmount = getMoreEatenAmount();
                    // For example, with a target of 450 in ml mode, typing 80 passes the first cap
                    // (80 ≤ 500), but 450 + 80 = 530 exceeds 500, so the field becomes 50 and the
                    // total 500.
                    if (mMoreEatenAmount > mMaxAmount) {
                        // 초과물량이 최대값을 초과할때
                        mMoreEatenAmount = mMaxAmount;
                        etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                    }
                    else if (mMoreEatenAmount + mTargetAmount > mMaxAmount) {
                        // 초과물량 + 목표량이 최대물량을 초과할때
                        mMoreEatenAmount = mMaxAmount - mTargetAmount;
                        etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                    }
                    else if (mTotalAmount < 0) {
                        mMoreEatenAmount = 0.0F;
                        etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                    }
                }
                // MORE_EATEN sets total = target + more-eaten and zeroes remaining, then both
                // other fields are rewritten.
                updateAmountByTextInput(AmountType.MORE_EATEN);

                etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
                etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
            }
        }
    };

    /**
     * When the total field loses focus while empty, "0" is written. The field no longer has focus,
     * so its watcher skips this write; mTotalAmount was already set to 0 when the text became
     * empty.
     */
    private final View.OnFocusChangeListener onAmountFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(etTotalAmount.getText().toString())) {
                    // etTotalAmount's text is empty
                    // set etTotalAmount like '0'
                    etTotalAmount.setText("0");
                }
            }
        }
    };

    /**
     * Same empty-to-"0" rule for the remaining field; its state was already zeroed by the watcher.
     */
    private final View.OnFocusChangeListener onRemainingAmountFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(etRemainingAmount.getText().toString())) {
                    // etRemainingAmount's text is empty
                    // set etRemainingAmount like '0'
                    etRemainingAmount.setText("0");
                }
            }
        }
    };

    /**
     * Same empty-to-"0" rule for the more-eaten field.
     */
    private final View.OnFocusChangeListener onMoreEatenAmountFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(etMoreEatenAmount.getText().toString())) {
                    // etMoreEatenAmount's text is empty
                    // set etMoreEatenAmount like '0'
                    etMoreEatenAmount.setText("0");
                }
            }
        }
    };

    /**
     * Only updates the float state; callers write the texts. TOTAL splits target − total. For
     * example, target 100 and total 70 give remaining 30 and more-eaten 0; total 120 gives -20, so
     * more-eaten is 20 and remaining 0; an exact match zeroes both. No clamping happens here.
     */
    private void updateAmountByTextInput(AmountType amountType) {

        switch (amountType) {
            case TOTAL:
                float remainingOrMoreEatenAmount = mTargetAmount - mTotalAmount;
                if (remainingOrMoreEatenAmount > 0) {
                    mRemainingAmount = remainingOrMoreEatenAmount;
                    mMoreEatenAmount = 0.0F;
                }
                else if (remainingOrMoreEatenAmount < 0) {
                    mMoreEatenAmount = Math.abs(remainingOrMoreEatenAmount);
                    mRemainingAmount = 0.0F;
                }
                else {
                    mRemainingAmount = 0.0F;
                    mMoreEatenAmount = 0.0F;
                }
                break;
            // Total is derived without a floor, so callers must keep remaining within the target;
            // the remaining watcher and button path both do this.
            case REMAINING:
                mTotalAmount = mTargetAmount - mRemainingAmount;
                if (mMoreEatenAmount > 0) {
                    mMoreEatenAmount = 0.0F;
                }
                break;
            case MORE_EATEN:
                mTotalAmount = mTargetAmount + mMoreEatenAmount;
                if (mRemainingAmount > 0) {
                    mRemainingAmount = 0.0F;
                }
        }
    }

    /**
     * Applies one step to the chosen field, clamps it to 0..max, then writes the affected field
     * texts. Unlike updateAmountByTextInput, it writes the views itself.
     */
    private void updateAmountByButton(float amountValue, AmountType amountType) {

        float newAmount;
        float MIN_AMOUNT = 0.0F;
        switch (amountType) {
            case TOTAL:
                newAmount = mTotalAmount;

                // The total step starts from 0 rather than adding the delta when either the parsed
                // field text or the stored total is negative. For example, 490 + 20 in ml mode
                // gives 510, which is capped to 500.
                if (getAmount() < 0 || newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else {
                    newAmount += amountValue;
                }

                if (newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else if (newAmount > mMaxAmount) {
                    newAmount = mMaxAmount;
                }

                mTotalAmount = newAmount;
                etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
                break;
            case REMAINING:
                // For example, with a target of 100 and 95 remaining in ml mode, +10 gives 105
                // (below the max). The total would be -5, so the total becomes 0 and remaining is
                // pulled back to 100, keeping remaining at or below the target.
                newAmount = mRemainingAmount;

                if (newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else {
                    newAmount += amountValue;
                }

                if (newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else if (newAmount > mMaxAmount) {
                    newAmount = mMaxAmount;
                }

                mRemainingAmount = newAmount;

                // 실제 먹은 물량값을 갱신
                // 남은 물량이 목표량 이상이면 먹은 물량은 0으로 함
                mTotalAmount = mTargetAmount - newAmount;
                // Using <= means a remaining value exactly equal to the target also lands here,
                // which sets it back to the same value.
                if (mTotalAmount <= 0) {
                    mTotalAmount = 0.0F;
                    mRemainingAmount = mTargetAmount;
                }
                etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));

                // 남은 물량이 있으면 초과 물량은 0으로 함
                if (mMoreEatenAmount > 0) {
                    mMoreEatenAmount = 0;
                    etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                }

                break;
            case MORE_EATEN:
                // For example, with a target of 480 and 15 more-eaten in ml mode, +10 gives 25.
                // The total of 505 reaches the max, so the total becomes 500 and more-eaten is
                // recomputed as 20.
                newAmount = mMoreEatenAmount;

                if (newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else {
                    newAmount += amountValue;
                }

                if (newAmount < 0) {
                    newAmount = MIN_AMOUNT;
                }
                else if (newAmount > mMaxAmount) {
                    newAmount = mMaxAmount;
                }

                mMoreEatenAmount = newAmount;

                mTotalAmount = mTargetAmount + newAmount;
                // Capping through the total keeps target + more-eaten ≤ max, the same rule the
                // more-eaten watcher enforces for typed input.
                if (mTotalAmount >= mMaxAmount) {
                    mTotalAmount = mMaxAmount;
                    mMoreEatenAmount = mMaxAmount - mTargetAmount;
                }
                etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
                if (mRemainingAmount > 0) {
                    // 초과 물량이 있으면 남은 물량은 0으로 함
                    mRemainingAmount = 0;
                    etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                }
                break;
        }
    }

    /**
     * Limits the dialog's target field while the user types. A value above the max is replaced
     * with the max text, which re-runs this watcher once with an in-range value.
     */
    private final TextWatcher onTargetAmountInDialogTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /*invalid input(최대값 초과 등)에 대처하기 위한 코드*/
            if (!TextUtils.isEmpty(s)) {
                float targetAmount = Util.parseFloatByLocale(etTargetAmountInDialog.getText().toString());
                if (targetAmount > mMaxAmount) {
                    etTargetAmountInDialog.setText(getAmountStringByLocale(mMaxAmount));
                }
                else if (mTotalAmount < 0) {
                    etTargetAmountInDialog.setText(getAmountStringByLocale(0.0F));
                }
            }
        }
    };

    /**
     * The format is chosen by mIsMl, not by the device locale: the other mode goes through
     * UnitUtils.getFlozString, ml mode through getStandardValueString.
     */
    private String getAmountStringByLocale(float amountValue) {
        if (!mIsMl) {
            return UnitUtils.getFlozString(amountValue);
        }
        return UnitUtils.getStandardValueString(amountValue);
    }

    /**
     * Turning the switch on takes the current total as the new target and zeroes both remaining
     * and more-eaten, so total = target holds immediately; that target is saved. Turning it off
     * saves -1 as the stored value. Either way, the button rows, labels, input types and the saved
     * flag are refreshed.
     */
    private final CompoundButton.OnCheckedChangeListener onTargetAmountEnableChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mIsTargetAmountEnabled = isChecked;
            if (mIsTargetAmountEnabled) {
                ivEditTargetAmount.setVisibility(View.VISIBLE);
                tvTargetAmountNumber.setVisibility(View.VISIBLE);
                // 현재 총물량을 목표량으로 설정함. 이때, 남은 물량과 초과 물량은 0으로 한다.
                mRemainingAmount = 0.0F;
                mMoreEatenAmount = 0.0F;
                etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                mTargetAmount = mTotalAmount;
                tvTargetAmountNumber.setText(getAmountStringByLocale(mTargetAmount));
                saveTargetAmount(mTargetAmount);
            } else {
                ivEditTargetAmount.setVisibility(View.GONE);
                tvTargetAmountNumber.setVisibility(View.GONE);
                saveTargetAmount(-1);
            }

            updateAmountAdjustButtons();
            setEditTextInputType();
            saveTargetAmountEnabled(mIsTargetAmountEnabled);
        }
    };

    /**
     * Builds a new dialog on each click, prefilled with the displayed target text. Input is
     * limited to 4 integer characters in ml mode and 5 decimal characters otherwise, matching
     * setEditTextInputType.
     */
    View.OnClickListener mTargetAmountDialogSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout ly = (LinearLayout) View.inflate(mContext, R.layout.dialog_edit_target_amount, null);
            etTargetAmountInDialog = ly.findViewById(R.id.etTargetAmount);
            etTargetAmountInDialog.setText(tvTargetAmountNumber.getText().toString());
            if (mIsMl) {
                etTargetAmountInDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                etTargetAmountInDialog.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
            } else {
                etTargetAmountInDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etTargetAmountInDialog.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
            }
            etTargetAmountInDialog.addTextChangedListener(onTargetAmountInDialogTextWatcher);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(ly).setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Focus is cleared and the keyboard hidden before dismissing; this relies on
                    // mImm from init.
                    etTargetAmountInDialog.clearFocus();
                    hideSoftInput(etTargetAmountInDialog);
                    dialog.dismiss();

                    String targetText = etTargetAmountInDialog.getText().toString();
                    // An empty entry saves a target of 0. The total is kept as it is, and the
                    // split below is recomputed from the new target.
                    mTargetAmount = TextUtils.isEmpty(targetText) ? 0.0F : Util.parseFloatByLocale(targetText);

                    saveTargetAmount(mTargetAmount);
                    tvTargetAmountNumber.setText(getAmountStringByLocale(mTargetAmount));

                    // 목표량이 바뀌었으므로 남은 물량과 초과 물량을 갱신함
                    updateAmountByTextInput(AmountType.TOTAL);
                    // After updateAmountByTextInput(TOTAL) splits the new target − total, both
                    // derived fields are rewritten to match.
                    etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));
                    etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        etTargetAmountInDialog.clearFocus();
                        hideSoftInput(etTargetAmountInDialog);
                        dialog.cancel();
                    })
                .show();
        }
    };

    /**
     * Hides the keyboard for the window that holds v, using the manager captured in init.
     */
    private void hideSoftInput(View v) {
        mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reads the stored target and the unit flag saved with it, defaulting the flag to the current
     * setting. It then passes "ml" or "fl oz", whichever matches that flag, as the unit argument
     * to UnitUtils.convertVolumeUnitValue and returns the result.
     */
    public static float loadTargetAmount(Context context, float defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE);
        float amount = pref.getFloat(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_VALUE, defaultValue);
        boolean isStandardVolumeUnit = pref.getBoolean(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_UNIT_IS_STANDARD, SettingsUtil.getInstance().getStandardVolumeUnitUsed());
        if (isStandardVolumeUnit) {
            amount = UnitUtils.convertVolumeUnitValue(amount, "ml");
        } else {
            amount = UnitUtils.convertVolumeUnitValue(amount, "fl oz");
        }
        return amount;
    }

    /**
     * Returns the saved switch state, or defaultValue when nothing has been stored yet; init
     * passes false.
     */
    public static boolean loadTargetAmountEnabled(Context context, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_ENABLED, defaultValue);
    }

    /**
     * Stores the value together with the current standard-unit flag so loadTargetAmount can later
     * convert it. Each apply() writes the edits made on this editor so far.
     */
    private void saveTargetAmount(float amount) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE).edit();
        editor.putFloat(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_VALUE, amount).apply();
        editor.putBoolean(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_UNIT_IS_STANDARD, SettingsUtil.getInstance().getStandardVolumeUnitUsed()).apply();
    }

    /**
     * Persists only the switch state; the target value is saved separately by saveTargetAmount.
     */
    private void saveTargetAmountEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("BabiTimePref", Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_DRIED_MILK_TARGET_AMOUNT_ENABLED, enabled).apply();
    }

    /**
     * Order matters here. mIsMl must be set before the limits and any formatting, and the target
     * must be loaded before updateAmountByTextInput splits it. The switch is checked before its
     * listener is attached, so restoring the saved state does not run the enable handler, which
     * would overwrite and save the target.
     */
    public void init(DailyRecordItem item, Activity activity) {
        mTotalAmount = item.getAmount();
        String type = item.getType();
        String unit = item.getVolumeUnit();
        mIsMl = SettingsUtil.getInstance().getStandardVolumeUnitUsed();
        mIsTargetAmountEnabled = loadTargetAmountEnabled(getContext(), false);
        tvTotalAmountTitle.setText(R.string.dry_milk_amount);
        tvRemainingAmountTitle.setText(R.string.dry_milk_remaining_amount);
        tvMoreEatenAmountTitle.setText(R.string.dry_milk_more_eaten_amount);
        mTargetAmount = loadTargetAmount(getContext(), 0.0F);
        tvTargetAmountNumber.setText(getAmountStringByLocale(mTargetAmount));
        swEnableTargetAmount.setChecked(mIsTargetAmountEnabled);
        swEnableTargetAmount.setOnCheckedChangeListener(onTargetAmountEnableChangedListener);
        String volumeUnit = UnitUtils.getSystemVolumeUnit(mContext);

        // etTotalAmount
        setMaxAndDefaultValue();
        // Converts the item's amount from its own unit, passes it with the record type to
        // AmountPref.getAmountFromPref and takes that result as the starting total.
        // initTotalAmountValue then applies the default and the max.
        mTotalAmount = AmountPref.getAmountFromPref(mContext, type, UnitUtils.convertVolumeUnitValue(mTotalAmount, unit));
        initTotalAmountValue();
        etTotalAmount.setText(getAmountStringByLocale(mTotalAmount));
        updateAmountByTextInput(AmountType.TOTAL);

        // etRemainingAmount
        etRemainingAmount.setText(getAmountStringByLocale(mRemainingAmount));

        // etMoreEatenAmount
        etMoreEatenAmount.setText(getAmountStringByLocale(mMoreEatenAmount));
        // All three unit labels show the system volume unit from UnitUtils, while values are
        // formatted by mIsMl.
        tvTotalAmountUnit.setText(volumeUnit);
        tvRemainingAmountUnit.setText(volumeUnit);
        tvMoreEatenAmountUnit.setText(volumeUnit);
        if (mIsTargetAmountEnabled) {
            ivEditTargetAmount.setVisibility(View.VISIBLE);
            tvTargetAmountNumber.setVisibility(View.VISIBLE);
        } else {
            ivEditTargetAmount.setVisibility(View.GONE);
            tvTargetAmountNumber.setVisibility(View.GONE);
        }
        updateAmountAdjustButtons();
        setEditTextInputType();

        // Captured last; until this runs, the dialog buttons cannot hide the keyboard.
        mImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Target mode shows the remaining and more-eaten rows and hides the total buttons; otherwise
     * the reverse. Labels are then written to match the deltas the click lambdas use for the
     * current mIsMl.
     */
    private void updateAmountAdjustButtons() {
        if (mIsTargetAmountEnabled) {
            lyButtonForTotalAmount.setVisibility(View.GONE);
            lyInputDriedMilkRemainingAmount.setVisibility(View.VISIBLE);
            lyInputDriedMilkMoreEatenAmount.setVisibility(View.VISIBLE);
        } else {
            lyButtonForTotalAmount.setVisibility(View.VISIBLE);
            lyInputDriedMilkRemainingAmount.setVisibility(View.GONE);
            lyInputDriedMilkMoreEatenAmount.setVisibility(View.GONE);
        }

        if (!mIsTargetAmountEnabled) {
            // for btTotalAmountMinus20, btTotalAmountMinus10, btTotalAmountMinus5,
            //  btTotalAmountPlus5, btTotalAmountPlus10, btTotalAmountPlus20
            if (!mIsMl) {
                btTotalAmountMinus20.setText("-5");
                btTotalAmountMinus10.setText("-1");
                btTotalAmountMinus5.setText("-0.25");
                btTotalAmountPlus5.setText("+0.25");
                btTotalAmountPlus10.setText("+1");
                btTotalAmountPlus20.setText("+5");
            } else {
                btTotalAmountMinus20.setText("-20");
                btTotalAmountMinus10.setText("-10");
                btTotalAmountMinus5.setText("-5");
                btTotalAmountPlus5.setText("+5");
                btTotalAmountPlus10.setText("+10");
                btTotalAmountPlus20.setText("+20");
            }
        } else {
            // for btRemainingAmount(Minus10, Minus5, Minus1, Plus1, Plus5, Plus10) and btMoreEatenAmount(Minus10, Minus5, Minus1, Plus1, Plus5, Plus10 )
            if (!mIsMl) {
                // for btRemainingAmount
                btRemainingAmountMinus10.setText("-1");
                btRemainingAmountMinus5.setText("-0.25");
                btRemainingAmountMinus1.setText("-0.05");
                btRemainingAmountPlus1.setText("+0.05");
                btRemainingAmountPlus5.setText("+0.25");
                btRemainingAmountPlus10.setText("+1");
                // for btMoreEatenAmount
                btMoreEatenAmountMinus10.setText("-1");
                btMoreEatenAmountMinus5.setText("-0.25");
                btMoreEatenAmountMinus1.setText("-0.05");
                btMoreEatenAmountPlus1.setText("+0.05");
                btMoreEatenAmountPlus5.setText("+0.25");
                btMoreEatenAmountPlus10.setText("+1");
            } else {
                // for btRemainingAmount
                btRemainingAmountMinus10.setText("-10");
                btRemainingAmountMinus5.setText("-5");
                btRemainingAmountMinus1.setText("-1");
                btRemainingAmountPlus1.setText("+1");
                btRemainingAmountPlus5.setText("+5");
                btRemainingAmountPlus10.setText("+10");
                // for btMoreEatenAmount
                btMoreEatenAmountMinus10.setText("-10");
                btMoreEatenAmountMinus5.setText("-5");
                btMoreEatenAmountMinus1.setText("-1");
                btMoreEatenAmountPlus1.setText("+1");
                btMoreEatenAmountPlus5.setText("+5");
                btMoreEatenAmountPlus10.setText("+10");
            }
        }
    }

    /**
     * ml mode accepts integers of up to 4 characters, the other mode decimals of up to 5.
     * setFilters replaces any filters the layout defined. This runs again whenever the switch is
     * toggled.
     */
    private void setEditTextInputType() {
        if (mIsMl) {
            // Edit Text for mTotalAmount
            etTotalAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            etTotalAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
            // Edit Text for mRemainingAmount
            etRemainingAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            etRemainingAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
            // Edit Text for mMoreEatenAmount
            etMoreEatenAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
            etMoreEatenAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        } else {
            // Edit Text for mTotalAmount
            etTotalAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etTotalAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
            // Edit Text for mRemainingAmount
            etRemainingAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etRemainingAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
            // Edit Text for mMoreEatenAmount
            etMoreEatenAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etMoreEatenAmount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});

        }

    }

    /**
     * Parses the displayed total text, not mTotalAmount, so it returns whatever the field
     * currently shows, including a blank field.
     */
    public float getAmount() {

        return Util.parseFloatByLocale(etTotalAmount.getText().toString());
    }

    /**
     * Passes the listener to the alarm button; this view attaches nothing else to that button.
     */
    public void setOnAddAlarm(View.OnClickListener listener) {
        btAddAlarm.setOnClickListener(listener);
    }
}
