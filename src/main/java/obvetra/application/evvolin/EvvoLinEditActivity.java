package obvetra.application.evvolin;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import obvetra.application.evvolin.ui.thread.PhotoAlbumManager;

/**
 * Hosts the record editor. Started with the record ("DailyRecordItem") and the baby's age in days
 * (EvvoLinEditFragment.EDIT_ARG_DAYS); the editor sets the result and finishes. Its Save and
 * Delete menu shows in this activity's action bar.
 */
public class EvvoLinEditActivity extends AppCompatActivity {
    private static final String TAG_EDITOR = "editor";

    private final PhotoAlbumManager mPhotoAlbumManager = new PhotoAlbumManager();
    private EvvoLinEditFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        mFragment = (EvvoLinEditFragment) fm.findFragmentByTag(TAG_EDITOR);
        if (mFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("DailyRecordItem", getIntent().getSerializableExtra("DailyRecordItem"));
            args.putInt(EvvoLinEditFragment.EDIT_ARG_DAYS, getIntent().getIntExtra(EvvoLinEditFragment.EDIT_ARG_DAYS, 0));
            mFragment = new EvvoLinEditFragment();
            mFragment.setArguments(args);
            fm.beginTransaction().add(android.R.id.content, mFragment, TAG_EDITOR).commit();
        }
        mFragment.setPhotoAlbumManager(mPhotoAlbumManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoAlbumManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mFragment.doCancel();
    }
}
