/*
 * Full-screen list of cross-promotion apps. onCreate binds the list and the close button through
 * ButterKnife and makes the button finish the activity. It then starts a DownloadAdsTask for the
 * launcher location to fill the list. The task is created and run on each onCreate, so a recreated
 * activity downloads again.
 */
package com.jalbeza.app.zipperlock.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsTask;
import com.camocode.android.crosspromo.OnCrossClickListener;
import com.camocode.android.crosspromo.OnCrossViewListener;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.zipperlock.R;

public class CrosspromoActivity extends BaseActivity {

    @BindView(R.id.listViewFreeApps)
    ListView listViewFreeApps;
    @BindView(R.id.buttonCloseAds)
    Button buttonCloseAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosspromo);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; otherwise the fields stay null and the listener setup below throws.
        ButterKnife.bind(this);

        buttonCloseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Uses the same launcher location as BaseActivity.loadCrossPromo.
        DownloadAdsTask downloadAds = new DownloadAdsTask(listViewFreeApps, this, AdLocations.launcher);
        downloadAds.setOnCrossClickListener(new OnCrossClickListener() {
            @Override
            public void onItemClick(LinkedAd linkedAd) {
            }
        });
        downloadAds.setOnCrossViewListener(new OnCrossViewListener() {
            @Override
            public void onItemView(LinkedAd linkedAd) {
            }
        });
        downloadAds.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
