/*
 * Holds the DialogFragment that subclasses create; callers show that fragment.
 */
package com.jalvelio.webproject.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog shown through its DialogFragment, so it survives the screen being rebuilt.
 */
public class BaseDialog {
    public DialogFragment dialogFragment;
}
