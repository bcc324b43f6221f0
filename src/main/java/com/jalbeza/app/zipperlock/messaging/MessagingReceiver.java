/*
 * Parses a push payload broadcast with PushDataParser, logs its receipt to analytics, then builds
 * the notification, first waiting for Picasso to load the thumbnail through CustomTarget when one
 * is named. sendNotification either posts the notification at once (test pushes) or hands the
 * built Notification to AlarmManager inside an explicit broadcast back to this receiver
 * (production pushes). In that case onReceive posts it two minutes later. Both paths post under id
 * 123, so a new notification replaces the one shown before it.
 */
package com.jalbeza.app.zipperlock.messaging;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.camocode.android.messaging.Const;
import com.camocode.android.messaging.domain.PushData;
import com.camocode.android.messaging.domain.PushDataParser;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.activities.SplashActivity;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.crashlytics.android.answers.b;
import com.crashlytics.android.answers.m;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a "cm_messaging_action" broadcast that carries a string map under "remote_message_data"
 * into a notification that opens SplashActivity, and posts the delayed notification of a
 * production push when its alarm comes back. Any other action is ignored.
 */
public class MessagingReceiver extends BroadcastReceiver implements Const {

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so without this
     * strong reference the target could be collected before the image arrives.
     */
    private CustomTarget customTarget;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CMMessaging", "intent action: " + intent.getAction());
        // The alarm set for a production push brings its notification back here.
        Notification notification = intent.getParcelableExtra("notification");
        // The delayed-notification check comes before the action test because the alarm's intent
        // is built with a component and no action, so getAction() would return null there and
        // equals would throw.
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(123, notification);
        } else if (intent.getAction().equals("cm_messaging_action")) {
            Serializable data = intent.getSerializableExtra("remote_message_data");
            if (data != null) {
                Log.d("CMMessaging", "remote message data: " + data);
                try {
                    // A payload that isn't a HashMap makes this cast throw, and the catch below
                    // only prints the stack trace, so such a broadcast produces no notification.
                    HashMap<String, String> stringStringHashMap = (HashMap<String, String>) data;
                    PushDataParser pushDataParser = new PushDataParser(stringStringHashMap);
                    PushData pushData = pushDataParser.getValue();
                    // A null result from the parser means nothing is logged or shown for this
                    // broadcast.
                    if (pushData != null) {
                        Log.d("CMMessaging", "push data: " +  pushData.toString());
                        for (Map.Entry<String, String> entry : pushData.content.entrySet()) {
                            Log.d("CMMessaging", "key: " + entry.getKey() + "; value: " + entry.getValue());
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "push_notification_received");
                        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        // Second analytics event for the same receipt, sent in parallel with the
                        // Firebase event above.
                        b.c().a(new m().b("Push").a("push_notification_received"));

                        prepareNotification(pushData, context, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void prepareNotification(PushData pushData, Context context, Intent intent) {
        // With no thumbnail the notification is built right away; otherwise building waits for the
        // load callbacks in CustomTarget.
        if (pushData.thumbnail == null || pushData.thumbnail.isEmpty()) {
            sendNotification(pushData, context, null, intent);
        } else {
            customTarget = new CustomTarget(pushData, context, intent);
            Picasso.with(context).load(pushData.thumbnail).into(customTarget);
        }
    }

    private void sendNotification(PushData pushData, Context context, Bitmap bitmap, Intent passedIntent) {
        // Create Intent for action
        Intent resultIntent;

        // Non-empty content also records what was pushed in preferences. Either way the tap opens
        // SplashActivity, flagged as a test push when prodPush is false.
        if (!pushData.content.isEmpty()) {
            resultIntent = new Intent(context, SplashActivity.class);
            String categoryName = null;

            // Takes only the first key in the map's iteration order and stops, so with several
            // entries just one becomes the category name.
            for (Map.Entry<String, String> entry: pushData.content.entrySet()) {
                categoryName = entry.getKey();
                break;
            }

            if (!pushData.prodPush) {
                resultIntent.putExtra("testPush", true);
            }

            Preferences.putString(context, "new_content_key", pushData.key);
            Preferences.putBoolean(context, "is_new_content", true);
            Preferences.putString(context, "category_name", categoryName);
            Log.d("MessagingReceiver", categoryName + " " + pushData.key);
        } else {
            resultIntent = new Intent(context, SplashActivity.class);

            if (!pushData.prodPush) {
                resultIntent.putExtra("testPush", true);
            }
        }

        // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier PendingIntent for
        // SplashActivity, so only the latest extras are delivered on tap.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Large icon is only set from Lollipop on
        Bitmap largeIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? bitmap : null;
        // Sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(pushData.title)
                .setContentText(pushData.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        // The big-text style shows the whole body when the notification is expanded instead of one
        // truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(pushData.body);
        notificationBuilder.setStyle(style);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id serves as the notification id and the alarm request code. A second
        // production push within two minutes therefore yields an equal PendingIntent, which resets
        // the alarm and carries the newer notification.
        int id = 123;

        // Production pushes are shown after 2 * 60 * 1000 = 120000 ms (two minutes), through an
        // alarm that delivers the notification back to this receiver, so that it comes even when
        // the process is gone by then. Test pushes are shown immediately.
        if (pushData.prodPush) {
            // FLAG_UPDATE_CURRENT below writes this newer notification extra into the existing
            // PendingIntent rather than keeping the old one.
            Intent notifyIntent = new Intent(context, MessagingReceiver.class)
                    .putExtra("notification", notificationBuilder.build());
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 2 * 60 * 1000,
                    PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            notificationManager.notify(id, notificationBuilder.build());
        }

        // For production pushes this "shown" event is logged when the alarm is set, not when the
        // notification appears. It is skipped when the user has turned notifications off for the
        // app.
        try {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "push_notification_shown");
                FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                b.c().a(new m().b("Push").a("push_notification_shown"));
            }
        } catch (Exception e) {
            Log.d("CMMessaging", "Error checking:", e);
        }
    }

    /**
     * Bridges Picasso's asynchronous load back to sendNotification, keeping the push, context and
     * intent until a callback fires.
     */
    private class CustomTarget implements Target {

        private PushData pushData;
        private Context context;
        private Intent intent;

        public CustomTarget(PushData pushData, Context context, Intent pIntent) {
            this.pushData = pushData;
            this.context = context;
            this.intent = pIntent;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("CMMessaging", "The image icon was obtained");
            // Uses the loaded bitmap as the large icon (applied only from Lollipop on).
            MessagingReceiver.this.sendNotification(this.pushData, context, bitmap, this.intent);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("CMMessaging", "The image icon was not obtained");
            // A failed load still sends the notification, just without a large icon, so a bad
            // thumbnail URL never drops the push.
            MessagingReceiver.this.sendNotification(this.pushData, context, null, this.intent);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.i("CMMessaging", "The image icon on prepare");
        }
    }
}
