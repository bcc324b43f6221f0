package com.jalbeza.app.zipperlock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.jalbeza.app.zipperlock.activities.ZipperLockActivity;
import com.jalbeza.app.zipperlock.receivers.AutoStartLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ApplicationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Test
    public void runsInForegroundListensForScreenOffAndFollowsTheCallState() {
        ApplicationService service = Robolectric.buildService(ApplicationService.class).create().get();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals("my_service", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_NONE,
                app.getSystemService(NotificationManager.class).getNotificationChannel("my_service").getImportance());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof AutoStartLockScreen);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(prefs.getBoolean("is_can_be_locked", true));
        assertEquals(1, finishBroadcasts());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(prefs.getBoolean("is_can_be_locked", false));
        assertEquals(1, finishBroadcasts());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(prefs.getBoolean("is_can_be_locked", true));
        assertEquals(2, finishBroadcasts());
    }

    @Test
    public void bootStartsTheServiceWhoseScreenOffOpensTheLockUnlessSwitchedOffOrInACall() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ApplicationService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildService(ApplicationService.class, started).create();

        prefs.edit().putBoolean("lock_screen", true).commit();
        Intent lock = screenOff();
        assertEquals(ZipperLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Activity lockScreen = Robolectric.buildActivity(ZipperLockActivity.class, lock).setup().get();

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertTrue(lockScreen.isFinishing());
        assertNull(screenOff());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        prefs.edit().putBoolean("lock_screen", false).commit();
        assertNull(screenOff());
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private long finishBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "broadcast-finish".equals(i.getAction())).count();
    }
}
