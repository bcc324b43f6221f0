/*
 * Shared base for the app's activities: onCreate builds the AdsManager and gets the
 * FirebaseAnalytics instance, and the resume, pause and destroy callbacks forward to that manager.
 * Subclasses must call super.onCreate before touching adsManager. Two helpers let a subclass fill
 * a ListView with cross-promotion items through DownloadAdsTask, or load an Admob banner into a
 * container that stays hidden until an ad arrives.
 */
package com.jalbeza.app.zipperlock.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.camocode.android.ads.AdsManager;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsTask;
import com.camocode.android.crosspromo.OnCrossClickListener;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.zipperlock.Const;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseActivity extends Activity implements Const {
    /**
     * Set in onCreate and null before it, so subclasses may use it only after super.onCreate has
     * returned.
     */
    public AdsManager adsManager;
    protected Button buttonMoreFreeApps = null;

    protected FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsManager = new AdsManager(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        PreferenceManager.getDefaultSharedPreferences(this);
    }


    protected void loadCrossPromo(ListView listViewAd) {
        // The task is tied to the given list and to this activity, uses the launcher location, and
        // is started by execute below.
        DownloadAdsTask downloadAds = new DownloadAdsTask(listViewAd, this, AdLocations.launcher);
        downloadAds.setOnCrossClickListener(new OnCrossClickListener() {
            @Override
            public void onItemClick(LinkedAd linkedAd) {
            }
        });
        downloadAds.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The manager is resumed only after the framework's own onResume has run.
        adsManager.onResume(this);
    }


    @Override
    protected void onPause() {
        // The ads are paused before super.onPause, the reverse of the order used in onResume.
        adsManager.onPause(this);

        super.onPause();
    }


    @Override
    public void onDestroy() {
        // The ads are released before the framework tears the activity down.
        adsManager.onDestroy(this);

        super.onDestroy();
    }


    /**
     * Enables Admob ADS, the container view MUST have visibility set to GONE
     *
     * @param layout container view
     */
    protected void enableAdmob(final RelativeLayout layout) {
        // With a null container the method does nothing and no banner is requested.
        if (layout != null) {
            // Posting to the UI thread lets callers invoke this from any thread, because the
            // listener below changes view visibility.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsManager.loadAdmobBanner(BaseActivity.this, layout, new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The container is shown only once a banner has loaded, which is why
                            // callers must start it as GONE.
                            layout.setVisibility(View.VISIBLE);
                            Log.d("AdsManager", "Admob banner loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                            // On failure the container is hidden again, so an empty banner slot
                            // takes no layout space.
                            layout.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }
}
