/*
 * Inflates the coupon creation layout, makes it the activity's content and holds references to its
 * widgets. The description text and edit fields are looked up directly in the inflated root when
 * the binding is built. The list and the four labelled rows are holders that carry only their view
 * ids. create() constructs the binding and then calls bindDeclaredViews with the same root, so it
 * must be used to get a fully bound instance.
 */
package com.ixsalia.member.activities.operation

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.ui.container.LeftCenterRelativeHolder
import com.ixsalia.ui.container.LeftEditHolder
import com.ixsalia.ui.container.ViewBinder
import com.ixsalia.vip.R

class VipCouponBinding(layoutId: Int, root: View?) : ViewBinder<ViewGroup>(layoutId) {
    /**
     * Needs a non-null root that contains this id; otherwise the non-null assertions throw during
     * construction.
     */
    val descriptionText = root!!.findViewById<TextView>(R.id.tvEventDescription)!!
    val descriptionEdit = root!!.findViewById<EditText>(R.id.etEventDescription)!!
    /**
     * These holders get only an id here, and the binding to real views happens later in
     * bindDeclaredViews.
     */
    val vipListRecycler: ViewBinder<RecyclerView> = ViewBinder(R.id.rv_vip_list)
    val vipNameLayout: LeftEditHolder = LeftEditHolder(R.id.layoutVipName)
    val vipDateLayout: LeftCenterRelativeHolder = LeftCenterRelativeHolder(R.id.layoutVipDate)
    val triggerActionLayout: LeftEditHolder = LeftEditHolder(R.id.layoutTriggerAction)
    val fitGiftBalanceLayout: LeftEditHolder = LeftEditHolder(R.id.layoutFitGiftBalance)

    companion object CouponCreateViewFactory {
        val layoutId: Int = R.layout.vip_coupon_create

        fun create(activity: Activity): VipCouponBinding {
            // Inflated with no parent, so the root is attached only through setContentView on the
            // next line.
            val root = LayoutInflater.from(activity).inflate(layoutId, null)
            activity.setContentView(root)
            // The activity content container's id is passed as the binder's id, while the inflated
            // root is passed for direct lookups.
            val instance: VipCouponBinding = VipCouponBinding(android.R.id.content, root)
            instance.bindDeclaredViews(root)
            return instance
        }
    }
}
