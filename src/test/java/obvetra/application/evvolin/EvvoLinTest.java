/*
 * Drives the EvvoLin launcher activity under Robolectric against a stub backend server that each
 * test starts on a free loopback port and stops afterwards. The first test covers a device with no
 * stored session: EvvoLin signs in through the server in the background, then finishes and opens
 * the sign-up profile. The second test signs in and saves a profile before launching, so EvvoLin
 * stays open as the main screen. It then checks the round trips between the type grid, the editor
 * activity and the record list.
 */
package obvetra.application.evvolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import obvetra.application.evvolin.backend.api.Auth;
import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.api.User;
import obvetra.application.evvolin.backend.stub.BackendStubServer;
import obvetra.application.evvolin.data.DailyRecordItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EvvoLinTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private BackendStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // TestBackend.start also writes the server's address into the backend preferences, so the
        // app under test reaches this server rather than any configured one.
        mServer = TestBackend.start("email", "parent@example.com");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void newAccountSignsInAndGoesToTheSignUpProfile() throws Exception {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // The package's launch intent must resolve to EvvoLin, which ties this test to the
        // launcher entry of the manifest.
        assertEquals(EvvoLin.class.getName(), launch.getComponent().getClassName());
        EvvoLin activity = Robolectric.buildActivity(EvvoLin.class).setup().get();
        // Sign-in runs on a real background thread, so this idles the main looper every 10 ms, for
        // up to 500 rounds, until the activity has finished.
        TestBackend.await(activity::isFinishing);
        assertTrue(Auth.hasStoredSession());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes the assertion fail if the fragment index extra is missing.
        assertEquals(ProfileActivity.FRAGMENT_USER_PROFILE, next.getIntExtra(ProfileActivity.EXTRA_FRAGMENT_INDEX, -1));
    }

    @Test
    public void mainScreenOpensTheEditorAndListsItsResults() {
        // Signing in and saving a nickname before the activity is built means EvvoLin finds a
        // completed profile, so it does not finish, as the next assertion checks.
        BackendApi.init(mApp);
        assertTrue(Auth.signIn(mApp).isOk());
        User.getCurrentUserFromCache().setNickname("Mina");
        assertTrue(User.updateUserProfile(User.getCurrentUserFromCache()).isOk());
        assertTrue(User.getUserProfile().isOk());

        EvvoLin activity = Robolectric.buildActivity(EvvoLin.class).setup().get();
        assertFalse(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        GridView types = activity.findViewById(R.id.gridTypes);
        assertEquals(16, types.getAdapter().getCount());
        // Position 8 of the grid maps to the "sleep" type, as the assertions below confirm; the
        // click starts the editor for a result.
        types.performItemClick(null, 8, 8);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EvvoLinEditActivity.class.getName(), edit.getComponent().getClassName());
        DailyRecordItem item = (DailyRecordItem) edit.getSerializableExtra("DailyRecordItem");
        assertEquals("sleep", item.getType());

        item.setMemo("deep");
        // Feeding back the edited item as the editor's result adds one row, whose text ends with
        // the memo "deep".
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("DailyRecordItem", item));
        ListView records = activity.findViewById(R.id.lvRecords);
        assertEquals(1, records.getAdapter().getCount());
        assertTrue(records.getAdapter().getItem(0).toString().endsWith("deep"));

        // Tapping the row reopens the editor; a result carrying the delete flag removes the row
        // and leaves the list empty.
        records.performItemClick(null, 0, 0);
        edit = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("DailyRecordItem", item)
                .putExtra("ResultOptionForDeleteItem", true));
        assertEquals(0, records.getAdapter().getCount());

        // Diaper: a tap and a long press take the wastes of the diaper setting
        mApp.getSharedPreferences(EvvoLinEditFragment.PREF, 0).edit()
                .putString(EvvoLinEditFragment.PREF_KEY_DIAPER_TYPE_SHORT_CLICK, "both").commit();
        // The diaper preference is committed synchronously before the tap, so a tap at position 5
        // already reads "both".
        types.performItemClick(null, 5, 5);
        assertEquals("both", waste(shadow.getNextStartedActivityForResult().intent));
        // A long press on the diaper type returns true and uses "poo" instead, while a long press
        // on the sleep type returns false, meaning it is not handled.
        assertTrue(types.getOnItemLongClickListener().onItemLongClick(types, null, 5, 5));
        assertEquals("poo", waste(shadow.getNextStartedActivityForResult().intent));
        assertFalse(types.getOnItemLongClickListener().onItemLongClick(types, null, 8, 8));

        // The verify-email menu action opens ProfileActivity at its verify-email fragment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_verify_email));
        assertEquals(ProfileActivity.FRAGMENT_VERIFY_EMAIL,
                shadow.getNextStartedActivity().getIntExtra(ProfileActivity.EXTRA_FRAGMENT_INDEX, -1));
    }

    private static String waste(Intent edit) {
        return ((DailyRecordItem) edit.getSerializableExtra("DailyRecordItem")).getWaste();
    }
}
