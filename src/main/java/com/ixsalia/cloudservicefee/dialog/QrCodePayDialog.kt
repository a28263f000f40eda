/*
 * Shows a QR code built from the given url for paying a cloud service fee, along with the amount
 * to pay. The init block binds views, fills in the amount text, draws the QR code and then
 * attaches listeners. showQrCode and showActualPayText depend on the views that bindViews finds
 * first. Tapping paid passes orderNO and the fee to callback without dismissing the dialog, while
 * close only dismisses it.
 */
package com.ixsalia.cloudservicefee.dialog

import android.content.Context
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.WriterException
import com.ixsalia.diamond.R
import com.ixsalia.pos.model.entity.CloudServiceFee
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.numeral.SpanUtil
import app.theme.ThemeHelper

class QrCodePayDialog(
	mContext: Context,
	private val orderNO: String,
	private val cloudServiceFee: CloudServiceFee,
	private val url: String,
	private val callback: (String, CloudServiceFee) -> Unit
) : BaseDialog(mContext, R.layout.dialog_cloud_service_qrcode_pay) {

    private val hostContext: Context = mContext

	private var titleView: TextView? = null
	private var closeView: TextView? = null
	private var paidView: TextView? = null
	private var qrCodeView: ImageView? = null
	private var actualPayView: TextView? = null


	init {
		bindViews()
        showActualPayText()
		showQrCode()
		bindListeners()
	}

    private fun showQrCode() {
		try {
			// Encodes the code at size 300. If encoding throws WriterException, the trace is
			// printed and the image view stays empty.
			val bitmap = QrCodeHelper.encodeQrCode(url, 300)
			qrCodeView!!.setImageBitmap(bitmap)
		} catch (e: WriterException) {
			e.printStackTrace()
		}

	}

    private fun bindViews() {
		actualPayView = mView.findViewById(R.id.tv_pay_actual)
        titleView = mView.findViewById(R.id.title)
        titleView?.setText(com.ixsalia.db.R.string.alipay_scan_qrcode)
        closeView = mView.findViewById(R.id.tvClose)
        paidView = mView.findViewById(R.id.tvPaid)
		qrCodeView = findViewById(R.id.iv_qrcode)
	}

    private fun bindListeners() {
        closeView?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
        paidView?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            callback(orderNO, cloudServiceFee)
        }
    }

	private fun showActualPayText() {
		// Builds an HTML format string from the pay label, then %1$s wrapped in a font tag with
		// the themed caveat color, then the money unit. The fee amount fills %1$s.
		val uponPayAmountEnquiryFormat =hostContext. getString(R.string.dual_screen_alipay_qrcode_actual_pay) +
				"<font color=\"${SpanUtil.HexColor.fromColor(
						ThemeHelper.getThemedColor(
								context.applicationContext,
								com.ixsalia.db.R.color.caveat_text_color
						)
				)}\">%1\$s</font>" +
				hostContext.getString(com.ixsalia.db.R.string.money_unit)
		actualPayView?.apply {
			text = Html.fromHtml(
					String.format(uponPayAmountEnquiryFormat,
							cloudServiceFee.amount)
			)
		}
	}
}
