package com.jalbeza.app.zipperlock.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListPreference whose entries combine icons from an array resource with images found in the
 * ".zipperLock" folder on external storage.
 */
public class CustomBackgroundsListPreference extends ListPreference implements Const
{
    private Object[] resourceIds = null;
    private CustomBackgroundsArrayAdapter listAdapter;

    public CustomBackgroundsListPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);
        final Resources res = context.getResources();

        // Set icon resources
        final TypedArray tempResourceIds = res.obtainTypedArray( a.getResourceId(0, 0) );

        File zipperLockFolder = new File(Environment.getExternalStorageDirectory(), ".zipperLock");

        List<String> backgroundsAbsoluteFilePaths = new ArrayList<>();

        File[] files = zipperLockFolder.listFiles();
        // listFiles returns null when the folder is missing or unreadable. In that case only the
        // resource icons are used.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // A file counts only if its name starts with "icon" and the background it
                    // names also exists in the same folder.
                    if (files[i].getName().startsWith("icon")) {
                        if (backgroundExist(files[i].getName())) {
                            backgroundsAbsoluteFilePaths.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }

        // Uri order follows listFiles, which guarantees no order.
        Uri[] backgroundsPathUri = new Uri[backgroundsAbsoluteFilePaths.size()];
        for (int i = 0; i < backgroundsAbsoluteFilePaths.size(); i++) {
            backgroundsPathUri[i] = Uri.parse(backgroundsAbsoluteFilePaths.get(i));
        }

        // Layout: the first n-2 resource ids, then the file Uris, then the last two resource ids.
        // Example: 6 ids and 3 files give 9 slots: 0–3 ids 0–3, 4–6 Uris, 7–8 ids 4–5. The
        // resource array needs at least two items, and the entries must follow the same layout.
        resourceIds = new Object[tempResourceIds.length() + backgroundsAbsoluteFilePaths.size()];

        for (int i = 0; i < tempResourceIds.length() - 2; i++) {
            resourceIds[i] = tempResourceIds.getResourceId(i, -1);
        }

        int resourceIdsCounter = 0;
        for (int i = tempResourceIds.length() - 2; i < tempResourceIds.length() + backgroundsAbsoluteFilePaths.size() - 2; i++) {
            resourceIds[i] = backgroundsPathUri[resourceIdsCounter++];
        }

        resourceIdsCounter = tempResourceIds.length() - 2;
        for (int i = tempResourceIds.length() + backgroundsAbsoluteFilePaths.size() - 2; i < tempResourceIds.length() + backgroundsAbsoluteFilePaths.size(); i++) {
            resourceIds[i] = tempResourceIds.getResourceId(resourceIdsCounter++, -1);
        }

        tempResourceIds.recycle();
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
        // Check the radiobutton based on the current stored preference
        SharedPreferences sharedPrefs = getSharedPreferences();
        // "1" is the fallback when nothing is stored. An unmatched value gives -1, and no row is
        // checked.
        int value = this.findIndexOfValue(sharedPrefs.getString(getKey(), "1"));

        // Set the adapter
        listAdapter = new CustomBackgroundsArrayAdapter(this.getContext(), R.layout.listitem, this.getEntries(), this.resourceIds, value);
        // Passing this as the listener lets ListPreference handle the selected item.
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Tells us if already exist a physical background image based on his name.
     * @param backgroundFileName Background name to check
     * @return True if exist otherwise False.
     */
    private boolean backgroundExist(String backgroundFileName) {
        // Remove part "iconX_" of the filename in order to have only background image file name
        String[] fileName = backgroundFileName.split("_");

        // Only the text between the first and second "_" is compared. A name with no "_" names
        // no background.
        File zipperLockFolder = new File(Environment.getExternalStorageDirectory(), ".zipperLock");
        File[] files = zipperLockFolder.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (fileName.length > 1 && files[i].getName().equals(fileName[1])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Drops every entry equal to the given one, together with the value and the icon at the same
     * index. entryValues must be at least as long as entries.
     */
    public void removeEntry(CharSequence entry) {
        List<CharSequence> _entries = new ArrayList<CharSequence>();
        List<CharSequence> _entryValues = new ArrayList<CharSequence>();
        CharSequence[] entryValues = this.getEntryValues();
        int i = 0;
        int kept = 0;

        for (CharSequence e : this.getEntries()) {
            if (!e.equals(entry)) {
                _entries.add(e);
                _entryValues.add(entryValues[i]);
                resourceIds[kept++] = resourceIds[i];
            }
            i++;
        }
        // The adapter styles the last icon's row as the last entry.
        resourceIds = Arrays.copyOf(resourceIds, kept);

        this.setEntries(_entries.toArray(new CharSequence[_entries.size()]));
        this.setEntryValues(_entryValues.toArray(new CharSequence[_entryValues.size()]));
    }
}
