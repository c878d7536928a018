/*
 * Shows a full-width tip dialog with a single confirm button, which back press and outside touches
 * cannot cancel. Pressing the button closes the dialog and then calls an optional listener. The
 * layout and window size are applied in onCreate, so they take effect on the first show.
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
 * Description: <权限弹框>
 */
public class PermissionDialog extends Dialog {
    private OnDialogPermissionListener permissionListener;

    public PermissionDialog(Context context) {
        // Uses a fixed tip style; the second constructor lets callers pick another.
        super(context, R.style.finance_tip_dialog);
    }

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PermissionDialog createDialog(Context context) {
        return new PermissionDialog(context);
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
        setContentView(R.layout.finance_dialog_permiss);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Dismisses before notifying, so the listener runs with the dialog already closed. The
        // listener field is read at click time, so it may be set after show.
        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            PermissionDialog.this.dismiss();
            if (permissionListener != null) {
                permissionListener.dialogSure();
            }
        });
    }

    public PermissionDialog setOnDialogCancelListener(OnDialogPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public interface OnDialogPermissionListener {
        void dialogSure();
    }
}
