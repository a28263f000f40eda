/*
 * Dialog that reads a JSON string and shows a message and an optional QR code built from it.
 * showWithMessage shows the dialog first and then parses the content; a blank string or any parse
 * error dismisses it again. The QR container is made visible only once a bitmap has been created,
 * and the close button dismisses the dialog after recording the click.
 */
package com.ixsalia.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsalia.infrastructure.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.util.QrCodeUtil
import com.ixsalia.util.StringUtils2
import org.json.JSONObject

class QrcodeTipDialog(context: Context) : BaseDialog2(context, R.style.pos_dialog) {
    private var closeButton: View? = null
    private var qrcodeContainer: View? = null
    private var qrcodeImage: ImageView? = null

    private var titleLayout: LinearLayout? = null
    private var titleText: TextView? = null

    init {
        setContentView(R.layout.qrcode_tip_dialog)
        bindViews()
    }

    private fun bindViews() {
        closeButton = findViewById(R.id.btn_close)
        qrcodeContainer = findViewById(R.id.fl_qrcode)
        qrcodeImage = findViewById(R.id.iv_qrcode)

        titleLayout = findViewById(R.id.ll_title)
        titleText = findViewById(R.id.tv_title)

        closeButton!!.setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            dismiss()
        }
    }

    fun showWithMessage(message: String) {
        super.show()
        setCanceledOnTouchOutside(true)
        applyJsonContent(message)
    }

    /**
     * Does nothing if the layout has no title row.
     */
    fun setTitleGravity(gravity: Int) {
        if (titleLayout != null) {
            titleLayout!!.gravity = gravity
        }
    }

    /**
     * Both keys are optional. For {"message":"Scan","url":""} the title is set and the method
     * returns before any QR work, leaving the container as the layout defines it.
     */
    private fun applyJsonContent(json: String) {
        try {
            if (StringUtils2.isBlank(json)) {
                dismiss()
                return
            }
            val jb = JSONObject(json)

            // application message text
            if (jb.has("message")) {
                titleText?.text = jb.getString("message").toString()
            }

            // application qrcode url
            if (jb.has("url")) {
                val qrcodeUrl = jb.getString("url").toString()
                if (StringUtils2.isBlank(qrcodeUrl)) return
                // A null bitmap ends the method, so the container is never shown without an image.
                val qrcodeBitmap = QrCodeUtil.createBitmap(qrcodeUrl, 540) ?: return
                qrcodeContainer!!.visibility = View.VISIBLE
                qrcodeImage!!.setImageBitmap(qrcodeBitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismiss()
        }
    }
}
