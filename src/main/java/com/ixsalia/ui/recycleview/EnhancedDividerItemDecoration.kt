/*
 * Draws a solid coloured bar beneath each RecyclerView row. getItemOffsets reserves dividerHeight
 * pixels under each item, and onDraw paints a rectangle into that same gap before the rows are
 * drawn. Both methods skip the adapter's last position when showLastDivider is false, so the space
 * and the bar stay in step.
 */
package com.ixsalia.ui.recycleview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class EnhancedDividerItemDecoration(
    context: Context,
    @Dimension(unit = Dimension.DP) dividerHeightDp: Float,
    @ColorRes colorRes: Int,
    private val showLastDivider: Boolean,
    private val margins: Pair<Int, Int>
) : RecyclerView.ItemDecoration() {
    /**
     * Built once from the colour resource and reused for every rectangle drawn.
     */
    private val paint: Paint =
        Paint().apply {
            color = ContextCompat.getColor(context, colorRes)
            style = Paint.Style.FILL
        }

    /**
     * Converts dp to whole pixels by truncating, so 1 dp at density 2.75 gives 2.75, which becomes
     * 2 px.
     */
    private val dividerHeight: Int =
        (dividerHeightDp * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // With no adapter attached, the gap is still reserved. The last item gets no gap only when
        // an adapter exists and showLastDivider is false.
        if (adapter != null && position == adapter.itemCount - 1 && !showLastDivider) {
            return
        }
        outRect.bottom = dividerHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without an adapter, nothing is drawn.
        val itemCount = parent.adapter?.itemCount ?: return
        // Only attached children are visited, so off-screen positions cost nothing.
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val index = parent.getChildAdapterPosition(view)
            if (index == itemCount - 1 && !showLastDivider) {
                continue
            }
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            // The bar starts below the item's bottom margin and fills the offset added in
            // getItemOffsets.
            val dividerTop = view.bottom + layoutParams.bottomMargin
            val dividerBottom = dividerTop + dividerHeight
            // The margins are raw pixels, not dp. The first insets the left edge and the second
            // insets the right. A child spanning 0 to 1080 with margins (16, 24) gets a bar from
            // 16 to 1056.
            canvas.drawRect(
                (view.left + margins.first).toFloat(),
                dividerTop.toFloat(),
                (view.right - margins.second).toFloat(),
                dividerBottom.toFloat(),
                paint
            )
        }
    }
}
