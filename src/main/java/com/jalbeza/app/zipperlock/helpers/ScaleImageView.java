/*
 * Image view that, when exactly one measured size is zero, derives the other from its drawable's
 * aspect ratio.
 */
package com.jalbeza.app.zipperlock.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = getDrawable();

            // With no drawable, the view takes no space.
            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {
                int newHeight = 0;
                int newWidth = 0;
                int proposedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                // Only the spec sizes are read, not their modes; two zero sizes stay 0x0.
                if(proposedHeight == 0 && proposedWidth == 0) {
                    newWidth = proposedWidth;
                    newHeight = proposedHeight;
                } else if (proposedHeight == 0) {
                    newWidth = proposedWidth;
                    newHeight = (newWidth * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
                } else if (proposedWidth == 0) {
                    newHeight = proposedHeight;
                    newWidth = (newHeight * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
                } else {
                    newWidth = proposedWidth;
                    newHeight = proposedHeight;
                }

                setMeasuredDimension(newWidth, newHeight);
            }
        } catch(Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
