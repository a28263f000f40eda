/*
 * Lets the user pick one of two store price options. Each tap logs the click, sets priceMode in
 * the shared configuration, and opens the online pay submission screen with the same bindUrl this
 * screen was launched with.
 */
package com.ixsalia.pos.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.diamond.R
import com.ixsalia.pos.OnlinePaySubmitInfoActivity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.CommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class PricesOfStoresActivity : ActivityRoot(), CoroutineScope by MainScope() {

    /**
     * Set only in onCreate from the launching intent. It stays null when the extra is absent, and
     * that null is passed on unchanged.
     */
    var bindUrl: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.init(this)
        setContentViewSetCustomTitle(R.layout.activity_prices_of_stores)
        setTitleTextView("    ")
        bindUrl = intent.getStringExtra("bindUrl")
        findViewById<View>(R.id.rl_individual)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // The individual row selects mode 0, and the micro businesses row below selects mode
            // 1.
            LQKConfiguration.getInstance().priceMode = 0
            startActivity(Intent(this@PricesOfStoresActivity, OnlinePaySubmitInfoActivity::class.java)
                    .putExtra("bindUrl", bindUrl))
        }
        findViewById<View>(R.id.rl_micro_businesses)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            LQKConfiguration.getInstance().priceMode = 1
            startActivity(Intent(this@PricesOfStoresActivity, OnlinePaySubmitInfoActivity::class.java)
                    .putExtra("bindUrl", bindUrl))
        }
    }
}
