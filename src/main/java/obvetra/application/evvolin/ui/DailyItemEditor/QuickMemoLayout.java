/*
 * Builds a row of tappable word chips for an EditText and stores the word list in shared
 * preferences under a key chosen by the caller. init loads or seeds the list, then showWords
 * rebuilds every chip. The add chip and the word chips all work on the same target field, and
 * adding a word saves the list and rebuilds the row. init must run before any chip exists, because
 * the chips rely on the target, key and colours it sets.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.SettingsUtil;

/**
 * A row of favourite words for a text field. A tap on a word puts it into the field (after a comma
 * when the field has text); the first chip adds the field's text as a new favourite. The words
 * are kept as JSON under the caller's key in the "BabiTimePref" preferences; the defaults fill
 * the list at first use.
 */
public class QuickMemoLayout extends LinearLayout {

    private LinearLayout lyWords;
    private String mPrefKey;
    private EditText mTarget;
    private int mBgColor;
    private int mTextColor;
    private ArrayList<String> mWords;

    public QuickMemoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_quick_memo, this, true);
        lyWords = findViewById(R.id.lyQuickMemoWords);
    }

    /**
     * Uses the app's quick memo colours for the chips.
     */
    public void init(String prefKey, EditText target, Activity activity, String[] defaults) {
        init(prefKey, target, activity, ContextCompat.getColor(activity, R.color.quick_memo_bg),
                ContextCompat.getColor(activity, R.color.quick_memo_text), defaults);
    }

    public void init(String prefKey, EditText target, Activity activity, int bgColor, int textColor, String[] defaults) {
        mPrefKey = prefKey;
        mTarget = target;
        mBgColor = bgColor;
        mTextColor = textColor;
        String json = prefs().getString(prefKey, null);
        // A stored list wins over the defaults, so the defaults only seed a key that has never
        // been saved.
        if (json != null) {
            mWords = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, String[].class)));
        } else {
            mWords = new ArrayList<>();
            if (defaults != null) {
                mWords.addAll(Arrays.asList(defaults));
            }
            // Saving at once means the next init reads this list back, even when it is empty.
            save();
        }
        showWords();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(SettingsUtil.PREF, Context.MODE_PRIVATE);
    }

    private void save() {
        prefs().edit().putString(mPrefKey, new Gson().toJson(mWords)).apply();
    }

    private void showWords() {
        // Clearing first keeps a rebuild from doubling the chips.
        lyWords.removeAllViews();
        addChip(getContext().getString(R.string.quick_memo_add)).setOnClickListener(v -> {
            String word = mTarget.getText().toString().trim();
            // Empty text and words already in the list are ignored, so nothing is saved or redrawn
            // for them.
            if (!TextUtils.isEmpty(word) && !mWords.contains(word)) {
                mWords.add(word);
                save();
                showWords();
            }
        });
        for (final String word : mWords) {
            addChip(word).setOnClickListener(v -> {
                // Example: field "milk " and chip "nap" give "milk, nap"; an empty or blank field
                // gives just "nap". The caret then moves to the end.
                String text = mTarget.getText().toString().trim();
                mTarget.setText(TextUtils.isEmpty(text) ? word : text + ", " + word);
                mTarget.setSelection(mTarget.length());
            });
        }
    }

    private TextView addChip(String text) {
        TextView chip = new TextView(getContext());
        // pad is 8 dp in pixels. At density 2 it is 16, which gives 32 px side padding, 16 px top
        // and bottom padding, a 64 px corner radius and a 16 px gap after each chip.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        chip.setPadding(2 * pad, pad, 2 * pad, pad);
        chip.setText(text);
        chip.setTextColor(mTextColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(mBgColor);
        bg.setCornerRadius(4 * pad);
        chip.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(pad);
        lyWords.addView(chip, lp);
        return chip;
    }
}
