/*
 * Grid adapter that shows one thumbnail per Category, decoded from the category's drawable
 * resource id. getView reuses cells through a ViewHolder stored as the view tag. It reads the
 * is_new_content preference on each call, so the highlight animation on the first cell follows the
 * current flag whenever the grid redraws.
 */
package com.jalbeza.app.zipperlock.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.domain.Category;
import com.jalbeza.app.zipperlock.helpers.Preferences;

import java.util.List;

public class CategoryAdapter extends BaseAdapter implements Const {

  private LayoutInflater inflater;
  private static final int Item_Resource = R.layout.content_grid_item;
  private Activity context;
  private List<Category> content;
  private boolean newContent;

  public CategoryAdapter(Activity context, List<Category> content) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.content = content;
  }

  @Override
  public int getCount() {
    return content.size();
  }

  @Override
  public Category getItem(int i) {
    return content.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every item reports id 0, so the adapter offers no per-item ids.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Read on every bind rather than once, so a change to the flag shows on the next redraw
    // without rebuilding the adapter.
    newContent = Preferences.getBoolean(context, "is_new_content", false);
    final ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(Item_Resource, null);
      viewHolder = new ViewHolder();
      viewHolder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final Category item = content.get(position);

    viewHolder.thumbNail.setVisibility(View.VISIBLE);
    // inDither is assigned twice and ends as false. With inScaled false, the resource is decoded
    // at its stored pixel size without density scaling, in ARGB_8888.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inDither = false;
    options.inPurgeable = true;
    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), item.getImageId(), options);
    viewHolder.thumbNail.setImageDrawable(new BitmapDrawable(icon));

    // the first category is highlighted while new content is flagged
    if (newContent && position == 0) {
      Animation animScale1 = AnimationUtils.loadAnimation(context, R.anim.button_click);
      viewHolder.thumbNail.startAnimation(animScale1);
    } else
      viewHolder.thumbNail.clearAnimation();

    return convertView;
  }

  static class ViewHolder {
    ImageView thumbNail;
  }
}
