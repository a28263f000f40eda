/*
 * Store marketing settings fragment with a single promotion row. Tapping the row records a
 * click-tracking event and then opens either NewPromotionListActivity or PromotionListActivity,
 * depending on a preference flag. The row's left text is recolored with the themed main text
 * color.
 */
package com.ixsalia.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.theme.ThemeHelper
import com.ixsalia.basic.RootApplication
import com.ixsalia.promotion.online.list.NewPromotionListActivity
import com.ixsalia.promotion.ui.PromotionListActivity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.ui.view.RowLayoutView
import com.ixsalia.vip.R

class SettingStoreMarketingFragment : FragmentRoot() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing container with attachToRoot false applies the root's layout params, while
        // leaving attachment to the fragment framework.
        val view = inflater.inflate(com.ixsalia.diamond.R.layout.fragment_store_marketing_setting, container, false)
        bindPromotionEntry(view)
        return view
    }

    /**
     * If the view or the promotion row is missing, the let block is skipped and nothing is bound.
     */
    private fun bindPromotionEntry(rootView: View?) {
        rootView?.findViewById<RowLayoutView>(R.id.promotion)?.let { view ->
            view.leftText.setTextColor(ThemeHelper.getThemedColor(activity, com.ixsalia.db.R.color.main_text_color))
            view.setOnClickListener { clickedView ->
                TrackViewHelper.trackViewOnClick(clickedView)
                // The flag is read at each tap, so a changed preference takes effect without
                // recreating the fragment.
                if (RootApplication.getIxsaliaPreferenceManager().isNewPromotionEnabled()) {
                    startActivity(Intent(activity, NewPromotionListActivity::class.java))
                } else {
                    startActivity(Intent(activity, PromotionListActivity::class.java))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
