/*
 * Binds a TestReadActivity to its layout. The constructor stores two TextViews and one ImageView
 * in the activity's fields, then wires nine buttons so that each click calls one activity method.
 * The button views are kept only for unbind, which detaches every listener and clears every field.
 * It refuses a second call because the activity reference is nulled on the first.
 */
package com.jalvelio.webproject.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class TestReadActivity_ViewBinding implements Unbinder {
    private TestReadActivity activity;
    /**
     * Set in the constructor and read only by unbind; the field names do not follow the order in
     * which the buttons are bound.
     */
    private View startNfcButton;
    private View deviceButton;
    private View sendUsbButton;
    private View stopNfcButton;
    private View printButton;
    private View startUsbButton;
    private View endUsbButton;
    private View proButton;
    private View startPrintButton;

    public TestReadActivity_ViewBinding(final TestReadActivity activity, View rootView) {
        this.activity = activity;
        activity.textView = Utils.findRequiredViewAsType(rootView, R.id.textView, "field 'textView'", TextView.class);
        // The image view must be an ImageView, or binding fails with the quoted field name in the
        // error.
        activity.imageIcon = Utils.findRequiredViewAsType(rootView, R.id.image_icon, "field 'imageIcon'", ImageView.class);
        activity.textSoilResult = Utils.findRequiredViewAsType(rootView, R.id.textView_soil_result, "field 'textSoilResult'", TextView.class);
        // findRequiredView throws if button_start_nfc is absent, so every listed id must exist in
        // the layout passed as rootView.
        View view = Utils.findRequiredView(rootView, R.id.button_start_nfc, "method 'startNfc'");
        this.startNfcButton = view;
        // A debounced listener drops a click that comes in while a previous debounced click is
        // still being handled, so a double tap runs startNfc once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startNfc();
            }
        });
        View view2 = Utils.findRequiredView(rootView, R.id.button_stop_nfc, "method 'stopNfc'");
        this.stopNfcButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.stopNfc();
            }
        });
        View view3 = Utils.findRequiredView(rootView, R.id.button_start_usb, "method 'startUsb'");
        this.startUsbButton = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startUsb();
            }
        });
        // The id button_end_usb maps to endUsb, while the stop action in the NFC pair is named
        // stopNfc.
        View view4 = Utils.findRequiredView(rootView, R.id.button_end_usb, "method 'endUsb'");
        this.endUsbButton = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.endUsb();
            }
        });
        View view5 = Utils.findRequiredView(rootView, R.id.button_send_usb, "method 'sendUsb'");
        this.sendUsbButton = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.sendUsb();
            }
        });
        View view6 = Utils.findRequiredView(rootView, R.id.btn_pro, "method 'btnPro'");
        this.proButton = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.btnPro();
            }
        });
        // The ids and methods differ in name here: btn_print calls testPrint, btn_start_print
        // calls startPrint and btn_device calls testDevice.
        View view7 = Utils.findRequiredView(rootView, R.id.btn_print, "method 'testPrint'");
        this.printButton = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.testPrint();
            }
        });
        View view8 = Utils.findRequiredView(rootView, R.id.btn_start_print, "method 'startPrint'");
        this.startPrintButton = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startPrint();
            }
        });
        View view9 = Utils.findRequiredView(rootView, R.id.btn_device, "method 'testDevice'");
        this.deviceButton = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.testDevice();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // The reference is read into a local before the null check so that the field can be
        // cleared before the activity's views.
        TestReadActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing this first is what makes any later unbind throw.
        this.activity = null;
        // The activity's view fields become null. Code that touches them after unbind gets a
        // NullPointerException rather than a detached view.
        activity.textView = null;
        activity.imageIcon = null;
        activity.textSoilResult = null;
        // Each listener is removed before its field is dropped, because the anonymous listener
        // captures the activity.
        this.startNfcButton.setOnClickListener(null);
        this.startNfcButton = null;
        this.stopNfcButton.setOnClickListener(null);
        this.stopNfcButton = null;
        this.startUsbButton.setOnClickListener(null);
        this.startUsbButton = null;
        this.endUsbButton.setOnClickListener(null);
        this.endUsbButton = null;
        this.sendUsbButton.setOnClickListener(null);
        this.sendUsbButton = null;
        this.proButton.setOnClickListener(null);
        this.proButton = null;
        this.printButton.setOnClickListener(null);
        this.printButton = null;
        this.startPrintButton.setOnClickListener(null);
        this.startPrintButton = null;
        this.deviceButton.setOnClickListener(null);
        this.deviceButton = null;
    }
}
