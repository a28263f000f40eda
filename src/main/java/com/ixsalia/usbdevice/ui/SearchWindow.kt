/*
 * Shows a transparent drop-down popup that lists DialogItem choices below a TextView and writes
 * the picked item back into that view. Each show call records the target view and callback, sizes
 * the list to the view's visible width, highlights the entry whose id equals the view's tag, and
 * places the popup under the view. Tapping an entry sets the view's tag and text, runs the
 * callback, then dismisses. The tag therefore carries the current choice into the next show call.
 */
package com.ixsalia.usbdevice.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.db.dialog.DialogItem
import com.ixsalia.infrastructure.R
import com.ixsalia.usbdevice.adapter.SearchListAdapter

class SearchWindow<T : DialogItem>(private val context: Context) :
    PopupWindow(context) {
    private var selectedView: TextView? = null
    private var onItemClickListener: ((T, Int) -> Unit)? = null
    private val adapter: SearchListAdapter<T> by lazy { SearchListAdapter() }
    private var recyclerView: RecyclerView? = null

    init {
        contentView = View.inflate(context, R.layout.select_window, null)
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = R.style.PopupAnimation
        isOutsideTouchable = true

        initViews()
    }

    private fun initViews() {
        recyclerView = contentView.findViewById(R.id.dialog_recycleView)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val selectData = adapter.data[position]
            selectedView?.tag = selectData.idOfItem
            selectedView?.text = selectData.textOfTextView

            onItemClickListener?.invoke(selectData, position)
            dismiss()
        })
        recyclerView?.adapter = adapter
    }

    fun show(view: TextView, mutableList: List<T>, onItemClickListener: (item: T, position: Int) -> Unit) {
        selectedView = view
        this.onItemClickListener = onItemClickListener

        val location = Rect()
        view.getGlobalVisibleRect(location)

        recyclerView?.layoutParams = recyclerView?.layoutParams?.apply {
            width = location.width()
        }

        // The tag must be absent or a Long; an absent tag becomes -1, the adapter's starting
        // value.
        adapter.setSelectedId((view.tag ?: -1L) as Long)
        adapter.setNewData(mutableList)

        // The view's rectangle is in screen coordinates, so the popup opens 10dp left of the
        // view's left edge and 5dp above its bottom edge.
        showAtLocation(view, Gravity.NO_GRAVITY, location.left - ConvertUtils.dp2px(10.0f), location.bottom - ConvertUtils.dp2px(5.0f))
    }
}
