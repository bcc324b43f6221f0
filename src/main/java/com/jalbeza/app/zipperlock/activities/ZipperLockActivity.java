/*
 * Displays the zipper lock screen as a full-screen overlay window, added through the system
 * WindowManager and shown over the keyguard. onCreate sets window flags for the API level, builds
 * overlay LayoutParams (TYPE_SYSTEM_ERROR before Android O, TYPE_APPLICATION_OVERLAY from O) and
 * inflates the layout. It then checks overlay permission, and launchZipperView runs either
 * directly or from onActivityResult once permission is granted. The overlay stays attached until
 * clearView removes it one second after back or onDestroy. A receiver for the broadcast-finish
 * action closes the activity. In preview mode, back shows an interstitial before finishing.
 */
package com.jalbeza.app.zipperlock.activities;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.helpers.LockscreenUtil;
import com.jalbeza.app.zipperlock.views.ZipperLock;

public class ZipperLockActivity extends BaseActivity {

  /**
   * True only when the launching intent has isPreview set to true; it decides whether back shows
   * an interstitial before finishing.
   */
  private boolean isPreview = false;
  ImageView imageViewZipper;
  ImageView imageViewBackground;
  ImageView imageViewPendant;

  private AdsManager adsManager;
  private WindowManager windowManager;
  private RelativeLayout windowManagerLayout;
  private LayoutParams windowManagerParams;
  private BroadcastReceiver broadcastReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adsManager = new AdsManager(this);

    // From Android O the keyguard is dismissed through KeyguardManager.requestDismissKeyguard;
    // older versions use FLAG_DISMISS_KEYGUARD on the window instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

      KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      keyguardManager.requestDismissKeyguard(this, null);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    // The overlay is added through this manager as its own window, apart from the activity window
    // that getWindowManager() returns.
    this.windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

      windowManagerParams = new LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT,
              LayoutParams.TYPE_SYSTEM_ERROR,
              LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);
    } else {
      windowManagerParams = new LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT,
              LayoutParams.TYPE_APPLICATION_OVERLAY,
              LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);
    }

    // Assigning flags replaces the value given to the constructor, so FLAG_NOT_FOCUSABLE no longer
    // applies. The translucent-status flag is used only when the keyguard is in its standard state
    // and soft navigation keys are present.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (LockscreenUtil.getInstance(this).isStandardKeyguardState()
              && LockscreenUtil.getInstance(this).isSoftKeyAvail(this)) {
        windowManagerParams.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS;
      } else {
        windowManagerParams.flags = LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
      }
    } else {
      windowManagerParams.flags = LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
    }

    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null parent because the root is attached to the WindowManager later, not to
    // this activity's content view.
    windowManagerLayout = (RelativeLayout) inflater.inflate(R.layout.activity_zipperlock, null);

    imageViewPendant = (ImageView) windowManagerLayout.findViewById(R.id.imageViewPendant);
    imageViewBackground = (ImageView) windowManagerLayout.findViewById(R.id.imageViewBackground);
    imageViewZipper = (ImageView) windowManagerLayout.findViewById(R.id.imageViewZipper);

    checkDrawOverlayPermission();
  }

  private void checkDrawOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Without overlay permission, the system settings screen for this package is opened, and the
      // flow continues in onActivityResult.
      if (!Settings.canDrawOverlays(this)) {
        // 5463 is the request code checked in onActivityResult
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 5463);
      } else {
        launchZipperView();
      }
    } else {
      launchZipperView();
    }
  }

  private void launchZipperView(){

    // The overlay becomes visible here; clearView later checks getParent to see whether it is
    // still attached before removing it.
    this.windowManager.addView(windowManagerLayout, windowManagerParams);

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int height = displaymetrics.heightPixels;
    int width = displaymetrics.widthPixels;

    // Extras without the isPreview key leave the field at its initial false.
    Bundle extras = getIntent().getExtras();
    if(extras != null){
      if(extras.containsKey("isPreview")) {
        isPreview = extras.getBoolean("isPreview");
      }
    } else {
      isPreview = false;
    }

    // Closes the activity when an intent with action broadcast-finish arrives; it is registered in
    // onResume and unregistered in onDestroy.
    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("broadcast-finish")) {
          finish();
        }
      }
    };

    // The instance is not kept in a field; it receives the activity, the screen height and width
    // in pixels, the three image views and the preview flag.
    ZipperLock zipperLock = new ZipperLock(this, this, height, width,
            imageViewZipper, imageViewBackground, imageViewPendant, isPreview);

    windowManagerLayout.requestFocus();
  }

  @Override
  protected void onPause() {
    super.onPause();
    adsManager.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    adsManager.onResume(this);
    registerReceiver(broadcastReceiver, new IntentFilter("broadcast-finish"));
  }

  @Override
  public void onDestroy() {
    adsManager.onDestroy(this);
    if (broadcastReceiver != null)
      unregisterReceiver(broadcastReceiver);
    clearView();
    super.onDestroy();
  }

  public void clearView() {
    // Removal runs one second later on the main looper, and only if the layout still has a parent,
    // so a second call after the view is gone does nothing.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if ((windowManager != null) && (windowManagerLayout != null) && (windowManagerLayout.getParent() != null)) {
          windowManager.removeViewImmediate(windowManagerLayout);
        }
      }
    }, 1000);
  }

  @Override
  public void onBackPressed() {
    // The images are hidden at once, so the overlay looks cleared during the one-second delay
    // before clearView removes it.
    imageViewZipper.setVisibility(View.INVISIBLE);
    imageViewBackground.setVisibility(View.INVISIBLE);
    imageViewPendant.setVisibility(View.INVISIBLE);

    clearView();
    if (isPreview) {
      // In preview, a black full-size layer covers the overlay while the interstitial is shown;
      // the activity finishes when the ad listener calls startAction.
      RelativeLayout layout = new RelativeLayout(this);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      layout.setLayoutParams(params);
      layout.setBackgroundColor(Color.BLACK);

      windowManagerLayout.addView(layout, windowManagerParams);
      adsManager.showInterstitial(this, new ActionAdListener() {
        @Override
        public void startAction() {
          finish();
        }
      });
    } else
     finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // If the user returns without granting permission, a toast is shown and the activity
      // finishes instead of adding the overlay.
      if (requestCode == 5463) {
        if (Settings.canDrawOverlays(this))
          launchZipperView();
        else {
          Toast.makeText(this, "Permission required!", Toast.LENGTH_SHORT).show();
          finish();
        }
      }
    }
  }

  private void adsShow() {
  }
}
