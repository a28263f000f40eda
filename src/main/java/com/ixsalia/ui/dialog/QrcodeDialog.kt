/*
 * Dialog that shows a title and a QR code, binding its views once when it is built. showQrcode
 * encodes the given string on the device, while showRemoteQrcode fetches text from a URL and
 * encodes the response once it arrives. In both methods the dialog is shown first and then filled,
 * and a tap outside it or on the close button dismisses it. A loading view is shown while a remote
 * request runs and hidden once it returns, whether it succeeds or fails.
 */
package com.ixsalia.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixsalia.infrastructure.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network2.TextRequestCallBack

@SuppressLint("SetJavaScriptEnabled")
class QrcodeDialog(context: Context) : BaseDialog2(context, R.style.pos_dialog) {
    private var loadingView: View? = null
    private var titleText: TextView? = null
    private var closeButton: View? = null
    private var qrcodeImage: ImageView? = null

    init {
        setContentView(R.layout.qrcode_dialog)
        bindViews()
    }

    @SuppressLint("JavascriptInterface", "CheckResult")
    private fun bindViews() {
        loadingView = findViewById(R.id.loading)
        titleText = findViewById(R.id.tv_title)
        closeButton = findViewById(R.id.btn_close)
        qrcodeImage = findViewById(R.id.iv_qrcode)

        // The click is passed to the tracking helper before the dialog closes.
        closeButton!!.setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            dismiss()
        }
    }

    fun showQrcode(imageUrl: String, title: String) {
        super.show()
        setCanceledOnTouchOutside(true)

        titleText?.setText(title)
        if (!StringUtils2.isBlank(imageUrl)) {
            // The string itself becomes the QR content, black on white; if encoding returns null,
            // the image view keeps whatever it showed before.
            val qrcodeBitmap = QrCodeHelper.encodeQrCodeWithColors(imageUrl, 540, Color.BLACK, Color.WHITE)
            if (qrcodeBitmap != null) {
                qrcodeImage!!.setImageBitmap(qrcodeBitmap)
            }
        }
    }

    fun showRemoteQrcode(url: String, title: String) {
        super.show()
        setCanceledOnTouchOutside(true)

        titleText?.setText(title)
        // The request is asynchronous, so the dialog is already visible with only its title while
        // the fetch runs.
        ApiClient.HttpClient2.getAsync(url, object : TextRequestCallBack {
            override fun onStart() {
                loadingView!!.visibility = View.VISIBLE
            }

            // The parameter named url holds the response text and shadows the outer url; a blank
            // response leaves the image unchanged but still hides the loading view.
            override fun onData(url: String) {
                if (!StringUtils2.isBlank(url)) {
                    if (!StringUtils2.isBlank(url)) {
                        val qrcodeBitmap = QrCodeHelper.encodeQrCodeWithColors(url, 540, Color.BLACK, Color.WHITE)
                        if (qrcodeBitmap != null) {
                            qrcodeImage!!.setImageBitmap(qrcodeBitmap)
                        }
                    }
                }
                loadingView!!.visibility = View.GONE
            }

            // On failure only the loading view is hidden, and the dialog stays open with its
            // title.
            override fun onError(code: Int, errorMessage: String, throwable: Throwable) {
                loadingView!!.visibility = View.GONE
            }
        })
    }
}
