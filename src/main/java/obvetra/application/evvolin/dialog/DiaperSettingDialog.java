/*
 * Builds an AlertDialog with two radio rows over the same waste codes: one for a tap and one for a
 * long press. Each row starts on the type given to its setter. The listener and both types must be
 * set before getDialog, because getDialog reads them there. getDialog also binds the two
 * ChoiceGroup fields. The selection getters read those fields, so they work only after getDialog,
 * which is why OK passes the dialog itself to the listener.
 */
package obvetra.application.evvolin.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.ui.DailyItemEditor.ChoiceGroup;
import obvetra.application.evvolin.ui.DailyItemEditor.DiaperTypeView;

/**
 * Chooses which waste a tap and a long press on the diaper button record. OK hands the dialog to
 * the listener, which reads the two choices.
 */
public class DiaperSettingDialog {

    public interface OnDiaperTypeSelectListener {
        void onDiaperTypeSelected(DiaperSettingDialog dialog);
    }

    private final Activity mActivity;
    private OnDiaperTypeSelectListener mListener;
    private String mShortType;
    private String mLongType;
    /**
     * Null until getDialog runs; getSelectedShortType and getSelectedLongType depend on it.
     */
    private ChoiceGroup cgShort;
    private ChoiceGroup cgLong;

    public DiaperSettingDialog(Activity activity) {
        mActivity = activity;
    }

    public DiaperSettingDialog setListener(OnDiaperTypeSelectListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * A type that matches no code leaves its row with nothing checked.
     */
    public DiaperSettingDialog setShortType(String type) {
        mShortType = type;
        return this;
    }

    public DiaperSettingDialog setLongType(String type) {
        mLongType = type;
        return this;
    }

    public AlertDialog getDialog() {
        View view = View.inflate(mActivity, R.layout.dialog_diaper_setting, null);
        cgShort = view.findViewById(R.id.cgShortClick);
        cgLong = view.findViewById(R.id.cgLongClick);
        // Both rows get a null listener, so changing a choice notifies no one. The choices are
        // read only when OK is pressed.
        cgShort.setChoices(DiaperTypeView.WASTES, R.array.waste_labels, mShortType, null);
        cgLong.setChoices(DiaperTypeView.WASTES, R.array.waste_labels, mLongType, null);
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.diaper_setting)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Without a listener, OK simply closes the dialog and the choices are lost.
                    if (mListener != null) {
                        mListener.onDiaperTypeSelected(this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public String getSelectedShortType() {
        // Null when nothing is checked in the row.
        return cgShort.getSelected();
    }

    public String getSelectedLongType() {
        return cgLong.getSelected();
    }
}
