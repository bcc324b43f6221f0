/*
 * Static helpers that record user events in two places. Each method passes an object built from
 * the given name to b.c().a, then logs a Firebase Analytics event that carries the same name in a
 * Bundle. The constants supply share text, a store link and share labels for callers.
 */
package com.jalbeza.app.zipperlock.helpers;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.ah;
import com.crashlytics.android.answers.b;
import com.crashlytics.android.answers.m;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static final String DOWNLOAD_ACTION_TEMPLATE = "download_action_template";
    public static final String ShareLink = "https://play.google.com/store/apps/details?id=com.jalbeza.app.zipperlock";
    public static final String ShareText = "Great app, I highly recommend you. \n";
    public static final String ShareByFB = "Facebook share success";
    public static final String SharePhoto = "Photo share";
    public static final String LauncherShare = "Launcher share";

    /**
     * The content name goes under a plain "content" key of a SELECT_CONTENT event.
     */
    public static void logDownloadContentEvent(Context context, String contentName) {
        b.c().a(new m().b(contentName));
        Bundle bundle = new Bundle();
        bundle.putString("content", contentName);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The share label is sent as CONTENT_TYPE of the standard SHARE event.
     */
    public static void logShareEvent(Context context, String share) {
        b.c().a(new ah().a(share));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, share);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    /**
     * Uses the same SELECT_CONTENT event as logDownloadContentEvent, but puts the name under
     * CONTENT_TYPE instead, and passes the fixed text "Content category" to m's b method.
     */
    public static void logCategorySelectEvent(Context context, String contentName) {
        b.c().a(new m().b("Content category").a(contentName));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentName);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
