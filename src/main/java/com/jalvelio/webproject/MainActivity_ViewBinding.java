/*
 * ButterKnife binding for MainActivity: it finds four views, assigns them to the activity's fields
 * and wires three of them to click handlers. The clickable views are kept in fields so unbind can
 * detach their listeners. unbind must run once; a second call throws.
 */
package com.jalvelio.webproject;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Held only so unbind can remove the listener; the matching field on the activity is cleared
   * separately.
   */
  private View testButtonView;

  private View webBackButtonView;

  private View readButtonView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageView_test, "field 'ImageTest' and method 'test'");
    target.ImageTest = Utils.castView(view, R.id.imageView_test, "field 'ImageTest'", Button.class);
    testButtonView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap runs
    // test once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.test();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_web_back, "field 'imageWebBack' and method 'webBack'");
    target.imageWebBack = Utils.castView(view, R.id.imageView_web_back, "field 'imageWebBack'", ImageView.class);
    webBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.webBack();
      }
    });
    // textHint has no click handler, so its view is not kept.
    target.textHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_test_read, "field 'buttonTestRead' and method 'jumpTestRead'");
    target.buttonTestRead = Utils.castView(view, R.id.button_test_read, "field 'buttonTestRead'", Button.class);
    readButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpTestRead();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ImageTest = null;
    target.imageWebBack = null;
    target.textHint = null;
    target.buttonTestRead = null;

    // The listeners capture the activity, so removing them stops these views from holding it after
    // unbind.
    testButtonView.setOnClickListener(null);
    testButtonView = null;
    webBackButtonView.setOnClickListener(null);
    webBackButtonView = null;
    readButtonView.setOnClickListener(null);
    readButtonView = null;
  }
}
