/*
 * Builds the rows of a single-choice list from R.layout.listitem, pairing the entry text at each
 * position with the drawable id at the same position and checking the row at the given index.
 */
package com.jalbeza.app.zipperlock.preferences;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.jalbeza.app.zipperlock.R;

import java.util.Arrays;

/**
 * An extension of the {@link android.widget.ArrayAdapter} class that allow us to display images
 * on each list item.
 */
public class CustomArrayAdapter extends ArrayAdapter<CharSequence>
{
    /**
     * Position of the row to check; a value outside the entry range, such as -1, checks none.
     */
    private int index = 0;
    private int[] resourceIds = null;

    public CustomArrayAdapter(Context context, int resource, CharSequence[] objects, int[] resourceIds, int value) {
        super(context, resource, objects);
        this.index = value;
        // Copied so that later changes to the caller's array don't alter the rows. It must hold at
        // least as many ids as there are entries, or getView throws.
        this.resourceIds = Arrays.copyOf(resourceIds, resourceIds.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, otherwise this cast throws.
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        // A fresh row is inflated on every call; convertView is never reused.
        View row = inflater.inflate(R.layout.listitem, parent, false);

        ImageView icon = (ImageView)row.findViewById(R.id.image);
        // The launcher icon id marks an entry with no picture, so its image view is removed from
        // the layout.
        if ( R.drawable.ic_launcher == resourceIds[position]) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(resourceIds[position]);
        }
        CheckedTextView check = (CheckedTextView)row.findViewById(R.id.check);
        check.setText(this.getItem(position));

        if (position == this.index) {
            check.setChecked(true);
        }

        return row;
    }
}
