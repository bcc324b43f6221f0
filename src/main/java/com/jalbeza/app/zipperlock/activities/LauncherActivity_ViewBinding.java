/*
 * Connects LauncherActivity's four @BindView fields and its two @OnClick methods to views in a
 * source view, and undoes both on unbind. The one-argument constructor searches the window's decor
 * view, so the layout must already be set or the required lookups throw.
 */
package com.jalbeza.app.zipperlock.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.zipperlock.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  /**
   * The two view fields are kept only so unbind can detach their click listeners.
   */
  private View buttonNewContentView;

  private View buttonStartView;

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
    this.target = target;

    View view;
    target.list_view_box = Utils.findRequiredViewAsType(source, R.id.list_view_box, "field 'list_view_box'", RelativeLayout.class);
    // buttonNewContent backs both a field and a click method, so the view is found once, then cast
    // for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.buttonNewContent, "field 'buttonNewContent' and method 'newContent'");
    target.buttonNewContent = Utils.castView(view, R.id.buttonNewContent, "field 'buttonNewContent'", Button.class);
    buttonNewContentView = view;
    // The debouncing listener ignores a second click until the first has been dispatched, so a
    // quick double tap calls newContent only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newContent();
      }
    });
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
    target.textViewRecommendedAppsHelper = Utils.findRequiredViewAsType(source, R.id.textViewRecommendedAppsHelper, "field 'textViewRecommendedAppsHelper'", RelativeLayout.class);
    // buttonStart has no field, only the start method, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.buttonStart, "method 'start'");
    buttonStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LauncherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_view_box = null;
    target.buttonNewContent = null;
    target.bannerContainer = null;
    target.textViewRecommendedAppsHelper = null;

    // The listeners are removed so the views stop holding references back to the activity.
    buttonNewContentView.setOnClickListener(null);
    buttonNewContentView = null;
    buttonStartView.setOnClickListener(null);
    buttonStartView = null;
  }
}
