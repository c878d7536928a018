/*
 * Connects a ProjectActivity to its layout. The constructor finds three text views by id and
 * stores them in the activity's fields. It then finds eight buttons and gives each a click
 * listener that calls one activity method. The button views are kept here only so that unbind can
 * remove their listeners later. The activity reference serves as the bound flag: unbind clears it
 * first, so a second call fails instead of running twice.
 */
package com.jalvelio.webproject.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class ProjectActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind sets it to null; that null is how a repeated
     * unbind is detected.
     */
    private ProjectActivity activity;
    /**
     * Each button field is written once in the constructor and read only in unbind.
     */
    private View stopLocButton;
    private View stopUsbButton;
    private View setDirButton;
    private View startLocButton;
    private View takePicButton;
    private View commitUsbButton;
    private View clearDirButton;
    private View startUsbButton;

    public ProjectActivity_ViewBinding(final ProjectActivity activity, View rootView) {
        this.activity = activity;
        // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
        // missing from rootView or the view is not a TextView. A layout without these ids
        // therefore fails at bind time, not later with a NullPointerException.
        activity.textDir = Utils.findRequiredViewAsType(rootView, R.id.text_dir, "field 'textDir'", TextView.class);
        activity.textLoc = Utils.findRequiredViewAsType(rootView, R.id.text_loc, "field 'textLoc'", TextView.class);
        activity.textSoil = Utils.findRequiredViewAsType(rootView, R.id.text_soil, "field 'textSoil'", TextView.class);
        View view = Utils.findRequiredView(rootView, R.id.btn_start_loc, "method 'startLoc'");
        this.startLocButton = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous debounced
        // click has finished, so a quick double tap calls startLoc once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startLoc();
            }
        });
        View view2 = Utils.findRequiredView(rootView, R.id.btn_stop_loc, "method 'stopLoc'");
        this.stopLocButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.stopLoc();
            }
        });
        View view3 = Utils.findRequiredView(rootView, R.id.btn_start_usb, "method 'startUsb'");
        this.startUsbButton = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startUsb();
            }
        });
        View view4 = Utils.findRequiredView(rootView, R.id.btn_stop_usb, "method 'stopUsb'");
        this.stopUsbButton = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.stopUsb();
            }
        });
        View view5 = Utils.findRequiredView(rootView, R.id.btn_commit_usb, "method 'commitUsb'");
        this.commitUsbButton = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.commitUsb();
            }
        });
        // This button calls btnTakPic, the name the activity declares, not a method named after
        // the id.
        View view6 = Utils.findRequiredView(rootView, R.id.btn_take_pic, "method 'btnTakPic'");
        this.takePicButton = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.btnTakPic();
            }
        });
        View view7 = Utils.findRequiredView(rootView, R.id.btn_set_dir, "method 'btnSetDir'");
        this.setDirButton = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.btnSetDir();
            }
        });
        View view8 = Utils.findRequiredView(rootView, R.id.btn_clear_dir, "method 'clearDir'");
        this.clearDirButton = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.clearDir();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // The field is copied to a local so it can be cleared first while the activity's view
        // fields are still reachable.
        ProjectActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        // After this, a handler that reads these fields sees null.
        activity.textDir = null;
        activity.textLoc = null;
        activity.textSoil = null;
        // Each listener holds the activity. Removing it before clearing the field keeps a view
        // that outlives the binding from holding the activity.
        this.startLocButton.setOnClickListener(null);
        this.startLocButton = null;
        this.stopLocButton.setOnClickListener(null);
        this.stopLocButton = null;
        this.startUsbButton.setOnClickListener(null);
        this.startUsbButton = null;
        this.stopUsbButton.setOnClickListener(null);
        this.stopUsbButton = null;
        this.commitUsbButton.setOnClickListener(null);
        this.commitUsbButton = null;
        this.takePicButton.setOnClickListener(null);
        this.takePicButton = null;
        this.setDirButton.setOnClickListener(null);
        this.setDirButton = null;
        this.clearDirButton.setOnClickListener(null);
        this.clearDirButton = null;
    }
}
