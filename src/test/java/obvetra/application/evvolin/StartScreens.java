package obvetra.application.evvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import obvetra.application.evvolin.backend.stub.BackendStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README), not part of the test run: starts the backend stand-in on a
 * free loopback port, launches EvvoLin under Robolectric as its host, and writes a PNG of each
 * screen a new account passes: the sign-up profile, then the main screen after it.
 * -Dlogin=email|facebook|naver|google|apple and -Demail=ADDRESS (- for none) pick the login that
 * the stand-in's sign-in plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartScreens {
    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", "parent@example.com");
        BackendStubServer server = TestBackend.start(System.getProperty("login", "email"),
                "-".equals(email) ? null : email);
        try {
            EvvoLin launcher = Robolectric.buildActivity(EvvoLin.class).setup().get();
            TestBackend.await(launcher::isFinishing);
            Activity signUp = Robolectric.buildActivity(ProfileActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            save(signUp, "start-1-signup.png");

            ((EditText) signUp.findViewById(R.id.etName)).setText("Parent");
            signUp.findViewById(R.id.btNext).performClick();
            TestBackend.await(() -> signUp.findViewById(R.id.dpDate) != null);
            signUp.findViewById(R.id.btNext).performClick();
            Intent main = shadowOf(signUp).getNextStartedActivity();
            save(Robolectric.buildActivity(EvvoLin.class, main).setup().get(), "start-2-main.png");
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
