/*
 * Shows a full-screen guide dialog with HTML-formatted guide text; tapping the guide view tracks
 * the click, sets the coupon-guide preference to false and dismisses the dialog.
 */
package com.ixsalia.member.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.vip.R

class VipCouponGuideDialog(context: Context) : Dialog(context, R.style.pos_dialog) {
    init {
        setContentView(R.layout.vip_coupon_guide_dialog)

        // Both sizes come from the display metrics in pixels, so the window covers the whole
        // screen.
        window?.attributes?.apply {
            width = context.resources.displayMetrics.widthPixels
        }
        window?.attributes?.apply {
            height = context.resources.displayMetrics.heightPixels
        }

        setupViews()
    }

    private fun setupViews() {
        findViewById<View>(R.id.tv_guide)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            RootApplication.getIxsaliaPreferenceManager().setShowCouponGuide(false)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_guide_text).also {
            it!!.text = Html.fromHtml(context.getString(R.string.guide_text))
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show(), so every show enables closing the dialog by a tap outside
        // it.
        setCanceledOnTouchOutside(true)
    }
}
