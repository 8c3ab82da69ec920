/*
 * Pairs the memo text field with a PictureView. init fills the memo from the record and passes the
 * record's image id and the change listener to the picture view. The accessors expose the field,
 * its text and the picture view to the editor.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * The record's memo and its picture.
 */
public class MemoView extends LinearLayout {
    private EditText etMemo;
    private PictureView mPictureView;

    public MemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_memo, this, true);
        etMemo = findViewById(R.id.etMemo);
        mPictureView = findViewById(R.id.pictureView);
    }

    public void init(Activity activity, DailyRecordItem item, PictureView.ImageChangedListener listener) {
        etMemo.setText(item.getMemo());
        // Picture changes are reported through the listener given here, not through this view.
        mPictureView.init(item.getImageId(), listener);
    }

    public EditText getEditText() {
        return etMemo;
    }

    public String getMemo() {
        // Unlike the item name and medicine, the memo is returned untrimmed.
        return etMemo.getText().toString();
    }

    public void setMemo(String memo) {
        etMemo.setText(memo);
    }

    public PictureView getPictureView() {
        return mPictureView;
    }
}
