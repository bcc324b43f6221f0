// Stand-in for the ads library: no ad network here, so interstitials are skipped at once,
// banners never fill, and a rewarded ad is ready only when a test says so.
package com.camocode.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;

public class AdsManager {
    /** AdMob's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private static boolean rewardedAdReady = false;

    public AdsManager(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** Nothing to show, so the caller's action runs right away. */
    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    /** A banner never fills here. */
    public void loadAdmobBanner(Activity activity, RelativeLayout container, AdListener listener) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean checkAdRewardAvailability(Activity activity) {
        return rewardedAdReady;
    }

    /** The only way to make a rewarded ad ready (tests call it). */
    public static void setRewardedAdReady(boolean ready) {
        rewardedAdReady = ready;
    }

    /** A ready ad is consumed and rewards; otherwise the listener hears of the failure. */
    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        boolean ready = rewardedAdReady;
        rewardedAdReady = false;
        if (ready) {
            listener.startActionSuccess("1", 0);
        } else {
            listener.startActionFailed();
        }
    }
}
