/*
 * Binds the single TextView in a UserAgreeActivity layout to its textView field. unbind clears the
 * field and the activity reference, and throws IllegalStateException if it is called again.
 */
package com.jalvelio.webproject.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class UserAgreeActivity_ViewBinding implements Unbinder {
    private UserAgreeActivity activity;

    public UserAgreeActivity_ViewBinding(UserAgreeActivity activity, View rootView) {
        this.activity = activity;
        activity.textView = Utils.findRequiredViewAsType(rootView, R.id.textView, "field 'textView'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        UserAgreeActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.textView = null;
    }
}
