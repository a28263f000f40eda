/*
 * Shows a store's Douyin binding status. onCreate installs the bound layout and title bar, then
 * asks the presenter to load the status, and the presenter drives the screen back through the
 * DouYinShopBindView callbacks. Status values 0 and 1 reveal the unbind layout with a QR code
 * built from the OAuth link. Values 2, 3 and 4 reveal the bind layout with the shop name and id.
 * Visibility is only ever set to VISIBLE here, so each call turns a layout on and never off.
 */
package com.ixsalia.douyin

import android.os.Bundle
import android.view.View
import android.view.Window
import com.google.zxing.WriterException
import com.ixsalia.diamond.R
import com.ixsalia.diamond.databinding.ActivityDouyinShopBindBinding
import com.ixsalia.douyin.entity.DouYinShopBindInfoEntity
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.LazyInstance
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.helpers.ToastUtils

class DouYinShopBindActivity : ActivityRoot(), DouYinShopBindView {
    private lateinit var titleBar: ActivityTitleBar
    /**
     * Inflation waits until onCreate first reads the binding, since layoutInflater is not usable
     * before the activity is attached.
     */
    private val activityDouyinShopBindBinding by lazy { ActivityDouyinShopBindBinding.inflate(layoutInflater) }

    init {
        // 弹框
        val loadingDialog = object : LazyInstance<LoadingDialog>() {
            override fun create(): LoadingDialog = LoadingDialog(getActivity()).apply {
                setCancelable(false)
                setShowLoading(true)
            }
        }
    }

    /**
     * Created on first use in loadBindStatus; it holds this activity as its view.
     */
    private val presenter by lazy { DouYinShopBindPresenter(this) }

    private fun loadBindStatus() {
        presenter.fetchBindStatus()
    }

    @Throws(WriterException::class)
    private fun showUnbindState(info: DouYinShopBindInfoEntity) {
        activityDouyinShopBindBinding.unbindLayout.visibility = View.VISIBLE
        val bitmap = QrCodeHelper.encodeQrCode(info.oauthLink, 500)
        activityDouyinShopBindBinding.qrImage.setImageBitmap(bitmap)
    }

    fun setShopInfo(info: DouYinShopBindInfoEntity) {
        activityDouyinShopBindBinding.bindLayout.visibility = View.VISIBLE
        activityDouyinShopBindBinding.shopNameText.text = info.shopName
        activityDouyinShopBindBinding.shopIdText.text = info.oAuthPoiId
    }
    /**
     * Null info, and status values outside 0 to 4, change nothing on screen. A WriterException
     * from QR encoding propagates to the presenter, whose catch turns it into the parsing-error
     * toast.
     */
    @Throws(WriterException::class)
    override fun showBindStatus(info: DouYinShopBindInfoEntity?) {
        info?.apply {
            when (bindStatus) {
                0 -> {
                    showUnbindState(info)

                }
                1 -> {
                    showUnbindState(info)
                }
                2 -> {
                    setShopInfo(info)
                    ToastUtils.instance.showText(getString(R.string.pos_dou_yin_set_default))
                }
                3 -> {
                    setShopInfo(info)
                    // Status 3 shows the server-supplied errorMsg instead of a fixed string
                    // resource.
                    ToastUtils.instance.showText(errorMsg)
                }
                4 -> {
                    setShopInfo(info)
                }
            }

        }
    }

    override fun hideLoading() {
        activityDouyinShopBindBinding.loadingView.visibility = View.GONE
    }

    override fun showLoading() {
        activityDouyinShopBindBinding.loadingView.visibility = View.VISIBLE
    }

    override fun showToast(resId: Int) {
        ToastUtils.instance.showResource(resId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(activityDouyinShopBindBinding.root)
        titleBar = ActivityTitleBar.attachToActivity(this)
        titleBar.titleText.text = getString(R.string.douyi_group_buying_coupon_write_off)
        titleBar.helpButton.visibility = View.GONE
        // Runs last so the views the presenter callbacks touch already exist.
        loadBindStatus()
    }
}
