/*
 * Robolectric tests of MenuActivity's preference screen. The menu-prefs file holds each list's
 * chosen value and the unlock flags, which are keyed by the locked label text. The default
 * preferences receive what a choice resolves to, such as a drawable id, a number or an external
 * file name. Locked zippers, pendants and backgrounds revert on selection. They unlock either
 * through a rewarded ad dialog or through an OK result for request code 2344. The gallery and get
 * more rows ask for a storage permission first. Dialogs are driven through the preference list and
 * ShadowAlertDialog, and results are delivered between pause and resume.
 */
package com.jalbeza.app.zipperlock.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.preferences.CustomListPreference;
import com.jalbeza.app.zipperlock.services.ApplicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {
    /**
     * Single permission arrays, compared whole against what the menu requests.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Where the ListPreferences keep their values; tests preset a value here before start to fix
     * the initial selection and summary.
     */
    private final SharedPreferences menuPrefs = app.getSharedPreferences("menu-prefs", Context.MODE_PRIVATE);
    /**
     * Where selections are resolved to; reads use defaults opposite to the expected value, so an
     * unwritten key fails.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so helpers can pause and resume the same activity around results.
     */
    private ActivityController<MenuActivity> controller;

    @After
    public void noRewardedAd() {
        // The rewarded ad readiness is static, so it is reset after each test to keep one test's
        // ad from unlocking items in the next.
        AdsManager.setRewardedAdReady(false);
    }

    @Test
    public void openingStartsTheServiceFillsTheListsAndShowsPromotedApps() throws Exception {
        try (InputStream feed = getClass().getResourceAsStream("/crosspromo.json")) {
            Files.copy(feed, new File(app.getFilesDir(), "crosspromo.json").toPath());
        }
        // Presetting zipper07 shows that the summary follows the stored value, not the first
        // entry.
        menuPrefs.edit().putString("prefs_zippers", "zipper07").commit();
        MenuActivity menu = start();

        // The first open starts ApplicationService, and the banner container stays hidden in this
        // setup.
        assertEquals(new ComponentName(app, ApplicationService.class), shadowOf(menu).getNextStartedService().getComponent());
        assertEquals(View.GONE, menu.findViewById(R.id.bannerContainer).getVisibility());
        // 22 backgrounds: 20 packaged images, then the gallery row at index 20 and the get more
        // row at 21, the indexes the gallery and get more tests choose.
        assertList(menu, "prefs_background", 22, "Background 1");
        assertList(menu, "prefs_zippers", 20, "Zipper 7");
        assertList(menu, "prefs_pendants", 20, "Pendant 1");
        // The recommended apps category gets one preference per feed entry, in feed order.
        PreferenceCategory promoted = (PreferenceCategory) menu.findPreference("recommendedApps");
        assertEquals(2, promoted.getPreferenceCount());
        assertEquals("Flashlight", promoted.getPreference(0).getTitle());
        assertEquals("Night clock", promoted.getPreference(1).getTitle());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ApplicationService.class);
        // Reporting the service as running makes a second open skip starting it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertNull(shadowOf(start()).getNextStartedService());
    }

    @Test
    public void backgroundDialogShowsIconsAndStoresPackagedAndDownloadedChoices() throws Exception {
        // A downloaded background sits beside its icon_ twin; icon.png has no pair and must not
        // become an entry.
        File folder = new File(Environment.getExternalStorageDirectory(), ".zipperLock");
        folder.mkdirs();
        // PNG bytes under a .jpg name: decoding goes by content, so the rows still get an image.
        writePng(new File(folder, "newBackground1.jpg"));
        writePng(new File(folder, "icon_newBackground1.jpg"));
        writePng(new File(folder, "icon.png"));
        menuPrefs.edit().putString("prefs_background", "background05").commit();
        MenuActivity menu = start();

        ListView rows = open(menu, "prefs_background").getListView();
        ListAdapter adapter = rows.getAdapter();
        // 23 rows: 20 packaged, the download inserted at index 20, then gallery at 21 and get more
        // at 22.
        assertEquals(23, adapter.getCount());
        for (int i = 0; i < 23; i++) {
            View row = adapter.getView(i, null, rows);
            // Only index 4 is checked, matching the preset background05.
            assertEquals(i == 4, ((CheckedTextView) row.findViewById(R.id.check)).isChecked());
            ImageView icon = row.findViewById(R.id.image);
            // Rows 0 to 20 show an icon; the gallery and get more rows hide the image view and
            // have no drawable.
            assertEquals(i >= 21 ? View.GONE : View.VISIBLE, icon.getVisibility());
            assertEquals(i < 21, icon.getDrawable() != null);
        }
        CheckedTextView more = adapter.getView(22, null, rows).findViewById(R.id.check);
        // The get more row is drawn in its own text color.
        assertEquals(0xFF800080, more.getCurrentTextColor());
        assertEquals("New background 1", adapter.getItem(20));

        // Index 2 is packaged, so the drawable id of background03 is stored and is_external is
        // cleared.
        choose(menu, "prefs_background", 2);
        assertEquals(R.drawable.background03, prefs.getInt("background", -1));
        assertFalse(prefs.getBoolean("is_external", true));
        assertEquals("Background 3", menu.findPreference("prefs_background").getSummary());

        // Index 20 is now the download, so the choice stores its file name and sets is_external
        // instead of a drawable.
        choose(menu, "prefs_background", 20);
        assertTrue(prefs.getBoolean("is_external", false));
        assertEquals("newBackground1.jpg", prefs.getString("external_name", null));
        assertEquals("New background 1", menu.findPreference("prefs_background").getSummary());
    }

    @Test
    public void zipperAndPendantStoreTheirDrawables() {
        MenuActivity menu = start();
        // Index 6 resolves to zipper07 and zipper number 7, one more than the index.
        choose(menu, "prefs_zippers", 6);
        assertEquals(R.drawable.zipper07, prefs.getInt("zipper", -1));
        assertEquals(7, prefs.getInt("zipper_number", -1));
        assertEquals("Zipper 7", menu.findPreference("prefs_zippers").getSummary());
        choose(menu, "prefs_pendants", 4);
        assertEquals(R.drawable.pendant05, prefs.getInt("pendant", -1));

        ((CustomListPreference) menu.findPreference("prefs_zippers")).removeEntry("Zipper 2");
        // After Zipper 2 is removed, row 1 must show zipper03's image: icons follow the remaining
        // entries, not their old positions.
        ListView rows = open(menu, "prefs_zippers").getListView();
        ImageView icon = rows.getAdapter().getView(1, null, rows).findViewById(R.id.image);
        // sameAs compares pixels, so the shown bitmap must match the decoded resource exactly.
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.zipper03)));
    }

    @Test
    public void lockedZipperRevertsThenUnlocksWithARewardedAd() {
        menuPrefs.edit().putString("prefs_zippers", "zipper03").commit();
        MenuActivity menu = start();
        // Locked items carry an Unlock label at index number - 1; for example Zipper 10 sits at
        // index 9.
        assertLabels((ListPreference) menu.findPreference("prefs_zippers"), "Unlock Zipper ", 10, 12, 14);
        assertLabels((ListPreference) menu.findPreference("prefs_pendants"), "Unlock Pendant ", 15, 17, 18, 20);
        assertLabels((ListPreference) menu.findPreference("prefs_background"), "Unlock Background ", 11, 13, 14, 16, 17, 18);

        AdsManager.setRewardedAdReady(true);
        // With an ad ready, picking locked Zipper 10 keeps zipper03 as both value and drawable and
        // asks to watch an ad.
        choose(menu, "prefs_zippers", 9);
        ListPreference zippers = (ListPreference) menu.findPreference("prefs_zippers");
        assertEquals("zipper03", zippers.getValue());
        assertEquals(R.drawable.zipper03, prefs.getInt("zipper", -1));
        AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch Ad to unlock item.", shadowOf(ad).getMessage());
        // Confirming the dialog while the ad is ready unlocks the item and selects it in full.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The flag key is the locked label text, so Unlock Zipper 10 marks that zipper unlocked.
        assertTrue(menuPrefs.getBoolean("Unlock Zipper 10", false));
        assertEquals("Zipper 10", zippers.getEntries()[9]);
        assertEquals("zipper10", zippers.getValue());
        assertEquals("Zipper 10", zippers.getSummary());
        assertEquals(R.drawable.zipper10, prefs.getInt("zipper", -1));
        assertEquals(10, prefs.getInt("zipper_number", -1));
    }

    @Test
    public void lockedBackgroundUnlocksWhenTheInviteSucceeds() {
        menuPrefs.edit().putString("prefs_background", "background05").commit();
        MenuActivity menu = start();
        // Without a ready ad, picking locked Background 11 keeps background05 and starts no
        // activity.
        choose(menu, "prefs_background", 10);
        assertEquals("background05", ((ListPreference) menu.findPreference("prefs_background")).getValue());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // An OK result for request 2344 unlocks the item picked last and selects it.
        inviteAccepted(menu);

        assertTrue(menuPrefs.getBoolean("Unlock Background 11", false));
        ListPreference backgrounds = (ListPreference) menu.findPreference("prefs_background");
        assertEquals("Background 11", backgrounds.getEntries()[10]);
        assertEquals("background11", backgrounds.getValue());
        assertEquals("Background 11", backgrounds.getSummary());
        assertEquals(R.drawable.background11, prefs.getInt("background", -1));
    }

    @Test
    public void lockedPendantUnlocksByInviteAndLockedBackgroundByAdAfterACancel() {
        MenuActivity menu = start();
        // Index 14 is locked Pendant 15; the same OK result unlocks pendants too.
        choose(menu, "prefs_pendants", 14);
        inviteAccepted(menu);
        assertEquals("Pendant 15", menu.findPreference("prefs_pendants").getSummary());
        assertEquals(R.drawable.pendant15, prefs.getInt("pendant", -1));

        AdsManager.setRewardedAdReady(true);
        choose(menu, "prefs_background", 12);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining the ad dialog leaves Background 13 locked and the summary at the default
        // Background 1.
        assertFalse(menuPrefs.getBoolean("Unlock Background 13", false));
        assertEquals("Background 1", menu.findPreference("prefs_background").getSummary());
        // A second pick asks again, and accepting unlocks and selects it.
        choose(menu, "prefs_background", 12);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Background 13", menu.findPreference("prefs_background").getSummary());
        assertEquals(R.drawable.background13, prefs.getInt("background", -1));
    }

    @Test
    public void galleryPhotoIsSavedAsPngAndSelected() throws Exception {
        // Mounted storage and read permission let the gallery row go straight to the picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        MenuActivity menu = start();
        // Without downloads, index 20 is the gallery row.
        choose(menu, "prefs_background", 20);
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(12233, picker.requestCode);
        // The picker is a chooser wrapping a GET_CONTENT request for any image type.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        // The photo comes from a file Uri in the cache directory, written as an 8 by 8 PNG.
        File photo = new File(app.getCacheDir(), "photo.png");
        writePng(photo);
        pick(menu, picker, Uri.fromFile(photo));

        // The copy's path is stored in gallery_path, inside ZipperLock/photos on external storage.
        File saved = new File(prefs.getString("gallery_path", ""));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ZipperLock/photos"), saved.getParentFile());
        byte[] png = Files.readAllBytes(saved.toPath());
        // The copy is checked for the PNG signature and for decoding to a real bitmap.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
        // Success sets the gallery flag, enables the gallery preference, selects background21 and
        // shows the gallery summary.
        assertTrue(prefs.getBoolean("is_background_gallery", false));
        assertTrue(menu.findPreference("prefs_gallery").isEnabled());
        assertEquals("background21", ((ListPreference) menu.findPreference("prefs_background")).getValue());
        assertEquals("Photo from gallery", menu.findPreference("prefs_background").getSummary());

        click(menu, "prefs_gallery");
        picker = shadowOf(menu).getNextStartedActivityForResult();
        // A result without data cannot be read: a toast appears, and the choice falls back to
        // background01 with the gallery flag cleared and the gallery preference disabled.
        pick(menu, picker, null);
        assertEquals(app.getString(R.string.failed_to_read_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("background01", ((ListPreference) menu.findPreference("prefs_background")).getValue());
        assertFalse(prefs.getBoolean("is_background_gallery", true));
        assertFalse(menu.findPreference("prefs_gallery").isEnabled());

        choose(menu, "prefs_background", 20);
        picker = shadowOf(menu).getNextStartedActivityForResult();
        // Replacing the photos folder with a plain file makes saving fail even though the source
        // is readable.
        saved.delete();
        saved.getParentFile().delete();
        saved.getParentFile().createNewFile();
        // Resetting toasts makes the next assertion see a fresh toast, not the one from the first
        // failure.
        ShadowToast.reset();
        pick(menu, picker, Uri.fromFile(photo));
        assertEquals(app.getString(R.string.failed_to_read_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("background01", ((ListPreference) menu.findPreference("prefs_background")).getValue());
        assertFalse(prefs.getBoolean("is_background_gallery", true));
    }

    @Test
    public void galleryAsksForReadPermissionFirst() {
        MenuActivity menu = start();
        choose(menu, "prefs_background", 20);
        // Without the read permission the gallery row asks for it first; Robolectric records the
        // request both as a permission request and as a started activity.
        assertEquals(1773, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertArrayEquals(READ, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());

        // A denial toasts and opens no picker, while a grant opens the picker with its usual
        // request code.
        menu.onRequestPermissionsResult(1773, READ, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot select photo without permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        menu.onRequestPermissionsResult(1773, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(12233, shadowOf(menu).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void switchesWriteLockScreenAndSound() {
        MenuActivity menu = start();
        // Each click toggles its checkbox: lock_screen starts off and turns on, and sound starts
        // on and turns off.
        click(menu, "prefs_set_lock_screen");
        click(menu, "prefs_set_sound");
        assertTrue(prefs.getBoolean("lock_screen", false));
        assertFalse(prefs.getBoolean("sound", true));

        // A pause and resume must show the stored states rather than reset them.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBoxPreference) menu.findPreference("prefs_set_lock_screen")).isChecked());
        assertFalse(((CheckBoxPreference) menu.findPreference("prefs_set_sound")).isChecked());
    }

    @Test
    public void previewOpensTheLockScreenInPreviewMode() {
        MenuActivity menu = start();
        click(menu, "prefs_button_preview");
        Intent preview = shadowOf(menu).getNextStartedActivity();
        assertEquals(ZipperLockActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("isPreview", false));
        // Robolectric's requestDismissKeyguard throws on the null callback unless the keyguard is locked
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Set up from the preview intent, the lock screen does not finish itself at once.
        assertFalse(Robolectric.buildActivity(ZipperLockActivity.class, preview).setup().get().isFinishing());
    }

    @Test
    public void getMoreRevertsAndOpensNewContentOnceWriteIsGranted() {
        menuPrefs.edit().putString("prefs_background", "background05").commit();
        MenuActivity menu = start();
        // Index 21 is get more when there are no downloads; picking it does not keep the
        // selection, so value and drawable stay at background05.
        choose(menu, "prefs_background", 21);
        assertEquals("background05", ((ListPreference) menu.findPreference("prefs_background")).getValue());
        assertEquals(R.drawable.background05, prefs.getInt("background", -1));
        // Without write permission the get more row asks for it with request 1921 first.
        assertEquals(1921, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());

        menu.onRequestPermissionsResult(1921, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot download new backgrounds without permission.", ShadowToast.getTextOfLatestToast());
        // A grant opens the category screen, while the denial above only toasts.
        menu.onRequestPermissionsResult(1921, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(NewContentCategoryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With write already granted, the pick opens the category screen at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        choose(menu, "prefs_background", 21);
        assertEquals(NewContentCategoryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFinishesTheMenu() {
        MenuActivity menu = start();
        // Both halves of the key press are sent, since Activity handles back on key up.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }

    private MenuActivity start() {
        // setup runs the activity through create to resume, and idling then runs what those steps
        // posted.
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private void inviteAccepted(MenuActivity menu) {
        // The activity is paused before the result and resumed after it, as on a real return from
        // another screen.
        controller.pause();
        shadowOf(menu).callOnActivityResult(2344, Activity.RESULT_OK, new Intent());
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private void pick(MenuActivity menu, ShadowActivity.IntentForResult picker, Uri uri) {
        controller.pause();
        // The result is matched to the picker's intent; a null uri gives a result with no data.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private static void click(MenuActivity menu, String key) {
        // Preference clicks go through the screen's list: the preference's position in the root
        // adapter is found by identity and clicked there.
        ListAdapter adapter = menu.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == menu.findPreference(key)) {
                menu.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog open(MenuActivity menu, String key) {
        click(menu, key);
        // Clicking a list preference shows its dialog, which is taken as the latest one shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(MenuActivity menu, String key, int item) {
        // Clicking a dialog row picks that value, including locked rows.
        shadowOf(open(menu, key)).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static void assertList(MenuActivity menu, String key, int size, String summary) {
        ListPreference list = (ListPreference) menu.findPreference(key);
        // Entries and values must have the same length so every index resolves.
        assertEquals(size, list.getEntries().length);
        assertEquals(size, list.getEntryValues().length);
        assertEquals(summary, list.getSummary());
    }

    private static void assertLabels(ListPreference list, String prefix, int... locked) {
        for (int number : locked) {
            // Entries are zero based, so item number n sits at n - 1.
            assertEquals(prefix + number, list.getEntries()[number - 1]);
        }
    }

    private static void writePng(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 blank bitmap is enough for any decode check.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
