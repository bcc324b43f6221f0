/*
 * List adapter for downloadable content items. Each row loads the item's first image URL with
 * Picasso and shows either a download button or a checked badge, chosen by the entry at the same
 * index in the parallel existContent list. addItems, addItem and replaceItems update both lists
 * together, while replaceItem changes only content. Rows are recycled through a ViewHolder that
 * records its current position, which lets late Picasso callbacks skip rows reused for another
 * item. The item whose key matches the new_content_key preference, in the pushed category, gets a
 * pulse animation.
 */
package com.jalbeza.app.zipperlock.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.domain.NewContentData;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewContentListAdapter extends BaseAdapter implements Const {

  private LayoutInflater inflater;
  private static final int Item_Resource = R.layout.content_list_item;
  private Activity context;
  private List<NewContentData> content;
  /**
   * One entry per content item; true means the item is already present and shows the badge instead
   * of the download button.
   */
  private List<Boolean> existContent;
  /**
   * Set after any image load succeeds and never reset; from then on getView also sets button and
   * badge at once instead of only in the delayed callback.
   */
  private boolean isLoaded = false;
  private ProgressDialog progressDialog;
  private boolean newContent;
  private String categoryName;
  private String categoryPushName;
  private String newContentKey;

  public NewContentListAdapter(Activity context, List<NewContentData> content,
                               List<Boolean> existContent, ProgressDialog progressDialog, String categoryName) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.content = content;
    this.existContent = existContent;
    this.progressDialog = progressDialog;
    this.categoryName = categoryName;
  }

  @Override
  public int getCount() {
    return content.size();
  }

  @Override
  public NewContentData getItem(int i) {
    return content.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Preferences are read on each bind; category_name defaults to animal and new_content_key to
    // an empty string.
    newContent = Preferences.getBoolean(context, "is_new_content", false);
    categoryPushName = Preferences.getString(context, "category_name", "animal");
    newContentKey = Preferences.getString(context, "new_content_key", "");

    final ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(Item_Resource, null);
      viewHolder = new ViewHolder();
      viewHolder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
      viewHolder.badge = (ImageView) convertView.findViewById(R.id.badge);
      viewHolder.download = (Button) convertView.findViewById(R.id.downloadButton);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Recorded so delayed callbacks can tell whether this row still shows the same position.
    viewHolder.position = position;

    String imagePath = null;

    // only the first image of the item is used as thumbnail
    Iterator<Map.Entry<String, String>> it = content.get(position).getContent().entrySet().iterator();
    // With an empty map the loop never runs and imagePath stays null.
    while (it.hasNext()) {
      Map.Entry<String, String> pair = it.next();
      imagePath = pair.getValue();
      break;
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inDither = false;
    options.inPurgeable = true;
    Bitmap download = BitmapFactory.decodeResource(context.getResources(), R.drawable.download_01, options);
    viewHolder.download.setBackground(new BitmapDrawable(download));
    Bitmap checked = BitmapFactory.decodeResource(context.getResources(), R.drawable.checked_01, options);
    viewHolder.badge.setImageBitmap(checked);
    viewHolder.thumbNail.setVisibility(View.VISIBLE);
    // Images are resized to 325 by 640 pixels and center-cropped; noFade skips Picasso's fade-in.
    Picasso.with(context)
            .load(imagePath)
            .noFade()
            .resize(325, 640)
            .centerCrop()
            .into(viewHolder.thumbNail, new Callback() {
              @Override
              public void onSuccess() {
                Log.d("Picasso", "onSuccess");
                isLoaded = true;
                Handler handl = new Handler();
                // Badge and button are set 300 ms after the image is shown, unless the row has
                // been recycled for another position meanwhile.
                handl.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (viewHolder.position == position && existContent != null && !existContent.isEmpty()) {
                      if (existContent.get(position)) {
                        viewHolder.download.setVisibility(View.GONE);
                        viewHolder.badge.setVisibility(View.VISIBLE);
                      } else {
                        viewHolder.download.setVisibility(View.VISIBLE);
                        viewHolder.badge.setVisibility(View.GONE);
                      }
                    }
                  }
                }, 300);

                // The pulse runs only when new content is flagged, this adapter's category equals
                // the pushed one, and the item's key equals the stored key; otherwise animations
                // left on a recycled row are cleared.
                if (newContent && categoryName.equals(categoryPushName)
                        && newContentKey.equals(content.get(position).getKey())) {
                  Animation animScale1 = AnimationUtils.loadAnimation(context, R.anim.button_click);
                  viewHolder.thumbNail.startAnimation(animScale1);
                  Animation animScale3 = AnimationUtils.loadAnimation(context, R.anim.button_download);
                  viewHolder.download.startAnimation(animScale3);
                } else {
                  viewHolder.thumbNail.clearAnimation();
                  viewHolder.download.clearAnimation();
                }
              }

              @Override
              public void onError() {
                Log.d("Picasso", "onError");
                Toast.makeText(context, "Error. Check internet connection", Toast.LENGTH_SHORT).show();
              }
            });

    // Once any image has loaded, visibility is set here immediately, which covers rows bound again
    // before their own callback runs.
    if (isLoaded)
      if (existContent != null && !existContent.isEmpty())
        if (existContent.get(position)) {
          viewHolder.download.setVisibility(View.GONE);
          viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
          viewHolder.download.setVisibility(View.VISIBLE);
          viewHolder.badge.setVisibility(View.GONE);
        }

    return convertView;
  }

  /**
   * Appended items are not known to be downloaded, so existContent grows with false to stay
   * aligned with content.
   */
  public void addItems(ArrayList<NewContentData> item) {
    if (item != null) {
      content.addAll(item);
      existContent.addAll(Collections.nCopies(item.size(), false));
      notifyDataSetInvalidated();
    }
  }

  /**
   * Both lists are cleared and refilled from the arguments; exItems needs at least as many entries
   * as items, since getView reads existContent by position.
   */
  public void replaceItems(ArrayList<NewContentData> items, List<Boolean> exItems) {
    if (items != null) {
      Log.d("ASK", "adapter refresh, list size: " + items.size());
      content.clear();
      content.addAll(items);
      existContent.clear();
      existContent.addAll(exItems);
      notifyDataSetChanged();
    }
  }

  public void addItem(NewContentData item) {
    if (item != null) {
      content.add(item);
      existContent.add(false);
      notifyDataSetInvalidated();
    }
  }

  /**
   * Matches by substring: the first item whose key contains the given key is replaced, for example
   * stored key abc12 matches replacement key abc. Returns that index or -1; existContent is not
   * changed and no data-change notification is sent.
   */
  public int replaceItem(NewContentData replaceItem) {
    if (replaceItem != null) {
      for (NewContentData item : content) {
        if (item.getKey().contains(replaceItem.getKey())) {
          int index = content.indexOf(item);
          content.set(index, replaceItem);
          return index;
        }
      }
    }
    return -1;
  }

  static class ViewHolder {
    ImageView thumbNail;
    ImageView badge;
    Button download;
    int position;
  }
}
