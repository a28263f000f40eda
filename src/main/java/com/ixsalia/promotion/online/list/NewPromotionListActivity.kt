/*
 * Shows the list of running promotions. onCreate sets up a custom title bar, a help link and a
 * RecyclerView, then asks the view model to load data. The view model's promotions LiveData feeds
 * the adapter, which replaces its rows on each emission. The adapter must exist before observation
 * starts, because the observer writes to it. Header and empty views are attached so the title row
 * stays visible when the list is empty.
 */
package com.ixsalia.promotion.online.list

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.promotion.R
import com.ixsalia.promotion.databinding.ActivityPromotionOnlineListBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.webview.SimpleWebViewActivity

class NewPromotionListActivity : ActivityRoot() {
    lateinit var binding: ActivityPromotionOnlineListBinding

    /**
     * Built directly with the application context rather than through a ViewModel provider, so
     * each activity instance creates its own.
     */
    private val viewModel: NewPromotionListViewModel by lazy {
        NewPromotionListViewModel(applicationContext)
    }

    private lateinit var promotionListAdapter: NewPromotionListAdapter

    private fun observeViewModel() {
        // Each emission replaces the adapter's whole data set with the loaded list.
        viewModel.promotions.observe(this, Observer {
            promotionListAdapter.setNewData(it)
        })
        // Loading starts only after the observer is registered, and the result arrives
        // asynchronously.
        viewModel.loadPromotions()
    }

    private fun bindHelpLink() {
        // 帮助文档
        findViewById<TextView>(R.id.tvUseHelp)!!.run {
            setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                val intent = Intent(activity, SimpleWebViewActivity::class.java)
                intent.putExtra("url", ServerUrls.instance.activityIndexPage())
                intent.putExtra("title", getString(R.string.pos_use_help))
                val activity = activity
                activity?.startActivity(intent)
            }
            // Underlines the help text so it reads as a link.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_promotion_online_list)
        // The custom title layout can only be applied after the content view is set.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title)
        setTitleTextView(R.string.pos_title_promotion)
        binding.lifecycleOwner = this
        findViewById<TextView>(R.id.item_layout_tv)!!.setText(R.string.pos_promotion_ing)

        bindHelpLink()

        // Starts empty; real rows arrive later through setNewData.
        val promotionList = arrayListOf<PromotionEntity>()
        // Must run before observeViewModel, or the observer would touch the lateinit adapter
        // before it is assigned.
        setupRecyclerView(promotionList, binding)
        observeViewModel()
    }
    private fun setupRecyclerView(promotionList: List<PromotionEntity>, binding: ActivityPromotionOnlineListBinding) {
        promotionListAdapter = NewPromotionListAdapter(promotionList)
        // No paging: the list is loaded in one piece.
        promotionListAdapter.setEnableLoadMore(false)
            with(binding.promotionList) {
            layoutManager = LinearLayoutManager(this@NewPromotionListActivity)
            adapter = promotionListAdapter
        }
        //添加标题头部
        promotionListAdapter.addHeaderView(
            layoutInflater.inflate(
                R.layout.pos_promotion_ing_list_title,
                binding.promotionList.parent as ViewGroup,
                false
            )
        )
        //底部留白
        promotionListAdapter.setEmptyView(
            layoutInflater.inflate(
                R.layout.pos_promotion_ing_list_blank,
                binding.promotionList.parent as ViewGroup,
                false
            )
        )
        // Keeps the header visible alongside the empty view when there are no promotions.
        promotionListAdapter.setHeaderAndEmpty(true)
    }
}
