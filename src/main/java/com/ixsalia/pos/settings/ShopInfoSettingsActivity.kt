/*
 * Hosts a shop settings screen with two tabs, basic info and more settings, each shown by swapping
 * a lazily created fragment into one container. Tab clicks record the click, update currentTab and
 * call showTab, which replaces the fragment and flips the selected state of both tab views. The
 * title bar's right button saves through whichever fragment currentTab names, so currentTab must
 * match the visible tab. Activity results are passed on to the more-settings fragment.
 */
package com.ixsalia.pos.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot

class ShopInfoSettingsActivity : ActivityRoot() {

    //基本信息
    private val basicInfoFragment: ShopBasicInfoFragment by lazy { ShopBasicInfoFragment.newInstance() }

    //暂未使用
    private val deviceModeFragment: ShopDeviceModeSettingFragment by lazy { ShopDeviceModeSettingFragment.newInstance() }

    //更多设置
    private val moreInfoSettingsFragment: ShopMoreInfoSettingsFragment by lazy { ShopMoreInfoSettingsFragment.newInstance() }

    //基本信息按钮
    private val basicInfoView: View by lazy { findViewById<View>(R.id.layout_shop_basic_info)!! }

    //更多信息按钮
    private val moreInfoView: View by lazy { findViewById<View>(R.id.layout_shop_more)!! }

    /**
     * Wires both tab views and then shows the basic tab; currentTab already starts at
     * TAB_BASIC_INFO, so the tab that saves and the tab on screen agree from the start.
     */
    private fun bindTabClicks() {
        basicInfoView.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            currentTab = TAB_BASIC_INFO
            showTab(TAB_BASIC_INFO)
        }
        moreInfoView.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            currentTab = TAB_MORE_INFO
            showTab(TAB_MORE_INFO)
        }
        showTab(TAB_BASIC_INFO)
    }

    /**
     * 保存当前选项卡的设置
     */
    private fun saveCurrentTab() {
        // A currentTab equal to neither constant saves nothing.
        when (currentTab) {
            TAB_BASIC_INFO -> basicInfoFragment.save()
            TAB_MORE_INFO -> moreInfoSettingsFragment.save()
        }
    }

    private var currentTab = TAB_BASIC_INFO

    /**
     * 显示指定的选项卡
     */
    fun showTab(activeTab: Int) {
        // Each call commits a replace with the same lazily held fragment instance; a value other
        // than the two constants changes neither the fragment nor the selected views.
        if (activeTab == TAB_BASIC_INFO) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_fragment_container, basicInfoFragment).commit()
            moreInfoView.isSelected = false
            basicInfoView.isSelected = true
        } else if (activeTab == TAB_MORE_INFO) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_fragment_container, moreInfoSettingsFragment).commit()
            moreInfoView.isSelected = true
            basicInfoView.isSelected = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to the more-settings fragment even while the basic tab is showing.
        moreInfoSettingsFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        val TAB_BASIC_INFO = 0
        var TAB_MORE_INFO = 2
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_shop_infos_setting)
        setTitleTextView(com.ixsalia.db.R.string.shop_info_label)
        // Tabs are bound only after the layout is set, because the tab views are looked up lazily
        // from it on first use.
        bindTabClicks()
        setTitleTextViewRight(com.ixsalia.db.R.string.auth_submitButton) {
            TrackViewHelper.trackViewOnClick(it)
            saveCurrentTab()
        }
    }
}
