// Stand-in for the Answers analytics entry point: there is no analytics backend here, so
// events are only logged.
package com.crashlytics.android.answers;

import android.util.Log;

public class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b c() {
        return INSTANCE;
    }

    public void a(m event) {
        Log.d("Answers", event.toString());
    }

    public void a(ah event) {
        Log.d("Answers", event.toString());
    }
}
