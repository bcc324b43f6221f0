/*
 * Shows a grid of 13 fixed content categories and opens NewContentActivity with the tapped
 * category's title in the "categoryName" extra. When the "is_new_content" preference is set, the
 * category saved as "category_name" is swapped into the first slot. The header image is decoded at
 * its raw pixel size in ARGB_8888. Lifecycle calls are forwarded to the AdsManager, and back
 * navigation finishes only after the interstitial listener fires.
 */
package com.jalbeza.app.zipperlock.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.adapters.CategoryAdapter;
import com.jalbeza.app.zipperlock.domain.Category;
import com.jalbeza.app.zipperlock.helpers.Analytics;
import com.jalbeza.app.zipperlock.helpers.Preferences;

import java.util.ArrayList;
import java.util.List;

public class NewContentCategoryActivity extends BaseActivity {
    private GridView categoryGridView;
    private List<Category> categoryList;

    private ImageView title;

    /**
     * Both are read from preferences in onCreate before initializeViews, because getProductList
     * depends on them; categoryName defaults to "animal".
     */
    boolean newContent = false;
    String categoryName = null;

    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_content_category);

        adsManager = new AdsManager(this);

        title = (ImageView) findViewById(R.id.titleCategory);

        // inScaled = false skips density scaling. inDither is set twice, and the later false is
        // the value used.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;

        Bitmap titleCategory = BitmapFactory.decodeResource(this.getResources(), R.drawable.select_category, options);

        title.setBackground(new BitmapDrawable(titleCategory));

        newContent = Preferences.getBoolean(this, "is_new_content", false);
        categoryName = Preferences.getString(this, "category_name", "animal");

        categoryGridView = (GridView) findViewById(R.id.mygridview);

        initializeViews();
    }

    private void initializeViews() {
        // Fills the categoryList field, which the adapter and click listener read; the return
        // value is not used.
        getProductList();
        final CategoryAdapter adapter = new CategoryAdapter(this, categoryList);
        categoryGridView.setAdapter(adapter);
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000); //You can manage the blinking time with this parameter
                view.startAnimation(anim);

                // This local shadows the field. The title sent is the string NewContentActivity
                // compares against content map keys.
                String categoryName = categoryList.get(position).getTitle();
                Analytics.logCategorySelectEvent(NewContentCategoryActivity.this, categoryName);

                Intent intent = new Intent(NewContentCategoryActivity.this, NewContentActivity.class);
                intent.putExtra("categoryName", categoryName);
                startActivity(intent);
            }
        });
    }

    public List<Category> getProductList() {
        categoryList = new ArrayList<>();

        categoryList.add(new Category(R.drawable.kat_landscapes, "landscape"));
        categoryList.add(new Category(R.drawable.kat_animals, "animal"));
        categoryList.add(new Category(R.drawable.kat_flowers, "flowers"));
        categoryList.add(new Category(R.drawable.kat_cartoons, "cartoon"));
        categoryList.add(new Category(R.drawable.kat_cities, "cities"));
        categoryList.add(new Category(R.drawable.kat_furs, "furs"));
        categoryList.add(new Category(R.drawable.kat_textures, "textures"));
        categoryList.add(new Category(R.drawable.kat_sky, "sky"));
        categoryList.add(new Category(R.drawable.kat_glitter, "glitter"));
        categoryList.add(new Category(R.drawable.kat_skulls, "skulls"));
        categoryList.add(new Category(R.drawable.kat_funny, "funny"));
        categoryList.add(new Category(R.drawable.kat_space, "space"));
        categoryList.add(new Category(R.drawable.kat_others, "others"));

        // Swaps the match with index 0. For "cities" at index 4: removing index 4 and then index 0
        // leaves indexes valid, add(0) puts cities first, and add(4) puts landscape where cities
        // was; other positions keep their order. With no match the list is unchanged.
        if (newContent) {
            // the first category is already at the top, so the swap starts at index 1
            for (int i = 1; i < categoryList.size(); i++) {
                if (categoryList.get(i).getTitle().equals(categoryName)) {
                    Category first = categoryList.get(0);
                    Category target = categoryList.get(i);
                    categoryList.remove(i);
                    categoryList.remove(0);

                    categoryList.add(0, target);
                    categoryList.add(i, first);

                    break;
                }
            }
        }

        return categoryList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(NewContentCategoryActivity.this);
        Log.d("zipperlock", "on resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(NewContentCategoryActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy(NewContentCategoryActivity.this);
    }

    @Override
    public void onBackPressed() {
        // finish is deferred until the listener's startAction runs.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                NewContentCategoryActivity.this.finish();
            }
        });
    }
}
