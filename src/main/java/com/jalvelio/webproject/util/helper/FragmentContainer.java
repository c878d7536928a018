/*
 * Pairs a FragmentManager with the id of the view that fragments go into, which is R.id.root
 * unless changed.
 */
package com.jalvelio.webproject.util.helper;

import com.xfd365.nongshop.R;

public final class FragmentContainer {
    public int containerId = R.id.root;
    public androidx.fragment.app.FragmentManager fragmentManager;

    public FragmentContainer(androidx.fragment.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
