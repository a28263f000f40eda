/*
 * Shows an event-notification screen with a custom title bar whose help buttons are hidden, and
 * reads a coupon id and a coupon type id from the launching intent. Tapping the share view records
 * the click and shows both ids in a toast.
 */
package com.ixsalia.member.activities.notification

import android.os.Bundle
import android.view.View
import android.view.Window
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.container.AbstractActivity
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.vip.R

class VipCouponNotificationActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android only accepts a window feature request before any content is added, so this call
        // has to come before setContentView or it throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.vip_coupon_notification_activity)
        ActivityTitleBar.attachToActivity(this).apply {
            titleText.text = getString(R.string.event_notification)
            helpButton.visibility = View.GONE
            helpButton2.setVisibility(View.GONE)
        }
        // A missing extra yields -1, so with neither extra the toast reads "-1 - -1"; with ids 5
        // and 7 it reads "5 - 7".
        val couponId = intent.getLongExtra("couponID", -1)
        val couponTypeId = intent.getLongExtra("couponTypeID", -1)
        findViewById<View>(R.id.tv_shard_qr)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                ToastUtils.showText("$couponId - $couponTypeId")
            }
        })

    }
}
