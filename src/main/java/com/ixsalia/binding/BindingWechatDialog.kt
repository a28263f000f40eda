/*
 * A full-screen dialog that shows a QR code for binding WeChat, with a title and an optional HTML
 * description. The constructor inflates the layout and looks up the views. Each public show method
 * then opens the dialog and fills those views. showBindingQrCode fetches the QR content from the
 * server with an async request keyed by shop id and bindMode, then encodes it locally. The other
 * show methods encode a string they are given, or display a drawable resource. bindMode is shared
 * state, and only loadQrCode reads it to build the request URL.
 */
package com.ixsalia.binding

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.HttpClient2
import com.ixsalia.util.network2.TextRequestCallBack
import com.ixsalia.wallet.R

/**
 * 功能：绑定微信二维码弹窗
 */
@SuppressLint("SetJavaScriptEnabled")
class BindingWechatDialog(context: Context) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {
    /**
     * 加载loading
     */
    private var loadingView: View? = null
    /**
     * 标题
     */
    private var titleView: TextView? = null
    /**
     * 说明
     */
    private var infoView: TextView? = null
    /**
     * 关闭
     */
    private var closeButton: View? = null
    /**
     * 二维码图片
     */
    private var qrCodeView: ImageView? = null

    /**
     * 绑定模式：2 时请求带 isRebind，3 时请求带 isEdit
     */
    private var bindMode = 0

    /**
     * The layout must be set and the views looked up before any show method runs, because the
     * callbacks and setters dereference loadingView and qrCodeView with !!.
     */
    init {
        setContentView(R.layout.binding_wechat_dialog)
        initViews()
    }

    @SuppressLint("JavascriptInterface", "CheckResult")
    private fun initViews() {
        loadingView = findViewById(R.id.loading)
        titleView = findViewById<TextView>(R.id.tv_title)!!
        infoView = findViewById<TextView>(R.id.tv_info)!!
        closeButton = findViewById(R.id.btn_close)
        qrCodeView = findViewById<ImageView>(R.id.iv_qrcode)!!

        // A click is recorded for tracking before the dialog closes.
        closeButton!!.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
         dismiss()
        }
    }

    /**
     * 加载二维码图片
     */
    private fun loadQrCode() {
        // For example, shop id 12 with bindMode 2 gives qrcodeUrl()?shop_id=12&isRebind=1, and
        // bindMode 3 appends &isEdit=1 instead. Any other mode adds no flag.
        var url = "${ServerUrls.qrcodeUrl()}?shop_id=${RootApplication.getIxsaliaPreferenceManager().shopId}"
        if (bindMode == 2) {
            url += "&isRebind=1"
        } else if(bindMode == 3) {
            url += "&isEdit=1"
        }
        // The spinner is shown when the request starts and hidden on error or data. An error
        // leaves the current image unchanged.
        HttpClient2.getAsync(url, object : TextRequestCallBack {
            override fun onStart() {
                loadingView!!.visibility = View.VISIBLE
            }

            override fun onError(code: Int, errorMessage: String, throwable: Throwable) {
                loadingView!!.visibility = View.GONE
            }

            // The response is parsed as a JSON object, and its "url" string is drawn locally as a
            // 540-pixel black-on-white QR bitmap. A blank response, a blank url or a null bitmap
            // leaves the previous image in place, but the spinner is still hidden.
            override fun onData(response: String) {
                if (!StringUtils.isBlank(response)) {
                    val jsonObject = JSON.parseObject(response)
                    val imageUrl = jsonObject.getString("url")
                    if (!StringUtils.isBlank(imageUrl)) {
                        val bitmap = QrCodeHelper.encodeQrCodeWithColors(imageUrl, 540, Color.BLACK, Color.WHITE)
                        if (bitmap != null) {
                            qrCodeView!!.setImageBitmap(bitmap)
                        }
                    }
                }
                loadingView!!.visibility = View.GONE
            }

        })
    }

    /**
     * 显示二维码及标题
     *
     * @param bindMode 绑定模式：2 重新绑定，3 编辑
     */
    fun showWithTitle(bindMode: Int, imageUrl: String, title: String) {
        // The dialog is shown before the views are filled. If encoding fails, the bitmap is null
        // and the old QR image stays.
        super.show()
        this.bindMode = bindMode
        //弹框
        infoView?.visibility = View.GONE
        setCanceledOnTouchOutside(true)

        titleView?.text = title
        val bitmap = QrCodeHelper.encodeQrCodeWithColors(imageUrl, 540, Color.BLACK, Color.WHITE)
        if (bitmap != null) {
            qrCodeView!!.setImageBitmap(bitmap)
        }
    }

    /**
     * 绑定模式：2 重新绑定，3 编辑
     */
    fun showBindingQrCode(bindMode: Int) {
        super.show()
        titleView?.setText(R.string.WeChat_scan_code_binding)
        infoView?.visibility = View.GONE
        // bindMode is stored before loadQrCode because that method reads it to add isRebind or
        // isEdit to the URL.
        this.bindMode = bindMode
        setCanceledOnTouchOutside(true)
        // Without a network, the dialog stays open with its previous image, and only a toast
        // explains why.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showText(context.getString(R.string.please_check_network))
            return
        }
        loadQrCode()
    }

    /**
     * 显示二维码、标题及说明
     *
     * @param title 标题
     * @param info  说明（为空时隐藏）
     */
    fun showWithTitleAndInfo(bindMode: Int, imageUrl: String, title: String, info: String) {
        super.show()
        this.bindMode = bindMode
        //弹框
        setCanceledOnTouchOutside(true)
        // Non-blank info is rendered as HTML markup. A blank value hides the description.
        if (StringUtils.isBlank(info)) {
            infoView?.visibility = View.GONE
        } else {
            infoView?.setText(Html.fromHtml(info))
            infoView?.visibility = View.VISIBLE
        }
        titleView?.text = title
        // A blank imageUrl returns before encoding, so any image already set stays visible.
        if (StringUtils.isBlank(imageUrl)) {
            return
        }
        val bitmap = QrCodeHelper.encodeQrCodeWithColors(imageUrl, 540, Color.BLACK, Color.WHITE)
        if (bitmap != null) {
            qrCodeView!!.setImageBitmap(bitmap)
        }
    }

    /**
     * Follows the same title and info rules as showWithTitleAndInfo, but displays a drawable
     * resource instead of encoding a QR code.
     */
    fun showWithImageResource(bindMode: Int, imageResource: Int, title: String, info: String) {
        super.show()
        this.bindMode = bindMode
        //弹框
        setCanceledOnTouchOutside(true)
        if (StringUtils.isBlank(info)) {
            infoView?.visibility = View.GONE
        } else {
            infoView?.setText(Html.fromHtml(info))
            infoView?.visibility = View.VISIBLE
        }
        titleView?.text = title
        qrCodeView?.setImageResource(imageResource)
    }

    companion object
}
