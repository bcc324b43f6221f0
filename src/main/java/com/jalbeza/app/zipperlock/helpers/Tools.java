/*
 * Keeps a text file of content keys, each entry written as content;packageName followed by CRLF,
 * and checks network connectivity. addContentKey adds an entry unless the exact pair is already
 * listed, and writes a first entry when the file does not exist yet. removeContentKey drops the
 * first entry whose part before the semicolon matches, then writes the remaining entries back. The
 * network checks ask ConnectivityManager about Wi-Fi and mobile networks and return false on any
 * exception.
 */
package com.jalbeza.app.zipperlock.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.a.a.a.b;
import com.a.a.a.c;
import com.jalbeza.app.zipperlock.Const;

import java.io.File;
import java.util.List;

public class Tools implements Const {
    /**
     * Reset to false before each scan of an existing file, and set once a matching entry is found.
     */
    static boolean exist;

    public static void addContentKey(String content, String keyFile, String packageName) {
        File keysFile = new File(keyFile);
        if (keysFile.exists()) {
            exist = false;
            List<String> lines = b.a(keyFile, "\r\n");
            for (String line : lines) {
                // The whole content;packageName text must match, so the same content stored under
                // another package is added as a new entry.
                if (line.equals(content + ";" + packageName)) {
                    exist = true;
                }
            }
            if (!exist) {
                b.a(keysFile, content + ";" + packageName, true);
                b.a(keysFile, "\r\n", true);
            }
        } else {
            // A missing file gets its first entry written with the last argument false, where
            // appends use true.
            c.c(keysFile);
            b.a(keysFile, content + ";" + packageName, false);
            b.a(keysFile, "\r\n", true);
        }
        Log.d("zipperlock", "new content key: " + content);
    }

    public static void removeContentKey(String content, String keyFile) {

        File keysFile = new File(keyFile);
        if (keysFile.exists()) {
            List<String> lines = b.a(keysFile, "\r\n");
            try {
                if (lines != null && !lines.isEmpty()) {
                    for (String line : lines) {
                        if (line != null && !line.equals("")) {
                            String[] splitLine = line.split(";");
                            // Only the part before the first semicolon is compared, so the entry
                            // is removed whatever package it was stored with.
                            if (splitLine[0].equals(content)) {
                                lines.remove(line);
                                // Stops at the first match, so any later entries with the same
                                // content stay in the file.
                                break;
                            }
                        }
                    }
                }
                // If no entries are left, an empty string is written and the method returns before
                // the rewrite loop.
                if (lines == null || lines.isEmpty()) {
                    b.a(keysFile, "", false);
                    return;
                }
                // After c.d runs on the file, each remaining entry is written back followed by
                // CRLF, which keeps the format that addContentKey reads.
                c.d(keysFile);
                for (String line : lines) {
                    b.a(keysFile, line, true);
                    b.a(keysFile, "\r\n", true);
                }
            } catch (Exception e) {
                Log.e("zipperlock", "Error removing file: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true if either Wi-Fi or mobile is connected. A null NetworkInfo for an unsupported
     * network type throws inside the try, so the method returns false.
     */
    public static Boolean isNetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo.isConnected() || mobileNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("zipperlock", "Error checking connection", e);
        }
        return false;
    }

    public static Boolean isWifiNetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("zipperlock", "Error checking connection", e);
        }
        return false;
    }

    /**
     * Logs a message only when both checks report no connection.
     */
    public static Boolean isInternetAvailable(Context context) {
        if (isWifiNetAvailable(context) || isNetAvailable(context)) {
            return true;
        }
        Log.e("zipperlock", "No internet connection");
        return false;
    }
}
