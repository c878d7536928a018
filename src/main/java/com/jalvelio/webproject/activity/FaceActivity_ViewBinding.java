/*
 * Connects the layout views of FaceActivity to its fields and the back image to close(), and
 * undoes this in unbind.
 */
package com.jalvelio.webproject.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.xfd365.nongshop.R;

public class FaceActivity_ViewBinding implements Unbinder {
  private FaceActivity target;

  private View backView;

  public FaceActivity_ViewBinding(final FaceActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the view id is missing from the
    // layout.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
    target.viewTag = Utils.findRequiredView(source, R.id.view_tag, "field 'viewTag'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageView_back, "method 'close'");
    backView = view;
    // A debouncing listener drops extra clicks that come right after one another, so close() is
    // not called for each of them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    FaceActivity target = this.target;
    // A second unbind call throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.viewTag = null;
    target.textView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
