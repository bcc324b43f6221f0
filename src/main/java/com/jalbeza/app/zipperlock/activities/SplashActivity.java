/*
 * Shows a splash screen, then after three seconds hides the logo, shows an interstitial ad, and
 * opens LauncherActivity when the ad listener's startAction fires, finishing itself. onCreate sets
 * up view binding, a home-button watcher and the ads manager. It also records in preferences
 * whether the launching intent carried a testPush extra. The delayed step lives in one Handler
 * field. startFirstInterstitial schedules it only while that field is null, and back, home and
 * long-home presses cancel it and null the field, so the menu is not opened after the user has
 * left.
 */
package com.jalbeza.app.zipperlock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.homewatcher.HomeWatcher;
import com.camocode.android.ads.homewatcher.OnHomePressedListener;
import com.camocode.android.common.tools.CMLog;
import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.helpers.Preferences;

public class SplashActivity extends AppCompatActivity implements OnHomePressedListener, Const {


  /**
   * Null until a resume schedules the splash delay; removeHandler sets it back to null so that a
   * later resume schedules the delay again.
   */
  private Handler handler;
  private AdsManager adsManager;
  private HomeWatcher homeWatcher;
  @BindView(R.id.imageViewCMLogo)
  ImageView imageViewCMLogo;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splashscreen);
    ButterKnife.bind(this);
    homeWatcher = new HomeWatcher(this);
    homeWatcher.setOnHomePressedListener(this);
    homeWatcher.startWatch();
    CMLog.setLoggerEnabled(false);
    adsManager = new AdsManager(this);

    // Reset on every launch so a value from an earlier push-started launch does not carry over; it
    // is set again only when this intent has the testPush extra.
    Preferences.putBoolean(this, "is_test_push", false);
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("testPush")) {
      Preferences.putBoolean(this, "is_test_push", true);
      Log.d("MessagingReceiver", "testPush");
    }
  }

  private void startFirstInterstitial() {
    // Prevents a second schedule when onResume runs again while the 3000 ms delay is still
    // pending.
    if (handler == null) {
      handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          imageViewCMLogo.setVisibility(View.GONE);
          adsManager.showInterstitial(SplashActivity.this, new ActionAdListener() {
            @Override
            public void startAction() {
              launchMenu();
            }
          });
        }
      }, 3000);
    }
  }

  private void launchMenu(){
    startActivity(new Intent(SplashActivity.this, LauncherActivity.class));
    finish();
  }

  @Override
  public void onBackPressed() {
    removeHandler();
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    adsManager.onResume(this);
    startFirstInterstitial();
  }

  @Override
  protected void onPause() {
    adsManager.onPause(this);
    super.onPause();
  }

  @Override
  public void onDestroy() {
    adsManager.onDestroy(this);
    homeWatcher.stopWatch();
    super.onDestroy();
  }

  @Override
  public void onHomePressed() {
    removeHandler();
  }

  @Override
  public void onHomeLongPressed() {
    removeHandler();
  }

  private void removeHandler() {
    // Passing null removes every pending callback and message on this handler, which cancels the
    // delayed logo-hide and interstitial step.
    if (handler != null)
      handler.removeCallbacksAndMessages(null);
    handler = null;
  }
}
