// Stand-in for the ads library's native ads: no ad network here, so nothing is rendered.
package com.camocode.android.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.camocode.android.ads.nativeads.NativeHeight;

public class AdsWrapper {
    private AdsWrapper() {
    }

    public static void renderNativeAds(Activity activity, LinearLayout container, NativeHeight height) {
    }
}
