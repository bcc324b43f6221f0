// Stand-in for the obfuscated launcher hook called once by LauncherActivity: it shows nothing
// the app reads, so this is a no-op.
package com.a.a.a;

import android.app.Activity;

public class d {
    private d() {
    }

    public static void a(Activity activity) {
    }
}
