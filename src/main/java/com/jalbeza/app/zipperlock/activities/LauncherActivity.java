/*
 * Entry screen. onCreate binds the views, loads a banner and a list of cross-promo items, and
 * opens CrosspromoActivity when the recommended-apps area is tapped. On API 23 and up the start
 * button reaches MenuActivity, behind an interstitial, only after the draw-over-other-apps
 * permission is granted, and onActivityResult resumes that path when the user returns from
 * settings. The new-content button asks for external storage write permission before opening
 * NewContentCategoryActivity, and onRequestPermissionsResult retries it after a grant. onResume
 * reads a stored flag to decide whether that button animates.
 */
package com.jalbeza.app.zipperlock.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.a.a.a.d;
import com.camocode.android.ads.ActionAdListener;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.app.zipperlock.views.InitializeListViewAds;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.list_view_box)
    RelativeLayout list_view_box;

    @BindView(R.id.buttonNewContent)
    Button buttonNewContent;

    @BindView(R.id.bannerContainer)
    RelativeLayout bannerContainer;

    @BindView(R.id.textViewRecommendedAppsHelper)
    RelativeLayout textViewRecommendedAppsHelper;

    /**
     * Refreshed from preferences in each onResume and false until the first resume.
     */
    boolean newContent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);
        // Must run after setContentView so the bound fields are non-null before enableAdmob and
        // the click listener below use them.
        ButterKnife.bind(this);

        d.a(this);

        // enableAdmob shows this container only after a banner loads.
        enableAdmob(bannerContainer);

        textViewRecommendedAppsHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LauncherActivity.this, CrosspromoActivity.class);
                startActivity(intent);
            }
        });

        // Init list of cross promo ads
        list_view_box.addView(new InitializeListViewAds(this));
    }

    @OnClick(R.id.buttonStart)
    void start() {
        checkDrawOverlayPermission();
    }

    /**
     * Displays interstitial and then switches to the menu
     */
    private void startPreferencesActivity() {
        // Navigation happens inside startAction, not here, so the menu opens only when the ads
        // manager calls that callback.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                Intent intent = new Intent(LauncherActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
    }


    private void checkDrawOverlayPermission() {
        // Below API 23 the overlay permission is granted at install time, so the menu path starts
        // at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // onActivityResult matches this request code. It ignores the result code and
                // checks canDrawOverlays again.
                startActivityForResult(intent, 5463);
            } else {
                startPreferencesActivity();
            }
        } else {
            startPreferencesActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user comes back without granting, nothing happens and the screen stays as it is;
        // pressing start again reopens the settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 5463 &&
                Settings.canDrawOverlays(this)) {
            startPreferencesActivity();
        }
    }

    @OnClick(R.id.buttonNewContent)
    void newContent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23; older versions already hold the
            // manifest permission.
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under this same request code.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1921);
            } else {
                startActivity(new Intent(this, NewContentCategoryActivity.class));
            }
        } else {
            startActivity(new Intent(this, NewContentCategoryActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1921: {
                // An empty grantResults array, as with an interrupted request, counts as a denial.
                // After a grant, newContent runs again, passes the check and opens the category
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    newContent();
                } else {
                    Toast.makeText(LauncherActivity.this, "Cannot download new backgrounds without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a flag changed elsewhere takes effect on return. When true the
        // button_click animation starts; when false any running animation is cleared.
        newContent = Preferences.getBoolean(this, "is_new_content", false);
        if (newContent) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_click);
            buttonNewContent.startAnimation(anim);
        } else {
            buttonNewContent.clearAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
