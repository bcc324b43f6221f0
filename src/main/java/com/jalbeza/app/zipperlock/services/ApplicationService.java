/*
 * Runs in the background to keep the lock screen's triggers active: it registers a receiver for
 * screen-off and boot-completed broadcasts and watches the phone's call state. When a call rings
 * or is answered, it sets the "is_can_be_locked" preference to false and sends a
 * "broadcast-finish" broadcast. When the line goes idle again, it sets the preference back to
 * true. On Android O and later it first promotes itself to a foreground service, and it asks to be
 * restarted when its task is removed or the process is killed.
 */
package com.jalbeza.app.zipperlock.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.app.zipperlock.receivers.AutoStartLockScreen;

public class ApplicationService extends Service implements Const {

    /**
     * The same receiver instance is kept so that onDestroy can unregister exactly what onCreate
     * registered.
     */
    private AutoStartLockScreen autoStartLockScreen;
    /**
     * The listener is kept so that onDestroy can pass the same object with LISTEN_NONE to stop
     * call-state callbacks.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Derived from the clock, so the value is always in 1..10000 (startForeground refuses 0),
        // e.g. 1700000012345 ms gives 2346.
        int nNotificationId = (int) (System.currentTimeMillis() % 10000) + 1;
        
        // Below Android O no notification is built and startForeground is never called, so the
        // service runs as a plain started service there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	        Notification notification;
	        // The channel must exist before a notification can be built against its ID on O and
	        // later.
	        String CHANNEL_ID = createNotificationChannel();
	        notification = new Notification.Builder(this, CHANNEL_ID)
	                .build();

	        startForeground(nNotificationId, notification);
        }
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        autoStartLockScreen = new AutoStartLockScreen();
        // Screen-off is only delivered to receivers registered at runtime, which is why this
        // receiver is registered in code.
        registerReceiver(autoStartLockScreen, filter);
        
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Idle allows locking again, while ringing and off-hook both block it and ask
                // listeners of "broadcast-finish" to close. Any other state value leaves the
                // preference unchanged.
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Preferences.putBoolean(getBaseContext(), "is_can_be_locked", true);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Preferences.putBoolean(getBaseContext(), "is_can_be_locked", false);
                        sendBroadcast(new Intent("broadcast-finish"));
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Preferences.putBoolean(getBaseContext(), "is_can_be_locked", false);
                        sendBroadcast(new Intent("broadcast-finish"));
                        break;
                }
            }
        };
        phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // This must mirror the registration in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(autoStartLockScreen);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private String createNotificationChannel() {
		String channelId = "my_service";
		String channelName = "My Background Service";
		// IMPORTANCE_NONE keeps the channel's notifications from being shown to the user. Creating
		// a channel whose ID already exists does not create a second one.
		NotificationChannel notChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);

		NotificationManager service = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		service.createNotificationChannel(notChannel);
		return channelId;
	}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restarting from the service's own class brings it back after the user swipes the app
        // away.
        Intent restartService = new Intent(this, getClass());
        startService(restartService);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. On that restart
        // the intent may be null, and it is ignored here.
        return START_STICKY;
    }
}
