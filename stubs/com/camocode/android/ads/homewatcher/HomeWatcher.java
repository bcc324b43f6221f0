// Stand-in for the ads library's Home-key watcher: listens to the system's
// "close system dialogs" broadcast and reports its "reason".
package com.camocode.android.ads.homewatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class HomeWatcher {
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private final BroadcastReceiver receiver;
    private OnHomePressedListener listener;
    private boolean registered;

    public HomeWatcher(Context context) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                OnHomePressedListener current = listener;
                if (current == null) {
                    return;
                }
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (REASON_HOME_KEY.equals(reason)) {
                    current.onHomePressed();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    current.onHomeLongPressed();
                }
            }
        };
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (registered) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // A system broadcast, so the receiver must be exported to get it.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    public void stopWatch() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
