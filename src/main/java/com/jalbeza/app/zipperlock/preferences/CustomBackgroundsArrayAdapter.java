/*
 * Builds list rows whose picture comes either from a drawable id (an Integer) or a file Uri at the
 * same position. The row at the last index of that array is styled as a text-only purple item. The
 * row at the given index is shown checked.
 */
package com.jalbeza.app.zipperlock.preferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
public class CustomBackgroundsArrayAdapter extends ArrayAdapter<CharSequence>
{
    private int index = 0;
    /**
     * Each element is an Integer drawable id or a Uri. Anything else makes the Uri cast in getView
     * throw.
     */
    private Object[] resourceIds = null;
    private int measuredWidth;
    private int measuredHeight;

    public CustomBackgroundsArrayAdapter(Context context, int resource, CharSequence[] objects, Object[] resourceIds, int value) {
        super(context, resource, objects);
        index = value;
        // Copied so later changes to the caller's array don't reach the rows.
        this.resourceIds = Arrays.copyOf(resourceIds, resourceIds.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        View row = inflater.inflate(R.layout.listitem, parent, false);

        ImageView icon = (ImageView)row.findViewById(R.id.image);
        // The launcher icon id hides the picture, another id shows that drawable, and a
        // non-Integer is loaded as a file Uri.
        if (resourceIds[position] instanceof Integer) {
            if ( R.drawable.ic_launcher == (int)resourceIds[position]) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource((int)resourceIds[position]);
                measuredWidth = icon.getMeasuredWidth();
                measuredHeight = icon.getMeasuredHeight();
            }
        } else {
            icon.setImageURI((Uri)resourceIds[position]);
        }
        CheckedTextView check = (CheckedTextView)row.findViewById(R.id.check);
        check.setText(this.getItem(position));

        if (position == index) {
            check.setChecked(true);
        }

        // Keyed to the last position of resourceIds, not of the entries. For example, with 5 ids
        // the row at position 4 is restyled, and its picture is hidden even if one was set above.
        if (position == resourceIds.length - 1) {
            check.setTextColor(Color.parseColor("#800080")); // PURPLE
            icon.setVisibility(View.GONE);
            // The text size is in scaled pixels, while the 50 left padding is in raw pixels.
            check.setTextSize(22);
            check.setPadding(50, 0, 0, 0);
        }

        return row;
    }
}
