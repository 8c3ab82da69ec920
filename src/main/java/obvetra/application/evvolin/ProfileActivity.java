package obvetra.application.evvolin;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import obvetra.application.evvolin.backend.model.BabyProfile;
import obvetra.application.evvolin.fragment.BabyProfileFragment;
import obvetra.application.evvolin.fragment.ProfileFragment;
import obvetra.application.evvolin.fragment.UserProfileFragment;
import obvetra.application.evvolin.fragment.VerifyEmailFragment;

/**
 * Hosts the profile screens, one at a time. The first comes from the int extra
 * {@link #EXTRA_FRAGMENT_INDEX} (one of the FRAGMENT_ constants, default the sign-up profile).
 */
public class ProfileActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_INDEX = "fragment_index";

    /** Sign-up baby step: no baby dates yet. */
    public static final int FRAGMENT_BABY_DATE = 1;
    /** Sign-up baby step: the baby is not born yet (due date). */
    public static final int FRAGMENT_BABY_NOT_BORN = 4;
    /** Sign-up baby step: the baby is born (birthday). */
    public static final int FRAGMENT_BABY_BORN = 5;
    public static final int FRAGMENT_USER_PROFILE = 10;
    public static final int FRAGMENT_VERIFY_EMAIL = 11;

    /** The baby being made during sign-up, before it goes to the server. */
    private static BabyProfile sBabyProfileTemp;

    public static BabyProfile getBabyProfileTempForCreateBaby() {
        return sBabyProfileTemp;
    }

    public static void setBabyProfileTempForCreateBaby(BabyProfile baby) {
        sBabyProfileTemp = baby;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (savedInstanceState == null) {
            fragmentReplace(getIntent().getIntExtra(EXTRA_FRAGMENT_INDEX, FRAGMENT_USER_PROFILE), false);
        }
    }

    public void fragmentReplace(int index, boolean addToBackStack) {
        Fragment fragment;
        switch (index) {
            case FRAGMENT_BABY_DATE:
            case FRAGMENT_BABY_NOT_BORN:
            case FRAGMENT_BABY_BORN:
                fragment = BabyProfileFragment.newInstance(index);
                break;
            case FRAGMENT_VERIFY_EMAIL:
                fragment = new VerifyEmailFragment();
                break;
            default:
                fragment = new UserProfileFragment();
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Goes back unless the shown fragment's onBack() blocks it. */
    public void doOnBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.profile_container);
        if (shown instanceof ProfileFragment && ((ProfileFragment) shown).onBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doOnBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
