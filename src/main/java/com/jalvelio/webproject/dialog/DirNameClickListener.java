/*
 * Passes the EditText's current text to the callback when the button is pressed. An empty field
 * gives an empty string, which is passed on unchecked.
 */
package com.jalvelio.webproject.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evdetra.ztool.callback.Callback;

/**
 * The "OK" button of the directory name dialog: hands the name typed in to the callback.
 */
public class DirNameClickListener implements DialogInterface.OnClickListener {
    private final EditText editText;
    private final Callback<String> callback;

    public DirNameClickListener(EditText editText, Callback<String> callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.accept(editText.getText().toString());
    }
}
