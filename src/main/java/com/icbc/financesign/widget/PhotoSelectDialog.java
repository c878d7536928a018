/*
 * Presents three choices in a full-width dialog: take a photo, pick from the album, or close. Back
 * press and outside touches cannot cancel it. onCreate sets the layout and then wires the three
 * text views to onClick, which forwards each tap to the matching listener method. Clicks never
 * dismiss the dialog themselves; the listener decides.
 */
package com.icbc.financesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.icbc.financesign.R;
import com.icbc.financesign.utils.LogUtil;

/**
 * Description: <拍照/相册选择弹框>
 */
public class PhotoSelectDialog extends Dialog implements View.OnClickListener {
    private onClickPhotoSelectListener onClickPhotoSelectListener;
    public PhotoSelectDialog(Context context) {
        super(context, R.style.photodialog);
    }

    public PhotoSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must run after setContentView, because before that the lookups find no views and the
     * setOnClickListener calls would fail.
     */
    private void initView() {
        TextView tv_photograph = (TextView) findViewById(R.id.tv_photograph);
        TextView tv_photoalbum = (TextView) findViewById(R.id.tv_photo_album);
        TextView tv_close = (TextView) findViewById(R.id.tv_close);
        tv_photograph.setOnClickListener(this);
        tv_photoalbum.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. A tap with no listener set does nothing, and ids other than the
        // three are ignored.
        int id = view.getId();
        if (id == R.id.tv_photograph) {
            if (onClickPhotoSelectListener != null) {
                onClickPhotoSelectListener.onSelectPhotograph();
            }
        } else if (id == R.id.tv_photo_album) {
            if (onClickPhotoSelectListener != null) {
                onClickPhotoSelectListener.onSelectPhotoAlbum();
            }
        } else if (id == R.id.tv_close) {
            if (onClickPhotoSelectListener != null) {
                onClickPhotoSelectListener.onClose();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_dialog_photo);
        Window window = getWindow();
        // Stretches the window to full screen width while keeping its height to the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initView();
    }

    /**
     * Stores the target for onClick. It is read on each tap, so it can be set or replaced at any
     * time, and null turns taps into no-ops.
     */
    public void setonClickPhotoSelectListener(PhotoSelectDialog.onClickPhotoSelectListener onClickPhotoSelectListener) {
        this.onClickPhotoSelectListener = onClickPhotoSelectListener;
    }
    public interface onClickPhotoSelectListener {
        void onSelectPhotograph();
        void onSelectPhotoAlbum();
        void onClose();
    }
}
