/*
 * Shows a QR code image in a dialog whose window does not dim what is behind it. The constructor
 * inflates the layout and wires the close button. loadBarcode both shows the dialog and starts a
 * Glide load into the barcode view. That load uses the given image source, or the one stored in
 * AdvertManage when the source is null or empty.
 */
package com.ixsalia.dualscreenadvert.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.R
import com.ixsalia.track.util.TrackViewHelper

class WithdrawDialog : Dialog {
    @JvmOverloads
    constructor(context: Context, theme: Int = R.style.pos_dialog) : super(context, theme) {
        setDimAmount(0.0f)
        val view: View = View.inflate(context, R.layout.dialog_withdraw, null)
        // The content wraps its width and fills the window's height.
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setupCloseButton()
    }

    private fun setupCloseButton() {
        val ivWithdrawClose = findViewById<ImageView>(R.id.ivWithdrawClose)!!
        ivWithdrawClose.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it);
            dismiss()
        }
    }

    fun loadBarcode(qrcodeImage: String?) {
        // The dialog is shown before the load starts, so the image appears whenever Glide
        // finishes.
        super.show()
        val imageView: ImageView = findViewById(R.id.ivAdvertBarcode)!!
        // TextUtils.isEmpty is true for both null and "", so both cases fall back to the stored
        // image.
        if (TextUtils.isEmpty(qrcodeImage)) {
            // Fall back to the stored QR code image when none is given
            (Glide.with(context)
                    .load(AdvertManage.getInstance().getWechatQrcodeImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) as RequestBuilder<*>).into(imageView)
        } else {
            (qrcodeImage?.let {
                // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk,
                // so the same code loads faster next time.
                Glide.with(context)
                        .load(it)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
            } as RequestBuilder<*>).into(imageView)
        }
    }

    /**
     * The attributes are copied, changed and assigned back, because the window applies the change
     * only when the attributes are set again.
     */
    private fun setDimAmount(dimAmount: Float) {
        val lp = this.window!!.attributes
        lp.dimAmount = dimAmount
        this.window!!.attributes = lp
    }
}
