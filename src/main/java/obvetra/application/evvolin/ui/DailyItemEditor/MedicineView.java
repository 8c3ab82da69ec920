/*
 * Holds the medicine text field and a QuickMemoLayout of favourite words. init fills the field
 * from the record's item name and hands the favourites row its key, defaults, the activity and
 * this same field. getMedicine reads the field back trimmed.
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
 * The medicine given (kept as the record's item name), with its own favourite words.
 */
public class MedicineView extends LinearLayout {
    private EditText etMedicine;
    private QuickMemoLayout mFavorites;

    public MedicineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.daily_item_editor_medicine, this, true);
        etMedicine = findViewById(R.id.etMedicine);
        mFavorites = findViewById(R.id.favoriteButtonsForMedicineInner);
    }

    public void init(Activity activity, DailyRecordItem item, String favoritesKey, String[] defaults) {
        etMedicine.setText(item.getItemName());
        // The favourites row is given the same EditText that getMedicine reads.
        mFavorites.init(favoritesKey, etMedicine, activity, defaults);
    }

    public String getMedicine() {
        // Trimmed, so input of only spaces gives an empty string.
        return etMedicine.getText().toString().trim();
    }
}
