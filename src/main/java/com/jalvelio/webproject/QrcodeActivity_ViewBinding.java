/*
 * ButterKnife binding that finds the camera view, the scan image and the text view by id and
 * assigns them to the activity's fields. unbind clears all three and the target; a second call
 * throws IllegalStateException.
 */
package com.jalvelio.webproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.xfd365.nongshop.R;

public class QrcodeActivity_ViewBinding implements Unbinder {
  private QrcodeActivity target;

  public QrcodeActivity_ViewBinding(QrcodeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so the layout
    // and the fields must stay in step.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
    target.imageScan = Utils.findRequiredViewAsType(source, R.id.imageView_scan, "field 'imageScan'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    QrcodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.imageScan = null;
    target.textView = null;
  }
}
