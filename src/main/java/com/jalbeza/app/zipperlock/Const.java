package com.jalbeza.app.zipperlock;

import android.os.Environment;

/**
 * Storage places shared by the app. Downloaded backgrounds and their icons live in the
 * ".zipperLock" folder on external storage; downloads land first in a temp folder inside it,
 * which also makes the folder exist before it is listed. The keys file stays outside the folder,
 * so the temp folder is its only entry besides background/icon pairs and
 * NewContentActivity.integrateNewContent gives both files of a download the same number.
 */
public interface Const {
    String contentDirectory = Environment.getExternalStorageDirectory() + "/.zipperLock/";
    String tempCacheDirectory = contentDirectory + "temp/";
    String keysFile = Environment.getExternalStorageDirectory() + "/.zipperLockKeys";
}
