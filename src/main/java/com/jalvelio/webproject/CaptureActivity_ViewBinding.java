/*
 * Wires CaptureActivity's annotated fields to views in the inflated layout and routes clicks on
 * the capture, gallery and rotate views to onClick, choosePic and capRota. The constructor looks
 * each view up by id, failing if one is missing or of the wrong type, and keeps the three
 * clickable views so unbind can detach their listeners. unbind clears every field and listener;
 * calling it a second time throws.
 */
package com.jalvelio.webproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.xfd365.nongshop.R;

public class CaptureActivity_ViewBinding implements Unbinder {

    private CaptureActivity target;

    /**
     * Kept only so unbind can remove the click listener set on this view.
     */
    private View imageCapView;

    private View imagePicView;

    private View imageRotaView;

    public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
        this.target = target;

        target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.imageView_cap, "field 'imageCap' and method 'onClick'");
        target.imageCap = Utils.castView(view, R.id.imageView_cap, "field 'imageCap'", ImageView.class);
        imageCapView = view;
        // ButterKnife's debouncing listener ignores a click that arrives right after another one,
        // so rapid taps do not start several captures.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView_pic, "field 'imagePic' and method 'choosePic'");
        target.imagePic = Utils.castView(view, R.id.imageView_pic, "field 'imagePic'", ImageView.class);
        imagePicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choosePic();
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView_rota, "field 'imageRota' and method 'capRota'");
        target.imageRota = Utils.castView(view, R.id.imageView_rota, "field 'imageRota'", ImageView.class);
        imageRotaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.capRota();
            }
        });
        target.viewCard = Utils.findRequiredView(source, R.id.view_card, "field 'viewCard'");
        target.textCardHint = Utils.findRequiredViewAsType(source, R.id.text_card_hint, "field 'textCardHint'", TextView.class);
        target.layoutCardCut = Utils.findRequiredViewAsType(source, R.id.layout_card_cut, "field 'layoutCardCut'", ConstraintLayout.class);
        target.viewFaceActor = Utils.findRequiredView(source, R.id.imageView_actor_line, "field 'viewFaceActor'");
        target.textViewActorHint = Utils.findRequiredViewAsType(source, R.id.text_actor_hint, "field 'textViewActorHint'", TextView.class);
    }

    @Override
    public void unbind() {
        CaptureActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cameraView = null;
        target.imageCap = null;
        target.imagePic = null;
        target.imageRota = null;
        target.viewCard = null;
        target.textCardHint = null;
        target.layoutCardCut = null;
        target.viewFaceActor = null;
        target.textViewActorHint = null;

        // Removing the listeners drops their references to the activity held through these
        // anonymous classes.
        imageCapView.setOnClickListener(null);
        imageCapView = null;
        imagePicView.setOnClickListener(null);
        imagePicView = null;
        imageRotaView.setOnClickListener(null);
        imageRotaView = null;
    }

}
