/*
 * Shows the more-settings screen with a custom title and the right title view hidden. Its
 * payment-methods row opens PosMainPaymentActivity, and the !! throws if the layout lacks that
 * row.
 */
package com.ixsalia.setting

import android.os.Bundle
import com.ixsalia.diamond.R
import com.ixsalia.ui.ActivityRoot
import android.view.View

class MoreSettingActivity : ActivityRoot() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.more_setting_activity)
        setTitleTextViewHideRightView(R.string.more_use_setting)
        findViewById<View>(R.id.pos_main_payment_methods_setting)!!
            .setOnClickListener(ActivityLaunchClickListener(activity, PosMainPaymentActivity::class.java))
    }
}
