/*
 * Connects CrosspromoActivity's two @BindView fields to views found in a source view and clears
 * them on unbind. The one-argument constructor uses the activity window's decor view as that
 * source.
 */
package com.jalbeza.app.zipperlock.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.zipperlock.R;

public class CrosspromoActivity_ViewBinding implements Unbinder {
  private CrosspromoActivity target;

  @UiThread
  public CrosspromoActivity_ViewBinding(CrosspromoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CrosspromoActivity_ViewBinding(CrosspromoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted field name goes into its message.
    target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
    target.buttonCloseAds = Utils.findRequiredViewAsType(source, R.id.buttonCloseAds, "field 'buttonCloseAds'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrosspromoActivity target = this.target;
    // A second unbind is rejected because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewFreeApps = null;
    target.buttonCloseAds = null;
  }
}
