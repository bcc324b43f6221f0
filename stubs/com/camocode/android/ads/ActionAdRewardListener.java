// Stand-in for the ads library's rewarded-ad callback.
package com.camocode.android.ads;

public interface ActionAdRewardListener {
    void startActionSuccess(String amount, int type);

    void startActionFailed();
}
