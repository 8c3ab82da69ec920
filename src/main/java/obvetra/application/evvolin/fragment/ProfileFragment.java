package obvetra.application.evvolin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import obvetra.application.evvolin.ProfileActivity;
import obvetra.application.evvolin.R;

/**
 * Base of the screens shown in {@link ProfileActivity}. Subclasses call {@code super.onCreateView}
 * first (it binds {@link #mCallerActivity} and runs {@link #initData()}), then inflate their own
 * layout, whose Toolbar (id {@code toolbar}) {@link #setupToolbar(View)} makes the action bar.
 */
public class ProfileFragment extends Fragment {

    protected ProfileActivity mCallerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCallerActivity = (ProfileActivity) getActivity();
        initData();
        return null;
    }

    protected void initData() {
    }

    protected void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mCallerActivity.setSupportActionBar(toolbar);
    }

    /** By default the action bar shows the up arrow, which goes back. */
    protected void setToolbarSetting() {
        mCallerActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setToolbarTitle(String title) {
        mCallerActivity.getSupportActionBar().setTitle(title);
    }

    /** Called before the activity goes back; true blocks back. */
    public boolean onBack() {
        return false;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
