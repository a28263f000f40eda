/*
 * Splits each column gap between the two cells beside it, so every column gives up the same total
 * width, and adds the row gap above every row but the first.
 */
package com.ixsalia.ui.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: horizontalSpace (dp) between
 * columns, verticalSpace (dp) between rows, none at the outer edges.
 */
public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private final int spanCount;

    public SpaceGridItemDecoration(Context context, int horizontalSpace, int verticalSpace, int spanCount) {
        // Converts dp to pixels once: at density 2, 8 dp becomes 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        this.horizontalSpace = Math.round(horizontalSpace * density);
        this.verticalSpace = Math.round(verticalSpace * density);
        // A span count below 1 becomes 1, so the modulo and division never divide by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Each item is taken to fill one column.
        int column = position % spanCount;
        // With spanCount 3 and horizontalSpace 12, columns get left/right 0/8, 4/4 and 8/0: every
        // cell loses 8, and each gap adds up to 12.
        outRect.left = column * horizontalSpace / spanCount;
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        outRect.top = position >= spanCount ? verticalSpace : 0;
    }
}
