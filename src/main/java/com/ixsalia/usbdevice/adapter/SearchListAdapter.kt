/*
 * Binds DialogItem entries to a single-text row and marks the row whose idOfItem equals the stored
 * selected id as activated. The highlight is decided only when a row is bound, so setSelectedId
 * must be called before the data is set.
 */
package com.ixsalia.usbdevice.adapter

import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.dialog.DialogItem
import com.ixsalia.infrastructure.R

open class SearchListAdapter<T : DialogItem> :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_search_list) {

    /**
     * Starts at -1, the same value SearchWindow passes when its target view has no tag.
     */
    private var selectedId: Long = -1

    fun setSelectedId(id: Long) {
        selectedId = id
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tvName, item.textOfTextView)
        holder.itemView.isActivated = selectedId == item.idOfItem
        holder.itemView.setOnTouchListener(TouchClickListener)
    }

    // Turns a released touch into a click without consuming the event
    private object TouchClickListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }

            return false
        }
    }
}
