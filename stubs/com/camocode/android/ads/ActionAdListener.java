// Stand-in for the ads library's interstitial callback: called when the app may go on.
package com.camocode.android.ads;

public interface ActionAdListener {
    void startAction();
}
