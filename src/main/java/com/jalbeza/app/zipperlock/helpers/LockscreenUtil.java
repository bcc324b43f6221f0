package com.jalbeza.app.zipperlock.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Facts about the device that decide how the lock screen overlay is laid out.
 */
public class LockscreenUtil {
    private static LockscreenUtil instance;
    private final Context context;

    private LockscreenUtil(Context context) {
        this.context = context;
    }

    public static synchronized LockscreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LockscreenUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the system keyguard is the plain one, with no PIN, pattern or password.
     */
    public boolean isStandardKeyguardState() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && !keyguardManager.isKeyguardSecure();
    }

    /**
     * True when the navigation keys are drawn on screen rather than being hardware keys.
     */
    public boolean isSoftKeyAvail(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
