// Stand-in for the obfuscated storage chooser: external storage when mounted, else the app's
// files folder.
package com.c.a.a;

import android.content.Context;
import android.os.Environment;

public class d {
    private d() {
    }

    public static boolean b() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static f a() {
        return new f(Environment.getExternalStorageDirectory());
    }

    public static f a(Context context) {
        return new f(context.getFilesDir());
    }
}
