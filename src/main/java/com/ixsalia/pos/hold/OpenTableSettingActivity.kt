package com.ixsalia.pos.hold

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TextView
import com.ixsalia.db.AppConfiguration
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.togglebutton.IconFontToggleButton

/**
 * The open-table mode setting: whether the shop's tables are kept on the server (network mode, which scan ordering
 * needs) or on this till. The switch is stored as it changes.
 */
class OpenTableSettingActivity : ActivityRoot() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_open_table_setting)
        setTitleTextView(R.string.open_table_setting_title)
        val row = findViewById<android.view.View>(R.id.open_table_network_mode)!!
        row.findViewById<TextView>(com.ixsalia.db.R.id.item_layout_tv_left)!!.setText(R.string.open_table_network_mode)
        val toggle = row.findViewById<IconFontToggleButton>(com.ixsalia.db.R.id.item_layout_cb_right)!!
        toggle.isChecked = AppConfiguration.getInstance().networkMode == 1
        toggle.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
            TrackViewHelper.trackViewOnCheckedChanged(button, isChecked)
            AppConfiguration.getInstance().networkMode = if (isChecked) 1 else 0
        }
        row.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            toggle.performClick()
        }
    }
}
