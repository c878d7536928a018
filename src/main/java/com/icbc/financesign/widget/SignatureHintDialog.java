/*
 * Shows a full-width signing hint with one confirm button, which back press and outside touches
 * cannot cancel. Pressing the button closes the dialog and then calls an optional listener. It
 * follows the same flow as the permission dialog with its own layout, and its listener type is a
 * separate nested interface of the same shape.
 */
package com.icbc.financesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.icbc.financesign.R;
import com.icbc.financesign.utils.LogUtil;

/**
 * Description: <签名提示弹框>
 */
public class SignatureHintDialog extends Dialog {
    private OnDialogPermissionListener permissionListener;

    public SignatureHintDialog(Context context) {
        super(context, R.style.finance_tip_dialog);
    }

    public SignatureHintDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static SignatureHintDialog createDialog(Context context) {
        return new SignatureHintDialog(context);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and window size are applied here, so they take effect when the dialog is first
        // shown.
        setContentView(R.layout.finance_dialog_signature);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Closes first, then notifies. A listener set after show is still used, since the
            // field is read at click time.
            SignatureHintDialog.this.dismiss();
            if (permissionListener != null) {
                permissionListener.dialogSure();
            }
        });
    }

    public SignatureHintDialog setOnDialogCancelListener(OnDialogPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public interface OnDialogPermissionListener {
        void dialogSure();
    }
}
