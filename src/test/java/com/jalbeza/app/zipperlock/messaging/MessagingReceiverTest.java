/*
 * Robolectric tests for the app's push-message receiver. Each message goes out as a
 * "cm_messaging_action" broadcast to the app's own package, with a HashMap under
 * "remote_message_data", and the main looper is idled so the receiver runs. Results are read from
 * notification id 123 and the stored preferences. push builds the base message, and each test
 * edits it to cover an immediate test push, a production push delayed through AlarmManager, an
 * optional thumbnail served by a local ContentServer, and messages that must post nothing.
 */
package com.jalbeza.app.zipperlock.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.activities.SplashActivity;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessagingReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * A push without prodPush posts at once with the title and body. It has a launcher icon,
     * auto-cancel set and no large icon because no thumbnail was sent, and it stores the key, the
     * new-content flag and the category. Opening its content intent through SplashActivity sets
     * is_test_push.
     */
    @Test
    public void testPushPostsNotificationThatOpensTheAppAsTestPush() {
        send(push(null));
        Notification n = notifications.getNotification(123);
        Bundle extras = n.extras;
        assertEquals("New flowers", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh backgrounds", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Fresh backgrounds", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNull(n.getLargeIcon());
        assertEquals("k1", Preferences.getString(app, "new_content_key", null));
        assertTrue(Preferences.getBoolean(app, "is_new_content", false));
        // The category name comes from the single key of the content JSON, {"flowers": ...}.
        assertEquals("flowers", Preferences.getString(app, "category_name", null));

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        assertTrue(Preferences.getBoolean(app, "is_test_push", false));
    }

    /**
     * With prodPush set to "true", nothing is posted right away, but the new-content flag is
     * stored at once. An alarm is set for 120000 ms later, with 1000 ms tolerance, and firing its
     * PendingIntent posts the notification without the testPush extra.
     */
    @Test
    public void productionPushPostsAfterTwoMinutesThroughAnAlarm() throws Exception {
        HashMap<String, String> data = push(null);
        data.put("prodPush", "true");
        send(data);
        assertNull(notifications.getNotification(123));
        assertTrue(Preferences.getBoolean(app, "is_new_content", false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 120000, alarm.getTriggerAtMs(), 1000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = notifications.getNotification(123);
        assertEquals("New flowers", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("testPush"));
    }

    /**
     * A reachable thumbnail URL becomes the large icon. An unreachable one, at port 1, still posts
     * the notification, just without the icon. Loading is asynchronous, so both checks poll with
     * awaitNotification.
     */
    @Test
    public void thumbnailBecomesLargeIconOrIsLeftOutWhenUnreachable() throws Exception {
        File folder = Files.createTempDirectory("thumbs").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "t.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentServer server = new ContentServer(folder, 0);
        server.start();
        try {
            send(push(server.baseUrl() + "t.png"));
            assertNotNull(awaitNotification().getLargeIcon());
        } finally {
            server.stop();
        }
        // Clearing the first notification makes awaitNotification wait for the second one instead
        // of returning the old one straight away.
        app.getSystemService(NotificationManager.class).cancelAll();
        send(push("http://127.0.0.1:1/none.png"));
        assertNull(awaitNotification().getLargeIcon());
    }

    /**
     * Three inputs must post nothing and leave the flag unset: a message without a title, an extra
     * that is a String instead of a map, and correct data under a different action.
     */
    @Test
    public void incompleteForeignOrMalformedMessagesPostNothing() throws Exception {
        HashMap<String, String> noTitle = push(null);
        noTitle.remove("title");
        send(noTitle);
        send(new Intent("cm_messaging_action").putExtra("remote_message_data", (Serializable) "not a map"));
        // Looks the receiver class up through the package manager, via the one registered for
        // cm_messaging_action, so that onReceive can be called directly with an action the
        // manifest filter would not deliver.
        String name = app.getPackageManager().queryBroadcastReceivers(
                new Intent("cm_messaging_action").setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance();
        receiver.onReceive(app, new Intent("other_action").putExtra("remote_message_data", push(null)));
        assertEquals(0, notifications.size());
        assertFalse(Preferences.getBoolean(app, "is_new_content", false));
    }

    /**
     * content maps a category to an image URL. thumbnail is added only when it is non-null, which
     * is how the tests choose between the no-icon and large-icon paths.
     */
    private static HashMap<String, String> push(String thumbnail) {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "New flowers");
        data.put("body", "Fresh backgrounds");
        data.put("key", "k1");
        data.put("content", "{\"flowers\":\"http://127.0.0.1/x.jpg\"}");
        if (thumbnail != null) {
            data.put("thumbnail", thumbnail);
        }
        return data;
    }

    private void send(HashMap<String, String> data) {
        send(new Intent("cm_messaging_action").putExtra("remote_message_data", data));
    }

    /**
     * setPackage limits delivery to this app's receivers, and idling the looper runs onReceive
     * before the caller checks anything.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls for up to 100 rounds, each advancing 100 ms of looper time and sleeping 20 ms of real
     * time. It returns whatever is posted, possibly null, and leaves any failure to the caller.
     */
    private Notification awaitNotification() throws InterruptedException {
        for (int i = 0; i < 100 && notifications.getNotification(123) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return notifications.getNotification(123);
    }
}
