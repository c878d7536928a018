/*
 * Binds a VideoTakeActivity: the camera view goes into cameraView, and the record button is stored
 * in buttonVideo with a listener that calls click. unbind clears both fields and the listener, and
 * throws if it is called twice.
 */
package com.jalvelio.webproject.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.xfd365.nongshop.R;

public class VideoTakeActivity_ViewBinding implements Unbinder {
    private VideoTakeActivity activity;
    private View buttonVideoView;

    public VideoTakeActivity_ViewBinding(final VideoTakeActivity activity, View rootView) {
        this.activity = activity;
        activity.cameraView = Utils.findRequiredViewAsType(rootView, R.id.cameraView, "field 'cameraView'", CameraView.class);
        // One lookup serves both the field and the handler, so the description names both in the
        // missing-id error.
        View view = Utils.findRequiredView(rootView, R.id.button_video, "field 'buttonVideo' and method 'click'");
        // castView throws if the view found for button_video is not an AppCompatButton.
        activity.buttonVideo = Utils.castView(view, R.id.button_video, "field 'buttonVideo'", AppCompatButton.class);
        this.buttonVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.click();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        VideoTakeActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.cameraView = null;
        activity.buttonVideo = null;
        // The listener is removed through the kept View, since activity.buttonVideo was already
        // set to null above.
        this.buttonVideoView.setOnClickListener(null);
        this.buttonVideoView = null;
    }
}
