/*
 * Builds the alert with the app's hint title, a message and an OK button that closes it, and shows
 * it at once. The shown dialog is returned so a caller can dismiss it early.
 */
package com.jalvelio.webproject.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.xfd365.nongshop.R;

/**
 * A short message with one button that closes it.
 */
public final class HintDialogs {
    public static AlertDialog show(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new CancelClickListener())
                .show();
    }
}
