package com.jalbeza.app.zipperlock.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension of the {@link ListPreference} class that allow us to display images
 * on each list item.
 */
public class CustomListPreference extends ListPreference implements Const
{
    /**
     * One icon id per entry, in entry order; a missing resource is stored as -1.
     */
    private int[] resourceIds = null;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of this styleable must name the array resource that holds the icons.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);
        Resources res = context.getResources();

        // Set icon resources
        TypedArray tempResourceIds = res.obtainTypedArray( a.getResourceId(0, 0) );
        resourceIds = new int[tempResourceIds.length()];
        for (int i = 0; i < tempResourceIds.length(); i++) {
            resourceIds[i] = tempResourceIds.getResourceId(i, -1);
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
        builder.setAdapter(
                new CustomArrayAdapter(this.getContext(), R.layout.listitem, this.getEntries(), this.resourceIds, value),
                this
        );

        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Drops every entry equal to the given one, together with the value and the icon id at the
     * same index. entryValues must be at least as long as entries.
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

        this.setEntries(_entries.toArray(new CharSequence[_entries.size()]));
        this.setEntryValues(_entryValues.toArray(new CharSequence[_entryValues.size()]));
    }
}
