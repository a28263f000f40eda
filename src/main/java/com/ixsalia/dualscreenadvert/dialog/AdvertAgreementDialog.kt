/*
 * Shows a dialog that loads the agreement HTML page from the advert server's base URL into a web
 * view, with a loading view that stays visible until the page reports full progress. The init
 * block sets the layout first and then wires the views, because every lookup in initViews depends
 * on that layout. The close icon records the click through TrackViewHelper before dismissing, and
 * show also lets a touch outside cancel the dialog.
 */
package com.ixsalia.dualscreenadvert.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixsalia.dualscreenadvert.R
import com.ixsalia.dualscreenadvert.network.AdvertServerUrl
import com.ixsalia.resource.BaseWebView
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.network2.SslWebViewClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

@SuppressLint("SetJavaScriptEnabled")
class AdvertAgreementDialog(context: Context) : BaseDialog2(context, R.style.pos_dialog) {
    private lateinit var webView: BaseWebView
    private var loadingView: View? = null
    init {
        setContentView(R.layout.advert_agreement_dialog)
        initViews()
    }
    private fun initViews() {
        loadingView = findViewById(R.id.loading)
        // The non-null assertion throws if the layout has no view with id webview.
        webView = findViewById(R.id.webview)!!
        webView.loadUrl("${AdvertServerUrl.resolveBaseUrl()}/html/play-agreement.html")
        webView.webViewClient = AgreementWebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                loadingView!!.let {
                    // Progress runs from 0 to 100, so only a finished load hides the loading view,
                    // and any later load that reports less than 100 shows it again.
                    if (newProgress >= 100) it.visibility = View.GONE else it.visibility = View.VISIBLE
                }
            }
        }
        findViewById<ImageView>(R.id.ivAdvertAgreementClose)!!.setOnClickListener{
            TrackViewHelper.trackViewOnClick(it);
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show() on every call, so outside-touch cancelling holds each time
        // the dialog is shown.
        this.setCanceledOnTouchOutside(true)
    }

    class AgreementWebViewClient : SslWebViewClient() {
        /**
         * Returning false lets the web view open every link itself, so pages linked from the
         * agreement load inside this dialog.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }
}
