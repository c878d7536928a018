/*
 * ButterKnife binding that finds the QR reader view by id and assigns it to the activity's
 * readerView; unbind clears that field and throws if called a second time.
 */
package com.jalvelio.webproject;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.xfd365.nongshop.R;

public class Qrcode2Activity_ViewBinding implements Unbinder {
  private Qrcode2Activity target;

  public Qrcode2Activity_ViewBinding(Qrcode2Activity target, View source) {
    this.target = target;

    // The lookup throws if the layout lacks the id or the view has another type.
    target.readerView = Utils.findRequiredViewAsType(source, R.id.qrdecoderview, "field 'readerView'", QRCodeReaderView.class);
  }

  @Override
  public void unbind() {
    Qrcode2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.readerView = null;
  }
}
