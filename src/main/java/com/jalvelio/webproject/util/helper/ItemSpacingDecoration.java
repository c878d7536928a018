/*
 * Puts a 2-pixel gap below every RecyclerView item and another above the first item, so
 * neighbouring items are separated by a single 2-pixel gap.
 */
package com.jalvelio.webproject.util.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    int spacing = 2;
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        // 第一项顶部也留出间距
        if (parent.getChildAdapterPosition(view) == 0){
            outRect.top = spacing;
        }
    }
}
