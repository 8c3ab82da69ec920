/*
 * Robolectric tests drive ProfileActivity's profile screens against a BackendStubServer running in
 * the same process. Each test calls open(), which starts the server, signs in, optionally saves a
 * nickname and builds the activity with a fragment index extra. The test then clicks and types
 * into real views and checks the shown fragment, toasts, dialogs and the profile the server now
 * holds. The server is the state shared between open() and tearDown(). Backend work that finishes
 * later is waited for with TestBackend.await on a condition, while queued UI work is flushed with
 * ShadowLooper.idleMainLooper.
 */
package obvetra.application.evvolin.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvetra.application.evvolin.EvvoLin;
import obvetra.application.evvolin.ProfileActivity;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.TestBackend;
import obvetra.application.evvolin.backend.api.Auth;
import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.api.User;
import obvetra.application.evvolin.backend.model.BabyProfile;
import obvetra.application.evvolin.backend.model.UserProfile;
import obvetra.application.evvolin.backend.stub.BackendStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(); it stays null in a test that builds the activity itself, which is why
     * tearDown checks it.
     */
    private BackendStubServer mServer;
    /**
     * The activity under test; every view lookup and string lookup goes through it.
     */
    private ProfileActivity mActivity;

    /** Starts the stand-in (another account holds taken@example.com), signs in, opens the screen. */
    private void open(String loginMethod, String email, String nickname, int index) throws Exception {
        mServer = TestBackend.start(loginMethod, email);
        // A second account on another device holds this address, so a later verify-email request
        // with it gets the server's 409 already-exists answer.
        mServer.addAccount("other", "taken@example.com");
        // The API is initialised before sign-in; the sign-in and profile calls below go through
        // it.
        BackendApi.init(mApp);
        // Sign-in must succeed so the activity finds a current user in the cache when it is
        // created.
        assertTrue(Auth.signIn(mApp).isOk());
        // With null the account's nickname stays unset, which the blank-nickname test relies on to
        // show that nothing was saved.
        if (nickname != null) {
            User.getCurrentUserFromCache().setNickname(nickname);
            assertTrue(User.updateUserProfile(User.getCurrentUserFromCache()).isOk());
            User.getUserProfile();
        }
        // The temporary baby profile is set through a static method, so it is cleared before each
        // activity to keep one test's baby out of the next.
        ProfileActivity.setBabyProfileTempForCreateBaby(null);
        // setup() takes the activity through create, start and resume; the index extra picks which
        // fragment fills the profile container.
        mActivity = Robolectric.buildActivity(ProfileActivity.class, new Intent(mApp, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_FRAGMENT_INDEX, index)).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping here releases the server's port after each test that started it.
        if (mServer != null) mServer.stop();
    }

    private Fragment shown() {
        // Tests check the type of this fragment to tell which step of the flow is showing.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.profile_container);
    }

    private <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    private static UserProfile serverProfile() {
        // Fetches the profile through the backend API, so assertions check what the server saved
        // rather than what the screen fields show.
        return User.getUserProfile().getData();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String str(int id) {
        return mActivity.getString(id);
    }

    /** The verify screen logs the event, and no address with it. */
    private static void assertLoggedWithoutAddress(String event) {
        // All lines logged under the analytics tag are joined into one string, so a single
        // contains() finds the event and a second one proves no example.com address went with it.
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(events.contains(event));
        assertFalse(events.contains("example.com"));
    }

    @Test
    public void signUpProfileSavesNicknameAndSecondEmailThenAsksBabyDates() throws Exception {
        open("facebook", null, "Mina", ProfileActivity.FRAGMENT_USER_PROFILE);
        assertEquals("Mina", ((EditText) view(R.id.etName)).getText().toString());
        assertTrue(((TextView) view(R.id.tvEmailInfo)).getText().toString().contains("Facebook"));
        // On the sign-up profile step, back is swallowed: the activity keeps running.
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());

        // The surrounding spaces and the mixed-case address are entered on purpose; the server
        // must receive them trimmed and lower-cased.
        type(R.id.etName, " Mina Kim ");
        type(R.id.etEmail, "Mina@Example.com");
        view(R.id.btNext).performClick();
        // Saving runs in the background, so the test waits until the baby step replaces this
        // fragment.
        TestBackend.await(() -> shown() instanceof BabyProfileFragment);
        assertEquals("Mina Kim", serverProfile().getNickname());
        assertEquals("mina@example.com", serverProfile().getEmail_second());
        // The born checkbox being visible marks the first baby step.
        assertEquals(View.VISIBLE, view(R.id.cbBorn).getVisibility());
    }

    @Test
    public void signUpProfileRefusesBlankNicknameAndMalformedEmail() throws Exception {
        open("naver", null, null, ProfileActivity.FRAGMENT_USER_PROFILE);
        // A nickname of only spaces counts as blank and yields the nickname field's check message.
        type(R.id.etName, "   ");
        view(R.id.btNext).performClick();
        assertEquals(mActivity.getString(R.string.check_field_message, "Nickname"), ShadowToast.getTextOfLatestToast());

        type(R.id.etName, "Jun");
        // An address with no domain part fails the check and names the secondary email field
        // instead.
        type(R.id.etEmail, "jun@");
        view(R.id.btNext).performClick();
        assertEquals(mActivity.getString(R.string.check_field_message, "Secondary email"), ShadowToast.getTextOfLatestToast());
        // Queued work is run first, so a pending fragment change would already show before the
        // next check.
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof UserProfileFragment);
        // Neither refusal saved anything: the server's nickname is still unset.
        assertNull(serverProfile().getNickname());
    }

    @Test
    public void signUpProfileWithPrimaryEmailShowsItReadOnlyAndPicksBabyStep() throws Exception {
        open("email", "parent@example.com", null, ProfileActivity.FRAGMENT_USER_PROFILE);
        EditText etEmail = view(R.id.etEmail);
        assertEquals("parent@example.com", etEmail.getText().toString());
        // For an email login, the primary address fills the field but cannot be focused, and the
        // info line under it is hidden.
        assertFalse(etEmail.isFocusable());
        assertEquals(View.GONE, view(R.id.tvEmailInfo).getVisibility());

        UserProfileFragment fragment = (UserProfileFragment) shown();
        BabyProfile baby = new BabyProfile();
        // goNextAction reads this temporary baby profile, so it must be set before each call.
        ProfileActivity.setBabyProfileTempForCreateBaby(baby);
        baby.setWas_born(true);
        fragment.goNextAction();   // born but no dates: the date step
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(R.id.cbBorn).getVisibility());

        // Not born and a due date: the date step opens with the born checkbox hidden and the
        // due-date title.
        baby.setDue_date("2030-01-02");
        baby.setWas_born(false);
        fragment.goNextAction();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(R.id.cbBorn).getVisibility());
        assertEquals(str(R.string.baby_due_date), ((TextView) view(R.id.tvDateTitle)).getText());
    }

    @Test
    public void deleteAccountNeedsKeywordThenRestartsApp() throws Exception {
        open("google", null, null, ProfileActivity.FRAGMENT_USER_PROFILE);
        // Kept so that, after deletion, a fresh sign-in can be shown to produce a different
        // account.
        String oldId = User.getCurrentUserFromCache().getShort_id();
        view(R.id.tvCancelSignUp).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View ok = confirm.findViewById(R.id.btOk);
        EditText etDelete = confirm.findViewById(R.id.etDelete);
        // OK starts disabled and stays disabled for the lower-case word; only the exact upper-case
        // keyword enables it.
        assertFalse(ok.isEnabled());
        etDelete.setText("delete");
        assertFalse(ok.isEnabled());
        etDelete.setText("DELETE");
        assertTrue(ok.isEnabled());

        ok.performClick();
        // Deletion runs in the background; a new dialog replacing the confirmation marks its end.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.unregister_done), ((TextView) done.findViewById(R.id.dialog_title)).getText());
        done.findViewById(R.id.btOk).performClick();
        // OK on the done dialog restarts the app at EvvoLin and clears the task, and the stored
        // session is gone.
        Intent restart = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EvvoLin.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Auth.hasStoredSession());
        // the server forgot this device's account: signing in again makes a new one
        assertNotEquals(oldId, Auth.signIn(mApp).getData().getShort_id());
    }

    @Test
    public void verifyPrimaryEmailShowsGuideAndGoesBack() throws Exception {
        open("email", "parent@example.com", null, ProfileActivity.FRAGMENT_VERIFY_EMAIL);
        EditText etEmail = view(R.id.etEmail);
        View btVerify = view(R.id.btVerify);
        TextView info = view(R.id.tvVerifyInfo);
        assertEquals("parent@example.com", etEmail.getText().toString());
        // The prefilled primary address is valid, so the button starts enabled and the info line
        // shows the plain verify text.
        assertTrue(btVerify.isEnabled());
        assertEquals(str(R.string.tr_settings_accountSettingsVerifyEmailInfo), info.getText());
        // Without a dot after the @ the address is refused and the button is disabled; a valid,
        // different address enables it and switches the info line to the account-change text.
        etEmail.setText("new@example");
        assertFalse(btVerify.isEnabled());
        etEmail.setText("New@example.com");
        assertTrue(btVerify.isEnabled());
        assertEquals(str(R.string.tr_settings_accountSettingsVerifyEmailAccountChange), info.getText());

        btVerify.performClick();
        // Waits for a dialog that has a dialog_title view, which the guide shown after a
        // successful request has.
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.tr_settings_accountSettingsVerifyEmailGuide),
                ((TextView) guide.findViewById(R.id.dialog_title)).getText());
        guide.findViewById(R.id.btOk).performClick();
        // OK on the guide closes the screen, and the success event is logged without an address.
        assertTrue(mActivity.isFinishing());
        assertLoggedWithoutAddress("VerifyEmail_ok");
    }

    @Test
    public void verifyEmailLeftWhileSendingShowsNoGuide() throws Exception {
        open("email", "parent@example.com", null, ProfileActivity.FRAGMENT_VERIFY_EMAIL);
        view(R.id.btVerify).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Back is pressed while the request is still out; when it ends, the progress dialog is
        // dismissed and no guide takes its place as the latest dialog.
        mActivity.onBackPressed();
        TestBackend.await(() -> !progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void verifyEmailWithoutCachedProfileBacksOut() {
        // No open() here: no server and no sign-in, so no profile is cached and the screen shows a
        // toast and finishes as soon as it is created.
        BackendApi.init(mApp);
        mActivity = Robolectric.buildActivity(ProfileActivity.class, new Intent(mApp, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_FRAGMENT_INDEX, ProfileActivity.FRAGMENT_VERIFY_EMAIL)).setup().get();
        assertEquals(str(R.string.cannot_refresh_user_profile), ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void verifySecondaryEmailFailuresReEnableButton() throws Exception {
        open("apple", null, null, ProfileActivity.FRAGMENT_VERIFY_EMAIL);
        // With no primary address from sign-in, the screen edits the secondary email, and its
        // empty field leaves the button disabled.
        assertEquals(str(R.string.tr_settings_accountSettings_itemTitleSecondEmail),
                ((TextView) view(R.id.tvEmailTitle)).getText());
        View btVerify = view(R.id.btVerify);
        assertFalse(btVerify.isEnabled());
        // This address belongs to the other account added in open(), so the server answers with
        // 409.
        type(R.id.etEmail, "taken@example.com");
        assertEquals(str(R.string.tr_settings_accountSettingsVerifyEmailSecondaryEmailChange),
                ((TextView) view(R.id.tvVerifyInfo)).getText());
        btVerify.performClick();
        // The button is disabled while the request runs and enabled again when it ends, whether it
        // succeeded or failed.
        assertFalse(btVerify.isEnabled());
        TestBackend.await(btVerify::isEnabled);
        assertEquals(str(R.string.tr_settings_accountSettingsVerifyEmail_AlreadyExistAccountForVerification),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
        assertLoggedWithoutAddress("VerifyEmail_error");

        // With the server stopped, the next request fails at the network level: a network error
        // toast, and the button comes back again.
        mServer.stop();
        btVerify.performClick();
        TestBackend.await(btVerify::isEnabled);
        assertEquals(str(R.string.backend_error_network), ShadowToast.getTextOfLatestToast());
    }
}
