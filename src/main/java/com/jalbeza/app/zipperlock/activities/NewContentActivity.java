/*
 * Lists downloadable content items for the category passed in the "categoryName" extra and lets
 * the user download or delete them. On create it shows a progress dialog and fetches a JSON list
 * through Retrofit, using an OkHttp client with a 1 MiB response cache; a Handler ends the wait
 * after 20 s if the dialog is still up. Once the list arrives it is sorted newest first, then
 * setUpList builds the grid adapter once and retrieveNewData refilters it, marking which keys
 * already appear in keysFile. downloadAction queues two DownloadFile tasks, the background first
 * and then the thumbnail, which write into Const.tempCacheDirectory and hand each file to
 * integrateNewContent. The fields key, backgroundFileName and iconFileName carry state from the
 * click through those background steps.
 */
package com.jalbeza.app.zipperlock.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.b;
import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.adapters.NewContentListAdapter;
import com.jalbeza.app.zipperlock.domain.NewContentData;
import com.jalbeza.app.zipperlock.helpers.Analytics;
import com.jalbeza.app.zipperlock.helpers.JSONService;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.app.zipperlock.helpers.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewContentActivity extends BaseActivity {

    private String categoryName;
    private String iconFileName;
    private String backgroundFileName;
    private String key;
    private GridView contentGridView;
    private TextView empty;
    /**
     * Replaced by the response body; both setUpList and retrieveNewData filter it by categoryName.
     */
    private List<NewContentData> newContentDatas;
    /**
     * Held in a field so the dialog's cancel listener can abort the request still in flight.
     */
    Call<List<NewContentData>> call;
    private ProgressDialog progressDialog;
    /**
     * True only when the "is_test_push" preference is set and CMTools reports a test device; it
     * selects testUrl over url as the base.
     */
    private boolean testList = false;
    private boolean stopViews = false;

    private static final int NativeAdsFrequency = 10;
    /**
     * Runs progressRunnable once, 20000 ms after onCreate.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;

    private AdsManager adsManager;

    //the test URL is used when the testing preference is set on a test device
    private static String testUrl = "https://api.content-server.example/api/testcontent/";
    /**
     * The system property "zipperlock.contentServer" overrides either base URL when it is set.
     */
    private static String url = "https://cdn.content-server.example/content/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_content);

        adsManager = new AdsManager(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog are ignored, so this runs on a cancel such as the back key;
        // finish waits until the interstitial listener calls startAction.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("zipperlock", "Cancel dialog");
                if (call != null)
                    call.cancel();

                adsManager.showInterstitial(NewContentActivity.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        NewContentActivity.this.finish();
                    }
                });
            }
        });

        progressDialog.setMessage("Loading..");
        progressDialog.show();
        // Shows the toast only if the dialog is still up; setUpList dismisses it once a list is
        // shown, so after a successful load this does nothing.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(NewContentActivity.this, "Error. Check internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        pdCanceller = new Handler();
        //set here time to wait for list to download
        pdCanceller.postDelayed(progressRunnable, 20000);

        contentGridView = (GridView) findViewById(R.id.mygridview);
        empty = (TextView) findViewById(R.id.emptyText);

        testList = Preferences.getBoolean(this, "is_test_push", false) && CMTools.isCMTestDevice(this);

        Bundle extra = getIntent().getExtras();

        // Without extras categoryName stays null, and the equals checks in setUpList then match
        // nothing, so the grid stays empty.
        if (extra != null && !extra.isEmpty()) {
            categoryName = extra.getString("categoryName");
        }

        newContentDatas = new ArrayList<>();

        // 1024 * 1024 = 1,048,576 bytes, kept in the "responses" folder under getCacheDir().
        int cacheSize = 1024 * 1024; // 1 MiB
        Cache cache = new Cache(new File(getCacheDir(), "responses"), cacheSize);

        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                .build();

        Retrofit retrofit;

        // Trailing slash is needed
        if (testList) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("zipperlock.contentServer", testUrl))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("zipperlock.contentServer", url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        JSONService service = retrofit.create(JSONService.class);

        call = service.getJson();
        // Retrofit delivers these callbacks on the Android main thread, so they may touch views
        // directly.
        call.enqueue(new Callback<List<NewContentData>>() {
            @Override
            public void onResponse(Call<List<NewContentData>> call, Response<List<NewContentData>> response) {
                // Retrofit gives a null body for a non-2xx response, for example the 504 OkHttp
                // returns when offline with nothing cached.
                newContentDatas = response.body();

                if (newContentDatas != null) {
                    //sort the list by newest timestamps on the top
                    Collections.sort(newContentDatas, new Comparator<NewContentData>() {
                        @Override
                        public int compare(NewContentData item1, NewContentData item2) {
                            // The arguments are reversed for descending order: with timestamps 100
                            // and 200, item2 (200) compared to item1 (100) is positive, so 200
                            // sorts first.
                            return Long.valueOf(item2.getTimestamp()).compareTo(
                                    Long.valueOf(item1.getTimestamp()));
                        }
                    });

                    initializeViews();
                } else {
                    Toast.makeText(NewContentActivity.this, "Come back later", Toast.LENGTH_SHORT).show();
                    // setUpList is not reached on this branch, so the dialog is dismissed here.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<NewContentData>> call, Throwable t) {
                // The dialog is left open here and is only closed by the 20 s runnable, unless the
                // user cancels it.
                Log.d("zipperlock", "Response failure ", t);
            }
        });
    }

    private void initializeViews() {
        Log.d("zipperlock", "on initializing views");
        // Must run first, because retrieveNewData casts and uses the adapter that setUpList
        // creates.
        setUpList();
        retrieveNewData();
    }

    /**
     * Returns true when some non-empty line from b.a(keysFile, "\r\n"), split on ';', has a first
     * field equal to key. For example, "k1;a.jpg;b.png" matches "k1". It returns false when
     * c.b(keysFile) is false or the list is null or empty.
     */
    private boolean keyExist(String key) {
        boolean ans = false;
        if (com.a.a.a.c.b(keysFile)) {
            List<String> temp = b.a(keysFile, "\r\n");
            if (temp != null && !temp.isEmpty())
                for (String t : temp)
                    if (t != null && !t.equals("")) {
                        if (t.split(";")[0].equals(key)) {
                            ans = true;
                            break;
                        }
                    }
        }
        return ans;
    }

    /**
     * Returns fields 1 and 2 of the first line whose field 0 equals key; "k1;a.jpg;b.png" gives
     * [a.jpg, b.png], and no match gives null. A matching line needs at least three fields, or
     * info[2] throws.
     */
    private List<String> getFile(String key) {
        List<String> temp = b.a(keysFile, "\r\n");
        List<String> ans = new ArrayList<>();
        boolean found = false;
        if (temp != null && !temp.isEmpty())
            for (String t : temp)
                if (t != null && !t.equals("")) {
                    String[] info = t.split(";");
                    if (info[0].equals(key)) {
                        ans.add(info[1]);
                        ans.add(info[2]);
                        found = true;
                        break;
                    }
                }

        if (found)
            return ans;
        else
            return null;
    }

    private void setUpList() {
        // The adapter is built only once; later refreshes go through retrieveNewData and
        // replaceItems.
        if (contentGridView.getAdapter() == null) {
            final List<NewContentData> items = new ArrayList<>();
            // This list runs parallel to items: index i says whether items[i] already has a
            // keys-file entry.
            final List<Boolean> existItems = new ArrayList<>();
            for (NewContentData contentData : newContentDatas) {
                for (Map.Entry<String, String> entry : contentData.getContent().entrySet()) {
                    String value = entry.getKey();
                    if (value.equals(categoryName)) {
                        items.add(contentData);
                        if (keyExist(contentData.getKey()))
                            existItems.add(true);
                        else
                            existItems.add(false);
                    }
                    // Only the first entry of each content map is checked; its key is the category
                    // name and its value is the download URL that downloadAction reads.
                    break;
                }
            }

            final NewContentListAdapter adapter = new NewContentListAdapter(this, items, existItems, progressDialog, categoryName);

            contentGridView.setAdapter(adapter);
            adapter.notifyDataSetInvalidated();
            contentGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    Animation anim = new AlphaAnimation(0.3f, 1.0f);
                    anim.setDuration(1000); //You can manage the blinking time with this parameter
                    view.startAnimation(anim);

                    // position indexes the final items and existItems lists captured when this
                    // listener was created.
                    final String currentKey = items.get(position).getKey();
                    final List<String> filesName = getFile(currentKey);

                    // Only entries already on disk get the delete dialog; a long click on any
                    // other item just runs the animation.
                    if (existItems.get(position)) {
                        new AlertDialog.Builder(NewContentActivity.this)
                                .setTitle("Delete entry")
                                .setMessage("Are you sure you want to delete this entry?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (filesName != null && !filesName.isEmpty()) {
                                            // Both stored names from getFile are passed to c.d
                                            // with the Const.contentDirectory prefix. The key line
                                            // is then removed, and the list is rebuilt so its
                                            // existItems flag is recomputed.
                                            com.a.a.a.c.d(Const.contentDirectory + filesName.get(0));
                                            com.a.a.a.c.d(Const.contentDirectory + filesName.get(1));

                                            Tools.removeContentKey(currentKey, Const.keysFile);

                                            retrieveNewData();
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                    return false;
                }
            });
        }

        // This runs whether or not a new adapter was built.
        progressDialog.dismiss();
    }

    public void downloadAction(View view) {
        Preferences.putBoolean(this, "is_new_content", false);

        // The position comes from the view's parent, so the view passed in must be a direct child
        // of a grid item view.
        int position = contentGridView.getPositionForView((View) view.getParent());

        NewContentListAdapter adapter = (NewContentListAdapter) contentGridView.getAdapter();
        NewContentData contentData = adapter.getItem(position);

        // Kept until the icon pass of integrateNewContent records it in the keys file and clears
        // it.
        key = contentData.getKey();

        HashMap<String, String> dataToDownload;
        String fileName;

        for (Map.Entry<String, String> entry : contentData.getContent().entrySet()) {
            dataToDownload = new HashMap<>();
            int backgroundPosition = entry.getValue().lastIndexOf("/");
            fileName = entry.getValue().substring(backgroundPosition + 1);
            this.backgroundFileName = fileName;
            dataToDownload.put(entry.getValue(), fileName);
            // AsyncTask.execute() uses the serial default executor, so this background task runs
            // before the icon task, and the integrate runnables they queue run in the same order.
            new DownloadFile(dataToDownload, true).execute();
            break;
        }

        dataToDownload = new HashMap<>();
        int iconPosition = contentData.getThumbnail().lastIndexOf("/");
        fileName = contentData.getThumbnail().substring(iconPosition + 1);
        // Set before either task runs, because integrateNewContent reads the extension of both
        // names on each pass.
        this.iconFileName = fileName;
        dataToDownload.put(contentData.getThumbnail(), fileName);
        new DownloadFile(dataToDownload, false).execute();

        Analytics.logDownloadContentEvent(this, "download_action_" + categoryName);
        Analytics.logDownloadContentEvent(this, "download_action_template");
    }


    /**
     * Requires the adapter from setUpList. It rebuilds the same category filter and existItems
     * flags as setUpList, then shows the empty text when nothing matches.
     */
    private void retrieveNewData() {
        NewContentListAdapter adapter = (NewContentListAdapter) contentGridView.getAdapter();
        adapter.notifyDataSetInvalidated();

        final ArrayList<NewContentData> items = new ArrayList<>();
        final List<Boolean> existItems = new ArrayList<>();
        for (NewContentData contentData : newContentDatas) {
            for (Map.Entry<String, String> entry : contentData.getContent().entrySet()) {
                String value = entry.getKey();
                if (value.equals(categoryName)) {
                    items.add(contentData);
                    if (keyExist(contentData.getKey()))
                        existItems.add(true);
                    else
                        existItems.add(false);
                }
                break;
            }
        }

        // Each shown caller runs on the main thread, where runOnUiThread runs the replacement at
        // once, so the count check below sees the new items.
        replaceDataList(contentGridView, items, existItems);

        if (contentGridView.getAdapter().getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    private void replaceDataList(final GridView gridView, final ArrayList<NewContentData> data, final List<Boolean> existItems) {
        if (gridView.getAdapter() != null) {


            final NewContentListAdapter adapter = (NewContentListAdapter) gridView.getAdapter();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.replaceItems(data, existItems);
                }
            });
        }
    }

    /**
     * Downloads each URL-to-file-name entry of its map into Const.tempCacheDirectory behind a
     * horizontal 0-100 dialog, then passes each saved name to integrateNewContent. The String
     * parameters are not read.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialogDownloader;
        private HashMap<String, String> dataToDownload;
        /**
         * True for the background download and false for the icon download; integrateNewContent
         * uses it to choose the target name.
         */
        private boolean first = true;

        public DownloadFile(HashMap<String, String> arg, boolean first) {
            this.dataToDownload = arg;
            this.first = first;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogDownloader = new ProgressDialog(NewContentActivity.this);
            progressDialogDownloader.setMessage("Downloading..");
            progressDialogDownloader.setIndeterminate(false);
            progressDialogDownloader.setMax(100);
            progressDialogDownloader.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialogDownloader.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            for (Map.Entry<String, String> entry : dataToDownload.entrySet()) {
                try {
                    URL url = new URL(entry.getKey());
                    URLConnection connection = url.openConnection();
                    // This connection supplies only the length; the bytes are read through a
                    // second stream opened by url.openStream().
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());

                    //create cached directory if not existing yet
                    com.a.a.a.c.c(Const.tempCacheDirectory);

                    OutputStream output = new FileOutputStream(Const.tempCacheDirectory + entry.getValue());

                    byte data[] = new byte[1024];
                    // A long total keeps total * 100 from overflowing. For a 2048-byte file, after
                    // the first 1024 bytes the published value is 1024 * 100 / 2048 = 50.
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // Reached only after the file is fully written and closed; an exception skips
                    // integration for that entry.
                    integrateNewContent(entry.getValue(), first);

                } catch (Exception e) {
                    Log.e("Error", String.valueOf(e.getMessage()));

                    // doInBackground runs off the main thread, so the toast is posted to it.
                    NewContentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewContentActivity.this, "Error. Check internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialogDownloader.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialogDownloader.dismiss();

            // The Timer fires on its own thread, hence runOnUiThread. The rebuild reads the keys
            // file that the queued integrate runnable updates, and nothing waits for that beyond
            // these 300 ms.
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    retrieveNewData();
                                }
                            });
                        }
                    },
                    300
            );
        }
    }

    /**
     * Runs on the AsyncTask executor. For example, 5 existing files give (5 - 1) / 2 + 1 = 3, and
     * 0 files give (-1) / 2 + 1 = 1 because Java division truncates. Const.contentDirectory must
     * exist, or listFiles() returns null.
     */
    private void integrateNewContent(final String arg, final boolean first) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String directoryName = Const.contentDirectory;
                File directoryInput = new File(directoryName);

                String number = String.valueOf((directoryInput.listFiles().length - 1) / 2 + 1);

                // Field 1 after splitting on '.' is taken as the type, so "img.jpg" gives "jpg"
                // and "a.b.jpg" gives "b"; a name without a dot throws here.
                String[] fileNameWithType = backgroundFileName.split("\\.");
                String backgroundFileType = fileNameWithType[1];

                String[] fileNameWithType1 = iconFileName.split("\\.");
                String iconFileType = fileNameWithType1[1];

                String backgroundName = "newBackground" + number + "." + backgroundFileType;

                // Reassigned on both passes, so the key line written on the icon pass uses the
                // background name computed on that pass.
                backgroundFileName = backgroundName;

                String iconName;
                // name under which the downloaded file is stored in the content directory
                String targetName = backgroundName;

                if (arg != null) {

                    if (!first) {
                        iconName = "icon_newBackground" + number + "." + iconFileType;
                        iconFileName = iconName;
                        // On the icon pass the target becomes the icon name; otherwise the
                        // background name is kept.
                        targetName = iconName;


                        if (key != null) {
                            Tools.addContentKey(key, Const.keysFile, backgroundFileName + ";" + iconFileName);
                            // Cleared once recorded, so only one line per click is added.
                            key = null;
                        }

                    }

                    // Passes the temp-cache path of the downloaded file and its new
                    // content-directory path to c.a.
                    com.a.a.a.c.a(Const.tempCacheDirectory + arg, Const.contentDirectory + targetName);
                    Log.d("zipperlock", "New content added.");
                } else {
                    Log.e("zipperlock", "Content is missing key data");
                }
            }
        });
    }

    /**
     * Online, responses are marked fresh for 60 seconds. Offline, only the cache is used and
     * entries up to 28 days stale are accepted. It is added both as a network interceptor, which
     * marks what is cached, and as an application interceptor, because offline the request must
     * ask for the cache before it reaches the network.
     */
    private final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            // Connectivity is checked on every request, so the same interceptor switches between
            // the online and offline headers.
            if (Tools.isInternetAvailable(NewContentActivity.this)) {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                int maxAge = 60; // read from cache for 1 minute
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                return chain.proceed(chain.request().newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build());
            }
        }
    };


    /**
     * Refresh the content which is being displayed currently.
     */
    private void reloadCurrentVisibleItemData() {
        // Before the list arrives the grid has no children, so the last visible position is -1 and
        // the block below never touches the null adapter.
        int firstPosition = contentGridView.getFirstVisiblePosition();
        // child index of the first visible position
        int wantedChild = firstPosition - firstPosition;
        // only refresh when there are items on screen
        if (firstPosition <= contentGridView.getLastVisiblePosition()) {
            View view = contentGridView.getChildAt(wantedChild);
            // The on-screen child is passed as convertView and the returned view is not attached,
            // so the visible item changes only if the adapter updates the view it is given.
            contentGridView.getAdapter().getView(firstPosition, view, contentGridView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(NewContentActivity.this);
        Log.d("zipperlock", "on resume");

        // onResume also runs right after onCreate, when the grid is still empty.
        reloadCurrentVisibleItemData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(NewContentActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy(NewContentActivity.this);
    }

    @Override
    public void onBackPressed() {
        // finish is deferred to the ad listener's startAction.
        Preferences.putBoolean(this, "is_new_content", false);

        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                NewContentActivity.this.finish();
            }
        });
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, at density 1.5, 3 dp gives 4.5, which Math.round makes 5 px.
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Division is in float because density is a float: at density 1.5, 5 px gives 3.33, which
        // rounds to 3 dp.
        int dp = Math.round(px / (displayMetrics.density));
        return dp;
    }

}
