package obvetra.application.evvolin.backend.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import obvetra.application.evvolin.TestBackend;
import obvetra.application.evvolin.backend.model.Image;
import obvetra.application.evvolin.backend.model.UserProfile;
import obvetra.application.evvolin.backend.stub.BackendStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private BackendStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // signed in through Facebook, which gave no email; another account holds taken@example.com
        mServer = TestBackend.start("facebook", null);
        // This occupied address lets the verification test provoke the conflict error.
        mServer.addAccount("other-device", "taken@example.com");
        BackendApi.init(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signInThenProfileUpdateRoundTrip() {
        // No session is stored before the first sign-in, so the sign-in below creates a new
        // account.
        assertFalse(Auth.hasStoredSession());
        BackendResult<UserProfile> signIn = Auth.signIn(mContext);
        assertTrue(signIn.isOk());
        assertTrue(Auth.hasStoredSession());
        assertEquals("facebook", Auth.getLoginMethodFromStore());
        // The Facebook login gives no email, so the cached profile has none; the second email
        // field is set separately.
        assertNull(User.getCurrentUserFromCache().getEmail());

        UserProfile p = User.getCurrentUserFromCache();
        p.setNickname("Mina");
        p.setEmail_second("mina@example.com");
        assertTrue(User.updateUserProfile(p).isOk());
        assertTrue(User.getUserProfile().isOk());

        // Calling init again reloads the user cache from the preferences, which shows that the
        // update was persisted and not only held in memory.
        BackendApi.init(mContext); // a restart: the cache comes back from the preferences
        UserProfile cached = User.getCurrentUserFromCache();
        assertEquals("Mina", cached.getNickname());
        assertEquals("mina@example.com", cached.getEmail_second());
        assertEquals(signIn.getData().getShort_id(), cached.getShort_id());
    }

    @Test
    public void errorsCarryTheServersCodeOrANetworkCode() {
        // Calling the server before any sign-in returns its INVALID_TOKEN code.
        BackendResult<UserProfile> noToken = User.getUserProfile();
        assertFalse(noToken.isOk());
        assertEquals("INVALID_TOKEN", noToken.getBackendError().getCode());

        Auth.signIn(mContext);
        // The address differs in case from the taken one yet still conflicts, so the server
        // compares emails regardless of case.
        assertEquals("ALREADY_EXIST_ACCOUNT_FOR_VERIFICATION",
                User.verifyEmail("Taken@example.com").getBackendError().getCode());
        assertEquals("INVALID_EMAIL", User.verifyEmail("not-an-address").getBackendError().getCode());
        assertTrue(User.verifyEmail("free@example.com").isOk());

        // With the server stopped the request cannot connect, and the client reports its own
        // NETWORK_ERROR code.
        mServer.stop();
        BackendError down = User.getUserProfile().getBackendError();
        assertEquals(BackendError.NETWORK_ERROR, down.getCode());
        // The default handler turns the network code into the network-error string shown as a
        // toast.
        BackendApi.defaultCheckErrorAndToast(Robolectric.buildActivity(Activity.class).setup().get(), down);
        assertEquals(mContext.getString(obvetra.application.evvolin.R.string.backend_error_network),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadedImageComesBackById() throws Exception {
        Auth.signIn(mContext);
        File file = new File(mContext.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 × 6 JPEG; reading back its width of 8 shows that the downloaded image is the
            // uploaded one.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BackendResult<Image> up = ImageApi.uploadActivityImage(file);
        assertTrue(up.isOk());
        assertEquals(8, ImageApi.downloadImage(up.getData().get_id()).getData().getWidth());
        assertEquals("NOT_FOUND", ImageApi.downloadImage("nope").getBackendError().getCode());
    }

    @Test
    public void unregisterDeletesTheAccountAndClearsTheSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a session the task reports FALSE and shows an error toast.
        assertEquals(Boolean.FALSE, unregister(activity)); // no session: refused, error shown
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // The short id is kept so the test can check that signing in again after removal creates a
        // different account.
        String oldId = Auth.signIn(mContext).getData().getShort_id();
        assertEquals(Boolean.TRUE, unregister(activity));
        assertFalse(Auth.hasStoredSession());
        assertNull(Auth.getLoginMethodFromStore());
        assertNull(User.getCurrentUserFromCache());
        // the server forgot the account: this device signs up anew
        assertNotEquals(oldId, Auth.signIn(mContext).getData().getShort_id());
    }

    /**
     * The task reports its outcome through a callback, possibly from another thread. An
     * AtomicReference holds the result, and await idles the main looper until it is set.
     */
    private Boolean unregister(Activity activity) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        UserSyncManager.getInstance().runUnregisterTask(activity, User.getCurrentUserFromCache(), done::set);
        TestBackend.await(() -> done.get() != null);
        return done.get();
    }
}
