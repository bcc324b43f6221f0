/*
 * Robolectric tests that drive the new-content screens against a local ContentServer, which serves
 * a generated index.json and images from a temporary folder. setUp empties the content directory
 * and keys file named by Const and points external storage at their parent folder. It then starts
 * the server and publishes its base URL through a system property, which tearDown stops and
 * clears. Each test writes its catalogue with list and item, opens activities, and polls with
 * waitFor, because list loading, downloads and deletions finish asynchronously and report back
 * through the main looper. Assertions read grid rows, dialogs, toasts, log lines and the keys file
 * that downloads and deletions rewrite.
 */
package com.jalbeza.app.zipperlock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.view.View;
import android.widget.GridView;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.adapters.CategoryAdapter;
import com.jalbeza.app.zipperlock.adapters.NewContentListAdapter;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewContentTest {
    /**
     * Document root of the server. list and image write into it, and JUnit removes it after every
     * test, so each test starts with an empty catalogue.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new server is made for each test on port 0, so the system picks a free port; baseUrl
     * reports the address that was chosen.
     */
    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Const is computed once per class loader: keep Environment on Const's folder, emptied.
        File root = new File(Const.keysFile).getParentFile();
        // Const's paths stay the same for every test in this class loader, so files and key lines
        // left by an earlier test would otherwise show up as downloaded items here.
        delete(new File(Const.contentDirectory));
        delete(new File(Const.keysFile));
        root.mkdirs();
        // External storage is set to the parent of the keys file, so lookups based on Environment
        // land in the same folder that Const names.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        server = new ContentServer(tmp.getRoot(), 0);
        server.start();
        // The base URL reaches the app through ContentServer.PROPERTY;
        // listErrorsEndTheLoadingDialog later overrides it with an address where nothing listens.
        System.setProperty(ContentServer.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test does not inherit the URL of a server that has already
        // stopped.
        System.clearProperty(ContentServer.PROPERTY);
    }

    /**
     * With is_new_content set, flowers is expected first with an animated thumbnail, and
     * landscape, which is first when the flag is off, moves to index 2. Clicking the first cell
     * logs an Answers event and opens a list filtered to that category.
     */
    @Test
    public void categoriesPutTheNewCategoryFirstAndOpenItsList() throws Exception {
        list(item("k1", 1, "jpg", "flowers"), item("k2", 2, "jpg", "cartoon"));
        Preferences.putBoolean(app, "is_new_content", true);
        Preferences.putString(app, "category_name", "flowers");
        NewContentCategoryActivity a = Robolectric.buildActivity(NewContentCategoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        GridView grid = a.findViewById(R.id.mygridview);
        CategoryAdapter adapter = (CategoryAdapter) grid.getAdapter();
        assertNotNull(a.findViewById(R.id.titleCategory).getBackground());
        assertEquals(13, adapter.getCount());
        assertEquals("flowers", adapter.getItem(0).getTitle());
        assertEquals("landscape", adapter.getItem(2).getTitle());
        assertNotNull(grid.getChildAt(0).findViewById(R.id.thumbnail).getAnimation());
        assertNull(grid.getChildAt(1).findViewById(R.id.thumbnail).getAnimation());

        // The position argument 0 selects the flowers cell, the one that was moved to the front.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(logged("Answers", "Content category, attribute=flowers"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("flowers", next.getStringExtra("categoryName"));
        NewContentActivity list = Robolectric.buildActivity(NewContentActivity.class, next).setup().get();
        // The list adapter is only set once the catalogue request returns, so the test polls
        // before it reads items.
        waitFor(() -> adapter(list) != null);
        assertEquals("k1", adapter(list).getItem(0).getKey());
        // k2 is filed under cartoon, so only k1 is left in the flowers list.
        assertEquals(1, adapter(list).getCount());

        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Turning the flag off and rebuilding shows the default order, with landscape first and no
        // animation on any first cell.
        Preferences.putBoolean(app, "is_new_content", false);
        a = Robolectric.buildActivity(NewContentCategoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid = a.findViewById(R.id.mygridview);
        assertEquals("landscape", ((CategoryAdapter) grid.getAdapter()).getItem(0).getTitle());
        assertNull(grid.getChildAt(0).findViewById(R.id.thumbnail).getAnimation());
    }

    /**
     * Items are ordered newest first by timestamp (300 before 100). mixed lists flowers next to
     * animal and is still expected to be left out, so two rows remain. A key found in the keys
     * file gets a visible badge and a hidden download button.
     */
    @Test
    public void listKeepsTheCategoryNewestFirstWithBadgesForKnownKeys() throws Exception {
        list(item("old", 100, "jpg", "flowers"), item("new", 300, "jpg", "flowers"),
                item("mixed", 200, "jpg", "animal", "flowers"), item("other", 400, "jpg", "sky"));
        // Keys file lines hold key;background file;icon file and end in CRLF. Only old appears
        // here, so old's row, which is row 1 after sorting, is the one expected to show as
        // downloaded.
        Files.write(new File(Const.keysFile).toPath(), "old;newBackground1.jpg;icon_newBackground1.png\r\n".getBytes(StandardCharsets.UTF_8));
        NewContentActivity a = open("flowers");
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading..", shadowOf(loading).getMessage());
        // The badge on row 1 is the last thing to settle, so waiting on it also covers the loading
        // dialog closing.
        waitFor(() -> visibility(a, 1, R.id.badge) == View.VISIBLE);
        assertFalse(loading.isShowing());
        NewContentListAdapter adapter = adapter(a);
        assertEquals(2, adapter.getCount());
        assertEquals("new", adapter.getItem(0).getKey());
        assertEquals("old", adapter.getItem(1).getKey());
        assertEquals(View.GONE, visibility(a, 1, R.id.downloadButton));
        assertEquals(View.VISIBLE, visibility(a, 0, R.id.downloadButton));
        assertEquals(View.GONE, visibility(a, 0, R.id.badge));
        assertEquals(View.GONE, a.findViewById(R.id.emptyText).getVisibility());
        // An item appended after loading, even one whose key is in the keys file, renders with its
        // download button visible when getView inflates a fresh row from a null convertView.
        adapter.addItem(adapter.getItem(1));
        View added = adapter.getView(2, null, a.findViewById(R.id.mygridview));
        assertEquals(View.VISIBLE, added.findViewById(R.id.downloadButton).getVisibility());

        // A category with no matching items gives an empty adapter, not a null one, and shows the
        // empty text.
        NewContentActivity none = open("cities");
        waitFor(() -> adapter(none) != null);
        assertEquals(0, adapter(none).getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyText).getVisibility());
    }

    /**
     * Clearing both the Wi-Fi and mobile network infos makes the device look offline. The test
     * expects the "Come back later" toast, and no adapter is ever installed.
     */
    @Test
    public void offlineTheListIsAskedOnlyOfTheCache() throws Exception {
        list(item("k1", 1, "jpg", "flowers"));
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        NewContentActivity a = open("flowers");
        waitFor(() -> "Come back later".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(adapter(a));
    }

    /**
     * No list() call is made here, so the server has no index.json. That failure gives one "Come
     * back later" toast and closes the dialog, and idling a further 20 s shows that no second
     * toast follows.
     */
    @Test
    public void listErrorsEndTheLoadingDialog() throws Exception {
        open("flowers");
        waitFor(() -> "Come back later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());

        // Binding port 0 and closing the socket at the end of the try block leaves a port number
        // with nothing listening on it.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty(ContentServer.PROPERTY, "http://127.0.0.1:" + port + "/");
        open("flowers");
        Dialog loading = ShadowDialog.getLatestDialog();
        // Against that dead port the loading dialog is expected to stay up through 19 s and close
        // exactly at the 20 s mark, with the connection error toast.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        assertEquals("Error. Check internet connection", ShadowToast.getTextOfLatestToast());

        // Cancelling the loading dialog must cancel the activity's pending call and finish the
        // screen.
        NewContentActivity cancelled = open("flowers");
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.call.isCanceled());
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Newest first puts k2 in row 0 and k1 in row 1. Downloads are numbered in the order they
     * happen, not by key, and each file keeps its item's extension: k1 becomes newBackground1.jpg,
     * then k2 becomes newBackground2.png. Each download appends one line to the keys file, and
     * MenuActivity lists both as background choices.
     */
    @Test
    public void downloadStoresNumberedFilesAndKeysAndFeedsTheMenu() throws Exception {
        list(item("k1", 1, "jpg", "flowers"), item("k2", 2, "png", "flowers"));
        NewContentActivity a = open("flowers");
        // Row 1 only exists once the list has loaded, so a visible download button there means the
        // list is ready to click.
        waitFor(() -> visibility(a, 1, R.id.downloadButton) == View.VISIBLE);

        row(a, 1).findViewById(R.id.downloadButton).performClick();
        assertEquals("Downloading..", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        File icon1 = new File(Const.contentDirectory, "icon_newBackground1.jpg");
        // The icon file is checked along with the badge, so the assertions that follow do not race
        // the file write.
        waitFor(() -> visibility(a, 1, R.id.badge) == View.VISIBLE && icon1.isFile());
        assertTrue(new File(Const.contentDirectory, "newBackground1.jpg").isFile());
        assertEquals(Arrays.asList("k1;newBackground1.jpg;icon_newBackground1.jpg"), keys());
        assertTrue(logged("Answers", "download_action_flowers"));

        row(a, 0).findViewById(R.id.downloadButton).performClick();
        File icon2 = new File(Const.contentDirectory, "icon_newBackground2.png");
        waitFor(() -> visibility(a, 0, R.id.badge) == View.VISIBLE && icon2.isFile());
        assertTrue(new File(Const.contentDirectory, "newBackground2.png").isFile());
        // The second download appends a line instead of rewriting the file, so k1's line stays at
        // index 0.
        assertEquals("k2;newBackground2.png;icon_newBackground2.png", keys().get(1));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListPreference backgrounds = (ListPreference) menu.findPreference("prefs_background");
        assertTrue(Arrays.asList(backgrounds.getEntries()).contains("New background 1"));
        assertTrue(Arrays.asList(backgrounds.getEntries()).contains("New background 2"));
    }

    /**
     * got (timestamp 2) sorts into row 0 and is marked as downloaded through its key line; kept is
     * in row 1 and is not. The x line belongs to no listed item and must survive the deletion.
     */
    @Test
    public void longPressDeletesOnlyDownloadedItems() throws Exception {
        list(item("kept", 1, "jpg", "flowers"), item("got", 2, "jpg", "flowers"));
        File bg = new File(Const.contentDirectory, "newBackground1.jpg");
        File icon = new File(Const.contentDirectory, "icon_newBackground1.png");
        // setUp deleted the content directory, so it has to be made again before the files go in.
        bg.getParentFile().mkdirs();
        bg.createNewFile();
        icon.createNewFile();
        Files.write(new File(Const.keysFile).toPath(), ("x;a.jpg;icon_a.jpg\r\ngot;" + bg.getName() + ";" + icon.getName() + "\r\n").getBytes(StandardCharsets.UTF_8));
        NewContentActivity a = open("flowers");
        waitFor(() -> visibility(a, 0, R.id.badge) == View.VISIBLE);
        // Right now the latest dialog is the loading dialog; the next long press must leave it as
        // the latest.
        Dialog before = ShadowDialog.getLatestDialog();

        // A long press on a row that was never downloaded only animates the row and opens no
        // dialog.
        row(a, 1).performLongClick();
        assertNotNull(row(a, 1).getAnimation());
        assertSame(before, ShadowDialog.getLatestDialog());

        row(a, 0).performLongClick();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete entry", shadowOf(delete).getTitle());
        // Confirming the dialog removes both files and got's key line, and the row goes back to
        // showing its download button.
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> visibility(a, 0, R.id.downloadButton) == View.VISIBLE);
        assertEquals(View.GONE, visibility(a, 0, R.id.badge));
        assertFalse(bg.exists() || icon.exists());
        assertEquals(Arrays.asList("x;a.jpg;icon_a.jpg"), keys());
    }

    /**
     * Passes the same categoryName extra that the category screen puts on its Intent.
     */
    private NewContentActivity open(String category) {
        Intent intent = new Intent(app, NewContentActivity.class).putExtra("categoryName", category);
        return Robolectric.buildActivity(NewContentActivity.class, intent).setup().get();
    }

    /**
     * Builds one catalogue entry and writes its full image and thumbnail into the server root. For
     * example, item("k1", 1, "jpg", "flowers") returns
     * {"key":"k1","timestamp":1,"content":{"flowers":"<base>k1.jpg"},"thumbnail":"<base>k1t.jpg"};
     * every category maps to the same image URL.
     */
    private String item(String key, long time, String ext, String... categories) throws Exception {
        String base = server.baseUrl();
        StringBuilder content = new StringBuilder();
        for (String c : categories) {
            // A comma goes in only before the second and later categories, so the content object
            // stays valid JSON.
            content.append(content.length() == 0 ? "" : ",").append('"').append(c).append("\":\"").append(base).append(key).append('.').append(ext).append('"');
        }
        // Any extension other than png gets JPEG bytes, so the file content matches the extension
        // the app later copies into its file names.
        Bitmap.CompressFormat format = ext.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        image(key + "." + ext, format);
        image(key + "t." + ext, format);
        return "{\"key\":\"" + key + "\",\"timestamp\":" + time + ",\"content\":{" + content
                + "},\"thumbnail\":\"" + base + key + "t." + ext + "\"}";
    }

    /**
     * Writes the whole catalogue as one JSON array. TemporaryFolder.newFolder throws if the folder
     * already exists, so each test can call this only once.
     */
    private void list(String... items) throws Exception {
        File index = new File(tmp.newFolder("com.jalbeza.app.zipperlock"), "index.json");
        Files.write(index.toPath(), ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes an 8x8 single-colour image at quality 90. tmp.newFile throws on an existing name, so
     * the same key cannot be used twice in one test.
     */
    private void image(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(tmp.newFile(name))) {
            bitmap.compress(format, 90, out);
        }
    }

    /**
     * String.split drops trailing empty strings, so a file ending in CRLF gives just its lines;
     * for example, "a\r\nb\r\n" gives [a, b].
     */
    private static java.util.List<String> keys() throws Exception {
        return Arrays.asList(new String(Files.readAllBytes(new File(Const.keysFile).toPath()), StandardCharsets.UTF_8).split("\r\n"));
    }

    /**
     * Returns null until the activity has installed its adapter, which is what the waitFor
     * conditions poll for.
     */
    private static NewContentListAdapter adapter(Activity a) {
        return (NewContentListAdapter) ((GridView) a.findViewById(R.id.mygridview)).getAdapter();
    }

    /**
     * getChildAt counts laid-out children only, so this returns null before the grid has rows.
     */
    private static View row(Activity a, int position) {
        return ((GridView) a.findViewById(R.id.mygridview)).getChildAt(position);
    }

    /**
     * Returns -1 for a missing row, so a waitFor condition simply reads false instead of throwing
     * a NullPointerException.
     */
    private static int visibility(Activity a, int position, int id) {
        View row = row(a, position);
        return row == null ? -1 : row.findViewById(id).getVisibility();
    }

    /**
     * Matches a substring of any message logged under the tag, so extra text around the event name
     * does not matter.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Runs up to 400 rounds, each advancing the main looper by 100 ms of virtual time and sleeping
     * 20 ms of real time so background threads can progress. That gives at most 40 s virtual and
     * about 8 s real before the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Deletes depth first because File.delete does not remove a directory that still has entries.
     * listFiles returns null for plain files and missing paths, and delete on a missing path just
     * returns false.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
