/*
 * Sets SplashActivity's logo field when constructed and clears it in unbind, which may run only
 * once: a second call throws, and after the first the activity no longer holds the view.
 */
package com.jalbeza.app.zipperlock.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.zipperlock.R;

/**
 * Binds SplashActivity's logo. The lookup throws if imageViewCMLogo is missing or is not an
 * ImageView.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Without a given root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.imageViewCMLogo = Utils.findRequiredViewAsType(source, R.id.imageViewCMLogo, "field 'imageViewCMLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the field makes a repeat call fail the check above.
    this.target = null;

    target.imageViewCMLogo = null;
  }
}
