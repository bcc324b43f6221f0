/*
 * Holds six values passed in together through the constructor: the strings unlock, key and
 * newValue, a SharedPreferences editor, and one preference of each custom list type. Every field
 * has a plain getter and setter, so the object only carries state and runs no logic of its own.
 * The fields are package-private, so other classes in the domain package can also read or change
 * them directly.
 */
package com.jalbeza.app.zipperlock.domain;

import android.content.SharedPreferences;

import com.jalbeza.app.zipperlock.preferences.CustomBackgroundsListPreference;
import com.jalbeza.app.zipperlock.preferences.CustomListPreference;

public class UnlockObject {
    String unlock;
    String key;
    /**
     * Stored as given; anything written through it is only saved once a caller calls commit or
     * apply on it.
     */
    SharedPreferences.Editor editor;
    CustomListPreference customListPreference;
    String newValue;
    CustomBackgroundsListPreference customBackgroundsListPreference;

    /**
     * Values are stored without null checks. The background preference comes before newValue here,
     * which differs from the field order, so callers must follow this parameter order.
     */
    public UnlockObject(String unlock, String key, SharedPreferences.Editor editor, CustomListPreference customListPreference, CustomBackgroundsListPreference customBackgroundsListPreference, String newValue) {
        this.unlock = unlock;
        this.key = key;
        this.editor = editor;
        this.customListPreference = customListPreference;
        this.newValue = newValue;
        this.customBackgroundsListPreference = customBackgroundsListPreference;
    }

    public String getUnlock() {
        return unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CustomListPreference getCustomListPreference() {
        return customListPreference;
    }

    public void setCustomListPreference(CustomListPreference customListPreference) {
        this.customListPreference = customListPreference;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public CustomBackgroundsListPreference getCustomBackgroundsListPreference() {
        return customBackgroundsListPreference;
    }

    public void setCustomBackgroundsListPreference(CustomBackgroundsListPreference customBackgroundsListPreference) {
        this.customBackgroundsListPreference = customBackgroundsListPreference;
    }
}
