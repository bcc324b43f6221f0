package com.jalbeza.app.zipperlock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbeza.app.zipperlock.activities.ZipperLockActivity;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.app.zipperlock.services.ApplicationService;

/**
 * Opens the lock screen when the screen goes off, and after a boot, while the lock screen is
 * switched on and no call is in progress. After a boot it also starts ApplicationService, which
 * registers this receiver for screen off again.
 */
public class AutoStartLockScreen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean boot = Intent.ACTION_BOOT_COMPLETED.equals(action);
        if (!boot && !Intent.ACTION_SCREEN_OFF.equals(action)) {
            return;
        }
        if (boot) {
            context.startService(new Intent(context, ApplicationService.class));
        }
        if (Preferences.getBoolean(context, "lock_screen", false)
                && Preferences.getBoolean(context, "is_can_be_locked", true)) {
            Intent lockIntent = new Intent(context, ZipperLockActivity.class);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    }
}
