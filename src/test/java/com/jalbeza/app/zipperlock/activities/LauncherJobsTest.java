/*
 * Robolectric tests of the splash timer and of the launcher's three paths. Start needs the overlay
 * permission before opening MenuActivity. New content needs the write storage permission before
 * opening NewContentCategoryActivity. The recommended apps list is built from crosspromo.json in
 * the files directory. Permission answers are fed straight into onRequestPermissionsResult or
 * through receiveResult. Each check reads the next intent Robolectric recorded, so queues are
 * cleared where an earlier intent would be read first.
 */
package com.jalbeza.app.zipperlock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.camocode.android.crosspromo.ClickAdsTask;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashRecordsTestPushAndHomeDropsTheTimerUntilNextResume() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("testPush", true)).setup();
        // The testPush extra is stored as is_test_push as soon as the splash is set up.
        assertTrue(Preferences.getBoolean(app, "is_test_push", false));
        // A home key press, sent as the system's close dialogs broadcast with reason homekey, must
        // stop the pending timer, so three seconds later nothing has started.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Resuming restarts the timer, and this time it opens the launcher and finishes the
        // splash.
        c.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // A splash without the extra writes the flag back to false; the default true in the read
        // makes the check fail if the key were merely absent.
        assertFalse(Preferences.getBoolean(app, "is_test_push", true));
    }

    @Test
    public void startAsksForOverlayPermissionThenOpensMenu() {
        // With overlays refused, Start must go to the overlay settings screen for this package
        // instead of the menu.
        ShadowSettings.setCanDrawOverlays(false);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        click(launcher, R.id.buttonStart);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.intent.getData());
        assertEquals(5463, asked.requestCode);
        // The settings intent also sits in the plain started queue; clearing it lets the next read
        // see only what the result starts.
        shadow.clearNextStartedActivities();
        // A cancel while the permission is still refused starts nothing.
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        click(launcher, R.id.buttonStart);
        asked = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        // The permission is granted before the result arrives, as a real return from settings
        // would find it.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertMenuOpens(shadow.getNextStartedActivity());

        click(launcher, R.id.buttonStart);
        assertMenuOpens(shadow.getNextStartedActivity());
    }

    @Test
    public void newContentNeedsStoragePermissionAndPulsesOnNewContent() {
        Preferences.putBoolean(app, "is_new_content", true);
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = c.get();
        // With is_new_content set before the first resume, the New content button carries an
        // animation.
        assertNotNull(launcher.findViewById(R.id.buttonNewContent).getAnimation());
        click(launcher, R.id.buttonNewContent);
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1921, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(launcher).clearNextStartedActivities();

        // A denial gives a toast and opens nothing.
        launcher.onRequestPermissionsResult(1921, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot download new backgrounds without permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Granting in the shadow application as well as in the result means the later click finds
        // the permission held and goes straight to the category screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(1921, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewContentCategoryActivity.class.getName(), next.getComponent().getClassName());
        // Building the category screen from the recorded intent checks that it starts with what
        // the launcher sends.
        Robolectric.buildActivity(NewContentCategoryActivity.class, next).setup();
        click(launcher, R.id.buttonNewContent);
        assertEquals(NewContentCategoryActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        Preferences.putBoolean(app, "is_new_content", false);
        // With the flag cleared, the next resume removes the animation.
        c.pause().resume();
        assertNull(launcher.findViewById(R.id.buttonNewContent).getAnimation());
    }

    @Test
    public void recommendedAppsListOpenLinksAndTheFullList() throws Exception {
        try (InputStream feed = getClass().getResourceAsStream("/crosspromo.json")) {
            Files.copy(feed, new File(app.getFilesDir(), "crosspromo.json").toPath());
        }
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup rows = rows(launcher);
        // Two feed apps give three children: a row, a divider and a row.
        assertEquals(3, rows.getChildCount());
        // Density is rounded to whole pixels, since the divider is expected to be one dp tall.
        int dp = Math.round(app.getResources().getDisplayMetrics().density);
        assertEquals(dp, rows.getChildAt(1).getLayoutParams().height);
        // Each row holds the icon, the title and a button whose background is a packaged image.
        ViewGroup row = (ViewGroup) rows.getChildAt(2);
        assertEquals("Night clock", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.gp2_icon, shadowOf(row.getChildAt(2).getBackground()).getCreatedFromResId());
        ImageView icon = (ImageView) row.getChildAt(0);
        // The icon arrives from other work; the loop waits up to 100 rounds of 100 ms looper time
        // and 20 ms real sleep until a drawable is set.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(icon.getDrawable());

        // REPORTED may already hold entries from earlier tests in the same process, so the first
        // new report is read at the old size.
        int reported = ClickAdsTask.REPORTED.size();
        // A row click both opens the store link and reports that same link.
        row.performClick();
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=org.example.clock"), view.getData());
        assertEquals("market://details?id=org.example.clock", ClickAdsTask.REPORTED.get(reported));

        // The helper text opens the full list, which shows both feed entries in feed order.
        click(launcher, R.id.textViewRecommendedAppsHelper);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CrosspromoActivity.class.getName(), next.getComponent().getClassName());
        Activity crosspromo = Robolectric.buildActivity(CrosspromoActivity.class, next).setup().get();
        ListView list = crosspromo.findViewById(R.id.listViewFreeApps);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Flashlight", ((LinkedAd) list.getAdapter().getItem(0)).getTitle());
        click(crosspromo, R.id.buttonCloseAds);
        assertTrue(crosspromo.isFinishing());

        // Without the feed file the launcher builds no rows at all.
        assertTrue(new File(app.getFilesDir(), "crosspromo.json").delete());
        assertEquals(0, rows(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getChildCount());
    }

    /**
     * The rows sit two levels below list_view_box, in its first child's first child.
     */
    private static ViewGroup rows(Activity launcher) {
        ViewGroup box = launcher.findViewById(R.id.list_view_box);
        return (ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
    }

    /**
     * Idling after the click runs any work the click posted before the caller checks its effects.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Also builds the menu from the intent, so a crash in its setup fails the test.
     */
    private static void assertMenuOpens(Intent next) {
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MenuActivity.class, next).setup().get());
    }
}
