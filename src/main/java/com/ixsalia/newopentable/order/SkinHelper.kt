/*
 * Passes each item view currently laid out in a RecyclerView to
 * ActivityRoot.deleteRootViewSkinViews, finding those views in a way that depends on the type of
 * layout manager.
 */
package com.ixsalia.newopentable.order

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.ui.ActivityRoot

object SkinHelper {

    fun releaseSkinViews(recyclerView: RecyclerView, activityRoot: ActivityRoot) {
        // If no layout manager is attached, nothing is released.
        val layoutManager = recyclerView.layoutManager ?: return
        // GridLayoutManager is tested first because it extends LinearLayoutManager; with the order
        // reversed, grids would take the visible-position branch.
        when (layoutManager) {
            is GridLayoutManager -> {
                val childCount = layoutManager.childCount
                for (i in 0 until childCount) {
                    activityRoot.deleteRootViewSkinViews(layoutManager.getChildAt(i))
                }
            }
            is LinearLayoutManager -> {
                // This branch visits only visible adapter positions, while the grid branch walks
                // every attached child.
                val start = layoutManager.findFirstVisibleItemPosition()
                val end = layoutManager.findLastVisibleItemPosition()
                for (i in start..end) {
                    recyclerView.findViewHolderForAdapterPosition(i)?.itemView?.let {
                        activityRoot.deleteRootViewSkinViews(it)
                    }
                }
            }
        }
    }
}
