/*
 * Wraps LinearLayoutManager so the list jumps to position 0 exactly once, when a layout first
 * completes with data. Later layouts keep the user's scroll position.
 */
package com.ixsalia.ui.recycleview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TopAwareLinearLayoutManager(
    context: Context,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
) : LinearLayoutManager(context, orientation, reverseLayout) {
    // Scrolls to the first item once, after the first layout that has items.
    private var pendingScrollToTop = true

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // An empty layout leaves the flag set, so the jump waits for the first layout that has
        // items.
        if (pendingScrollToTop && itemCount > 0) {
            // The flag is cleared before scrolling, so the layout triggered by scrollToPosition
            // does not scroll again.
            pendingScrollToTop = false
            scrollToPosition(0)
        }
    }
}
