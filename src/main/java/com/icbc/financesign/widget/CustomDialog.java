/*
 * Shows a loading dialog that neither back press nor outside touches can cancel, with an optional
 * message line. The static factory builds each instance with a fixed style and layout and records
 * it in a shared static field. Dismissing that instance clears the field, and setMessage writes
 * into the recorded instance.
 */
package com.icbc.financesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.icbc.financesign.R;
import com.icbc.financesign.utils.LogUtil;

/**
 * Loading dialog.
 */
public class CustomDialog extends Dialog {

    private Context context = null;
    /**
     * Holds the instance most recently built by createDialog; each call replaces it.
     */
    private static CustomDialog customProgressDialog = null;

    public CustomDialog(Context context) {
        this(context, 0);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            View decorView = dialogWindow.getDecorView();
            // Clears the window's default background so only the layout's own drawing shows.
            decorView.setBackground(null);
        }
    }

    public static CustomDialog createDialog(Context context) {
        customProgressDialog = new CustomDialog(context, R.style.finance_customDialog);
        customProgressDialog.setContentView(R.layout.dialog_loading);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(false);
        return customProgressDialog;
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are logged, not rethrown.
        try {
            super.dismiss();
        } catch (Exception e) {
           LogUtil.e(e.getMessage());
        }
        // Clears the shared field only for the recorded instance, so dismissing an older dialog
        // keeps a newer one reachable.
        if (customProgressDialog == this) {
            customProgressDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (customProgressDialog == null) {
            return;
        }
    }

    public CustomDialog setMessage(String strMessage) {
        TextView tvMsg = customProgressDialog.findViewById(R.id.search_loading_more_text);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }
}
