/*
 * Insets every RecyclerView cell by half the requested gap on all four sides, so neighbours sit
 * the full gap apart and the outer edges get half.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts a gap of the given dp between the cells of a list or grid: half of it on each side. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // The value is halved and then rounded: 4 dp at density 2 is 8 px, which gives 4 px on
        // each side.
        halfSpacing = Math.round(px / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
