/*
 * Runs one Robolectric pass over the app's start. A crosspromo feed is copied into the app's files
 * directory, so the launcher has entries to draw. The launch intent's activity is built and drawn,
 * and the main looper is advanced past its timer. The test then checks that this activity opened
 * LauncherActivity and finished itself, and builds and draws that screen. Each saved picture is
 * the decor view drawn into a bitmap.
 */
package com.jalbeza.app.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalbeza.app.zipperlock.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app as its host does, from the activity that the
 * manifest's MAIN/LAUNCHER filter names, and saves each screen that opens under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsFromTheLauncherActivityAndOpensTheLauncherAfterTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream feed = getClass().getResourceAsStream("/crosspromo.json")) {
            Files.copy(feed, new File(app.getFilesDir(), "crosspromo.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // The class is read from the package manager's launch intent rather than named, so the
        // test follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        save(splash, "1-splash.png");

        // Runs the tasks posted within the next three simulated seconds, which is when the splash
        // is expected to start the next screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        // Twenty rounds of 100 ms looper time plus 20 ms real sleep give work on other threads two
        // simulated seconds to post its results before the picture is taken.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        save(launcher, "2-launcher.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the pictures land under the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
