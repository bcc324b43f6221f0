// Stand-in for the obfuscated file helper: exists, create folder/file, delete and move.
// I/O failures are logged, not thrown, since callers run it from background runnables.
package com.a.a.a;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class c {
    private static final String TAG = "FileOps";

    private c() {
    }

    public static boolean b(String path) {
        return new File(path).exists();
    }

    /** Creates the folder and its parents; fine if it exists. */
    public static void c(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.mkdirs() && !folder.isDirectory()) {
            Log.w(TAG, "Cannot create folder " + folder);
        }
    }

    /** Creates the empty file (and its parents) if missing. */
    public static void c(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "Cannot create " + file, e);
        }
    }

    public static void d(String path) {
        d(new File(path));
    }

    public static void d(File file) {
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            Log.w(TAG, "Cannot delete " + file, e);
        }
    }

    /** Moves the file, replacing the target and creating the target's parent folders. */
    public static void a(String from, String to) {
        File target = new File(to);
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            Files.move(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(TAG, "Cannot move " + from + " to " + to, e);
        }
    }
}
