// Stand-in for the obfuscated file-text helper: reads a file split into pieces and writes or
// appends text, all as UTF-8. I/O failures are logged, not thrown (a failed read gives an
// empty list), since callers run it from UI callbacks and background runnables.
package com.a.a.a;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class b {
    private static final String TAG = "FileText";

    private b() {
    }

    public static List<String> a(String path, String separator) {
        return a(new File(path), separator);
    }

    /** The pieces between literal separators, without a trailing empty piece. */
    public static List<String> a(File file, String separator) {
        List<String> pieces = new ArrayList<>();
        if (!file.isFile()) {
            return pieces;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + file, e);
            return pieces;
        }
        pieces.addAll(Arrays.asList(text.split(Pattern.quote(separator), -1)));
        if (pieces.get(pieces.size() - 1).isEmpty()) {
            pieces.remove(pieces.size() - 1);
        }
        return pieces;
    }

    public static void a(File file, String text, boolean append) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            if (append) {
                Files.write(file.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } else {
                Files.write(file.toPath(), bytes);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + file, e);
        }
    }
}
