/*
 * Builds the File for a JPEG photo in the folder ZipperLock/photos within the storage returned by
 * getStorage. The name is "IMG_" plus the given name plus ".jpg", with a timestamp used when no
 * name is given.
 */
package com.jalbeza.app.zipperlock.helpers;

import android.content.Context;
import android.os.Environment;

import com.c.a.a.d;
import com.c.a.a.f;
import com.jalbeza.app.zipperlock.Const;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageHelper implements Const {
    private StorageHelper() {
    }

    public static f getStorage(Context context) {
        return (d.b() ? d.a() : d.a(context));
    }

    public static File getFile(Context context, String filename) {
        File output=null;
        String timeStamp;

        // Returns null when external storage is not mounted.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            f storage=getStorage(context);

            // A null name becomes a yyyyMMdd_HHmmss timestamp, so two calls within the same second
            // get the same file name.
            if (filename==null) {
                timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                filename=timeStamp;
            }

            if (!storage.b("ZipperLock/photos")) {
                storage.a("ZipperLock/photos");
            }

            filename="IMG_"+filename+".jpg";

            output=storage.a("ZipperLock/photos", filename);
        }

        return(output);
    }
}
