// Stand-in for the cross-promo library's click report: there is no cross-promo server here,
// so the click is logged and kept in REPORTED for a run to inspect.
package com.camocode.android.crosspromo;

import android.content.Context;
import android.util.Log;

import com.camocode.android.crosspromo.domain.LinkedAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClickAdsTask {
    public static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());

    private final LinkedAd ad;

    public ClickAdsTask(Context context, LinkedAd ad) {
        this.ad = ad;
    }

    public void execute() {
        Log.d("CrossPromo", "Cross promo click: " + ad.getTitle() + " " + ad.getLink());
        REPORTED.add(ad.getLink());
    }
}
