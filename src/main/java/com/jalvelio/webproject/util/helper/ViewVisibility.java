/*
 * Sets the visibility of any number of views in one call.
 */
package com.jalvelio.webproject.util.helper;

import android.view.View;

public final class ViewVisibility {

    /**
     * Every view passed is made visible.
     */
    public static void show(View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE hides the views but keeps their layout space, unlike GONE.
     */
    public static void hide(View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setVisibility(View.INVISIBLE);
        }
    }
}
