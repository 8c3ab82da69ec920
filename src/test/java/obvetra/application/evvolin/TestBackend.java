package obvetra.application.evvolin;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.stub.BackendStubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The tests' backend: the stand-in in-process, and waiting for the app's background tasks. */
public final class TestBackend {
    private TestBackend() {
    }

    /** Starts the stand-in on a free loopback port and points the app's backend setting at it. */
    public static BackendStubServer start(String loginMethod, String email) throws IOException {
        BackendStubServer server = new BackendStubServer(0, loginMethod, email);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(BackendApi.PREF_NAME, 0).edit()
                .putString(BackendApi.PREF_BASE_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        return server;
    }

    /** Runs the main looper while background work finishes on real threads, until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
