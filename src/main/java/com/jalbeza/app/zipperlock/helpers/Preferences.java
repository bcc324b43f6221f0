/*
 * Static wrappers over the app's default SharedPreferences that read and write int, String and
 * boolean values, plus the key names used with them. Each getter returns the stored value, or the
 * supplied default when the key is absent. Each put method opens a new editor, writes one value
 * and calls apply, which updates memory at once and writes to disk in the background.
 */
package com.jalbeza.app.zipperlock.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
    /**
     * The class has only static members and is never instantiated.
     */
    private Preferences() {}
    /**
     * If a value of another type is stored under the key, getInt throws ClassCastException instead
     * of returning the default.
     */
    public static int getInteger(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
    public static void putInteger(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putInt(key, value).
                apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putString(key, value).
                apply();
    }
    /**
     * defaultValue must not be null, because it is unboxed to a primitive boolean.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
    /**
     * value must not be null, for the same unboxing reason.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putBoolean(key, value).
                apply();
    }

    /**
     * Each constant is the literal key under which data is stored, so changing a value leaves
     * earlier saved data under the old name unread.
     */
    public static class Keys {
        public static final String BACKGROUND = "background";
        public static final String BACKGROUND_NUMBER = "background_number";
        public static final String SOUND = "sound";
        public static final String ZIPPER = "zipper";
        public static final String LOCK_SCREEN = "lock_screen";
        public static final String PENDANT = "pendant";
        public static final String ZIPPER_NUMBER = "zipper_number";
        public static final String PENDANT_NUMBER = "pendant_number";
        public static final String IS_CAN_BE_LOCKED = "is_can_be_locked";
        public static final String IS_NEW_CONTENT = "is_new_content";
        public static final String NEW_CONTETN_KEY = "new_content_key";
        public static final String IS_TEST_PUSH = "is_test_push";
        public static final String IS_BACKGROUND_GALLERY = "is_background_gallery";
        public static final String IS_EXTERNAL = "is_external";
        public static final String EXTERNAL_NAME = "external_name";
        public static final String CATEGORY_NAME = "category_name";
        public static final String GALLERY = "prefs_gallery";
        public static final String GALLLERY_PATH = "gallery_path";
    }
}
