package com.jalvelio.webproject.util.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing below every item, plus above the first item, so items are evenly separated.
 */
public final class ItemSpacingDecoration extends RecyclerView.h {
    int spacing = 2;
    @Override
    public final void a(Rect outRect, View view) {
        outRect.bottom = spacing;
        // 第一项顶部也留出间距
        if (RecyclerView.d(view) == 0){
            outRect.top = spacing;
        }
    }
}
