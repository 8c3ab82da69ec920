/*
 * Builds one check box per entry of the MedicineHelper list, each tagged with its medicine code
 * and labelled in the default locale's language. Boxes whose codes appear in the record's
 * hospital-details JSON start ticked. updateUi, which init calls with the record's type, shows the
 * boxes only for a treatment. setHospitalInfo collects the ticked codes into a fresh
 * OptionHospital and overwrites the record's details JSON with it.
 */
package obvetra.application.evvolin.ui.DailyItemEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import obvetra.application.evvolin.R;
import obvetra.application.evvolin.backend.model.OptionHospital;
import obvetra.application.evvolin.data.DailyRecordItem;
import obvetra.application.evvolin.data.hospital.MedicineHelper;
import obvetra.application.evvolin.data.hospital.MedicineListItem;

/**
 * The details of a hospital visit: the medicines prescribed at a treatment, one check box per
 * medicine of the shipped list.
 */
public class HospitalInfoView extends LinearLayout {
    private LinearLayout lyMedications;

    public HospitalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_hospital_info, this, true);
        lyMedications = findViewById(R.id.lyMedications);
    }

    public void init(DailyRecordItem item) {
        // Gson returns null for null JSON, so a record without details yields no option and starts
        // with nothing ticked.
        OptionHospital option = new Gson().fromJson(item.getHospitalDetails(), OptionHospital.class);
        List<String> checked = option != null && option.getMedications() != null
                ? Arrays.asList(option.getMedications()) : new ArrayList<String>();
        MedicineListItem[] list = MedicineHelper.getInstance(getContext()).getMedicinList();
        // When the medicine list could not be read, no boxes are added and the section stays
        // empty.
        for (int i = 0; list != null && i < list.length; i++) {
            CheckBox cb = new CheckBox(getContext());
            cb.setText(list[i].getName(Locale.getDefault()));
            cb.setTag(list[i].getCode());
            // A code in the details that is not in the shipped list has no box, so it is not
            // written back by setHospitalInfo.
            cb.setChecked(checked.contains(list[i].getCode()));
            lyMedications.addView(cb);
        }
        updateUi(item.getHospitalType());
    }

    /**
     * Medicines are asked for a treatment only.
     */
    public void updateUi(String type) {
        lyMedications.setVisibility(HospitalTypeView.TREATMENT.equals(type) ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the checked medicines' codes, none unless the visit is a treatment.
     */
    public void setHospitalInfo(DailyRecordItem item) {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < lyMedications.getChildCount(); i++) {
            View v = lyMedications.getChildAt(i);
            // The visibility test means a non-treatment visit saves an empty array, even if boxes
            // were left ticked earlier.
            if (v instanceof CheckBox && ((CheckBox) v).isChecked() && lyMedications.getVisibility() == View.VISIBLE) {
                codes.add((String) v.getTag());
            }
        }
        // A new option is built rather than editing the one parsed in init, so only the
        // medications are set in the saved JSON.
        OptionHospital option = new OptionHospital();
        option.setMedications(codes.toArray(new String[0]));
        item.setHospitalDetails(new Gson().toJson(option));
    }
}
