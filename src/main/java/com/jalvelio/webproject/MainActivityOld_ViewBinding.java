/*
 * ButterKnife binding that finds the splash ImageView by id in the given root view and assigns it
 * to the activity's field; unbind clears it once and throws if called again.
 */
package com.jalvelio.webproject;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class MainActivityOld_ViewBinding implements Unbinder {
  private MainActivityOld target;

  public MainActivityOld_ViewBinding(MainActivityOld target, View source) {
    this.target = target;

    target.imageSplash = Utils.findRequiredViewAsType(source, R.id.imageSplash, "field 'imageSplash'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivityOld target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSplash = null;
  }
}
