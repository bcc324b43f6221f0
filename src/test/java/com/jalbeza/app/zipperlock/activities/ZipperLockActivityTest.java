/*
 * Robolectric tests for the zipper lock screen, which puts its background, zipper and pendant
 * image views into a view added through WindowManager and unlocks on a long enough drag of the
 * pendant. Each test writes default SharedPreferences before open or build, because the chosen
 * drawables, files and sound are read when the activity starts. Touches go straight to the zipper
 * view, and results are checked by sampling pixels from the views' bitmaps with assertNear. build
 * marks the keyguard as locked and keeps the controller for later lifecycle steps; open first
 * grants overlay permission.
 */
package com.jalbeza.app.zipperlock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalbeza.app.zipperlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Default screen 320x470: layers 320x1137 drawn 250 px above the top at rest; the pendant tab covers
// x 107..213, y 0..62, the zipper bar x 135..185, and the mask opens the rows above a pull less 9 px.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipperLockActivityTest {
    /**
     * Holds the controller from the latest build, so
     * finishBroadcastClosesTheLockScreenAndItsOverlay can pause, stop and destroy that same
     * activity.
     */
    private ActivityController<ZipperLockActivity> controller;

    /**
     * Samples at the top, middle and bottom rows confirm that the chosen background fills the
     * screen. The zipper bar shows at the bottom and the pendant at the tab, while the pendant
     * view stays transparent lower down at y 300.
     */
    @Test
    public void showsTheChosenLayersAtRestInTheOverlay() {
        prefs().putInt("background", R.drawable.background05).putInt("zipper", R.drawable.zipper18)
                .putInt("pendant", R.drawable.pendant18).putInt("zipper_number", 18).commit();
        ZipperLockActivity a = open(new Intent());
        assertTrue(overlays().contains(a.imageViewZipper.getParent()));
        WindowManager.LayoutParams window = a.getWindow().getAttributes();
        // The activity's own window must stay an ordinary application window; the lock layers live
        // in the separate view that overlays() lists.
        assertTrue(window.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        assertEquals(flags, window.flags & flags);
        assertNear(colour(R.drawable.background05), px(a.imageViewBackground, 5, 0));
        assertNear(colour(R.drawable.background05), px(a.imageViewBackground, 5, 235));
        assertNear(colour(R.drawable.background05), px(a.imageViewBackground, 5, 469));
        assertNear(colour(R.drawable.zipper18), px(a.imageViewZipper, 160, 469));
        assertNear(colour(R.drawable.pendant18), px(a.imageViewZipper, 160, 30));
        assertNear(colour(R.drawable.pendant18), px(a.imageViewPendant, 160, 30));
        assertEquals(Color.TRANSPARENT, px(a.imageViewPendant, 160, 300));
    }

    /**
     * is_external with external_name picks a file from .zipperLock in external storage. With
     * is_external still set, also setting is_background_gallery shows the gallery photo instead,
     * and a missing file in either case leaves the background transparent.
     */
    @Test
    public void showsDownloadedOrGalleryBackgroundAndBlankWhenTheFileIsMissing() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".zipperLock");
        dir.mkdirs();
        png(new File(dir, "bg1.png"), Color.BLUE);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        png(photo, Color.GREEN);
        prefs().putBoolean("is_external", true).putString("external_name", "bg1.png").commit();
        ImageView external = open(new Intent()).imageViewBackground;
        assertNear(Color.BLUE, px(external, 5, 10));
        assertNear(Color.BLUE, px(external, 5, 190));
        prefs().putString("external_name", "none.png").commit();
        assertEquals(Color.TRANSPARENT, px(open(new Intent()).imageViewBackground, 5, 10));
        prefs().putBoolean("is_background_gallery", true).putString("gallery_path", photo.getPath()).commit();
        assertNear(Color.GREEN, px(open(new Intent()).imageViewBackground, 5, 10));
        prefs().putString("gallery_path", photo.getPath() + "x").commit();
        assertEquals(Color.TRANSPARENT, px(open(new Intent()).imageViewBackground, 5, 10));
    }

    /**
     * Without overlay permission, the activity asks for it through the overlay settings screen and
     * adds no overlay. A cancelled result shows a toast and finishes. If permission is granted by
     * the time a RESULT_OK comes back, the activity stays and the overlay appears.
     */
    @Test
    public void withoutPermissionAsksForItAndFinishesWhenNotGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        ZipperLockActivity a = build(new Intent());
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(5463, asked.requestCode);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission required!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(overlays().contains(a.imageViewZipper.getParent()));

        ZipperLockActivity b = build(new Intent());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(b.isFinishing());
        assertTrue(overlays().contains(b.imageViewZipper.getParent()));
    }

    /**
     * A pull from y 30 to y 406 covers more than 80% of the 470 px screen (376 px), so one move
     * unlocks. The views are hidden and the zip sound plays at once, but the overlay is removed
     * only after a full second: it is still there at 990 ms and gone at 1000 ms.
     */
    @Test
    public void firstPullPastEightyPercentUnlocksWithTheZipSound() {
        prefs().putBoolean("sound", true).commit();
        ZipperLockActivity a = open(new Intent());
        pull(a.imageViewZipper, 160, 30, 406);
        assertTrue(a.isFinishing());
        assertEquals(View.INVISIBLE, a.imageViewBackground.getVisibility());
        assertEquals(View.INVISIBLE, a.imageViewZipper.getVisibility());
        assertEquals(View.INVISIBLE, a.imageViewPendant.getVisibility());
        assertTrue(shadowOf(soundPool(a)).wasResourcePlayed(R.raw.sound01));
        ShadowLooper.idleMainLooper(990, TimeUnit.MILLISECONDS);
        assertTrue(overlays().contains(a.imageViewZipper.getParent()));
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertFalse(overlays().contains(a.imageViewZipper.getParent()));
    }

    /**
     * Sound is off, so no zip sound is expected at any point in this test.
     */
    @Test
    public void shortPullSnapsBackAndTouchOffThePendantIsIgnored() {
        prefs().putBoolean("sound", false).commit();
        ZipperLockActivity a = open(new Intent());
        // The bitmaps are copied so that redraws during the drag cannot change the reference that
        // sameAs checks against after release.
        Bitmap background = bitmap(a.imageViewBackground).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap pendant = bitmap(a.imageViewPendant).copy(Bitmap.Config.ARGB_8888, false);
        touch(a.imageViewZipper, MotionEvent.ACTION_DOWN, 160, 30);
        // Moving to y 180 draws the pendant there and clears the background at row 130, while row
        // 150 and below still show it.
        touch(a.imageViewZipper, MotionEvent.ACTION_MOVE, 160, 180);
        assertNear(colour(R.drawable.pendant01), px(a.imageViewPendant, 160, 180));
        assertEquals(Color.TRANSPARENT, px(a.imageViewBackground, 5, 130));
        assertNear(colour(R.drawable.background01), px(a.imageViewBackground, 5, 150));
        assertNear(colour(R.drawable.background01), px(a.imageViewBackground, 5, 469));
        // Releasing short of the threshold must restore both bitmaps pixel for pixel.
        touch(a.imageViewZipper, MotionEvent.ACTION_UP, 160, 180);
        assertTrue(background.sameAs(bitmap(a.imageViewBackground)));
        assertTrue(pendant.sameAs(bitmap(a.imageViewPendant)));
        assertNear(colour(R.drawable.zipper01), px(a.imageViewZipper, 160, 300));
        // x 5 is outside the pendant tab, so even a pull down to the bottom must be ignored.
        pull(a.imageViewZipper, 5, 30, 460);
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.imageViewZipper.getVisibility());
        assertTrue(pendant.sameAs(bitmap(a.imageViewPendant)));
        assertTrue(shadowOf(soundPool(a)).getResourcePlaybacks(R.raw.sound01).isEmpty());
    }

    /**
     * In preview mode a full pull adds a black cover as the last child of the overlay, and the
     * activity finishes.
     */
    @Test
    public void previewUnlockLaysABlackCoverAndFinishes() {
        ZipperLockActivity a = open(new Intent().putExtra("isPreview", true));
        pull(a.imageViewZipper, 160, 30, 460);
        ViewGroup overlay = (ViewGroup) a.imageViewZipper.getParent();
        View cover = overlay.getChildAt(overlay.getChildCount() - 1);
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());
        assertTrue(a.isFinishing());
    }

    /**
     * The "broadcast-finish" broadcast finishes the activity. The overlay is checked only after
     * destroy plus one second of looper time, matching the delayed removal seen in the unlock
     * test.
     */
    @Test
    public void finishBroadcastClosesTheLockScreenAndItsOverlay() {
        ZipperLockActivity a = open(new Intent());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("broadcast-finish"));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(overlays().contains(a.imageViewZipper.getParent()));
    }

    private ZipperLockActivity open(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        return build(intent);
    }

    /**
     * Runs setup, so the activity is created, started and resumed with the keyguard already
     * reported as locked.
     */
    private ZipperLockActivity build(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        controller = Robolectric.buildActivity(ZipperLockActivity.class, intent).setup();
        return controller.get();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Lists every view added through the shadowed WindowManager, which is where the lock layers
     * are expected to appear.
     */
    private static List<View> overlays() {
        Context app = RuntimeEnvironment.getApplication();
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The touch listener is an inner class; its this$0 field leads to the enclosing object, whose
     * soundPool field is read so that playbacks can be checked through the shadow.
     */
    private static SoundPool soundPool(ZipperLockActivity a) {
        Object lock = ReflectionHelpers.getField(shadowOf(a.imageViewZipper).getOnTouchListener(), "this$0");
        return ReflectionHelpers.getField(lock, "soundPool");
    }

    /**
     * Sends a single jump from fromY to toY with no intermediate moves, so the move event alone
     * has to decide how far the pull went.
     */
    private static void pull(View v, int x, int fromY, int toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, fromY);
        touch(v, MotionEvent.ACTION_MOVE, x, toY);
        touch(v, MotionEvent.ACTION_UP, x, toY);
    }

    /**
     * Down time, event time and meta state are all 0, and the coordinates are in the zipper view's
     * own space.
     */
    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Reads from the bitmap behind the view's drawable, so the coordinates are bitmap coordinates
     * and do not pass through view scaling.
     */
    private static int px(ImageView v, int x, int y) {
        return bitmap(v).getPixel(x, y);
    }

    /**
     * The drawable's pixel at (22, 40) is its reference colour; assertNear then accepts samples
     * elsewhere whose channels are each within 8 of it.
     */
    private static int colour(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(22, 40);
    }

    /**
     * PNG is lossless and ignores the quality argument, so the decoded file gives back the exact
     * colour.
     */
    private static void png(File f, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(12, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Compares the four 8-bit channels of the ARGB ints (shifts 0, 8, 16 and 24) with a tolerance
     * of 8. For example, expected 0xFF0000FF against actual 0xFF0009FF fails on the green channel
     * (9 > 8), and the message shows the actual value in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 255) - (actual >>> shift & 255)) <= 8);
        }
    }
}
