package com.ixsalia.pos.hold

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot

/**
 * The host of the business model page's other version, HolderOpenTableSettingFragment, which casts its
 * activity to this class. Its title's right button is the "setting" the fragment shows in table mode and
 * hides in the other modes: it opens the open-table settings (the network mode), as the built business
 * model page's network mode row does.
 */
class HoldSettingActivity : ActivityRoot() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_hold_setting_container)
        setTitleTextView(R.string.business_model)
        setTitleTextViewRight(R.string.setting, View.OnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            startActivity(Intent(this, OpenTableSettingActivity::class.java))
        })
        hideTitleSetting()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.hold_setting_content, HolderOpenTableSettingFragment())
                .commitNow()
        }
    }

    fun showTitleSetting() {
        findViewById<View>(R.id.title_right_text)?.visibility = View.VISIBLE
    }

    fun hideTitleSetting() {
        findViewById<View>(R.id.title_right_text)?.visibility = View.GONE
    }
}
