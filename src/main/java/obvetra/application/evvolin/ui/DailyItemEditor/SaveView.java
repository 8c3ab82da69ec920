package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.data.DailyRecordItem;

/**
 * The Cancel and Save buttons at the foot of the editor.
 */
public class SaveView extends LinearLayout {

    public SaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_save, this, true);
    }

    /**
     * The buttons look the same for every record.
     */
    public void init(DailyRecordItem item) {
    }

    public void setOnSaveClickListener(View.OnClickListener listener) {
        findViewById(R.id.btSave).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.btCancel).setOnClickListener(listener);
    }
}
