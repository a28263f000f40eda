/*
 * Shows a full-screen dialog with a web page that demonstrates real-name verification for WeChat
 * or Alipay. The constructor inflates the layout and wires the web view once. showExample then
 * shows the dialog and loads the matching URL. Meanwhile the chrome client shows or hides the
 * loading view according to page progress.
 */
package app.pay

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.ixsalia.newpay.PayConstant
import com.ixsalia.payment.R
import com.ixsalia.resource.BaseWebView
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.network2.SslWebViewClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

@SuppressLint("SetJavaScriptEnabled")
class VerificationExampleDialog(context: Context) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {
    /**
     * Assigned in initViews, which runs from the constructor, so later calls can unwrap it.
     */
    private var mWebView: BaseWebView? = null
    private var loadingView: View? = null
    init {
        setContentView(R.layout.verification_example_dialog)
        initViews()
    }

    private fun initViews() {
        loadingView = this.findViewById(R.id.loading)
        mWebView = this.findViewById<View>(R.id.webview)!! as BaseWebView
        this.findViewById<LinearLayout>(R.id.go_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TrackViewHelper.trackViewOnClick(v)
                dismiss()
            }
        })

        val api:Int=Build.VERSION.SDK_INT
        mWebView!!.setWebViewClient(ExampleWebViewClient())
        mWebView!!.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress reaches 100 when a page finishes loading. Any lower value shows the
                // loading view again, so it reappears for each new navigation.
                if (newProgress >= 100) {
                    loadingView!!.setVisibility(View.GONE)
                } else {
                    loadingView!!.setVisibility(View.VISIBLE)
                }
            }
        })
        val webViewSettings: WebSettings = mWebView!!.getSettings()
        // JavaScript is enabled before onWebViewReady is called, so that hook receives a fully
        // configured view.
        webViewSettings.setJavaScriptEnabled(true)
        onWebViewReady(mWebView!!)
    }

    fun showExample(isWechat:Boolean) {
        // The dialog is shown before loadUrl so the loading view is visible while the page starts.
        // A load exception is only printed and leaves the dialog open.
        super.show()
        try {
            mWebView!!.loadUrl(if(isWechat) PayConstant.realnameUrl else PayConstant.alipayRealnameUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.setCanceledOnTouchOutside(true)

    }
    override fun onBackPressed() {
        super.onBackPressed()
    }
    protected fun onWebViewReady(mWebView: WebView) {}
    class ExampleWebViewClient : SslWebViewClient() {
        /**
         * Returning false lets this web view load every link itself rather than handing it
         * elsewhere.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }
}
