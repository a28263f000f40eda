/*
 * Shows the product image hint in a full-screen translucent dialog. init inflates the layout and
 * wires the close button, and show() lets a tap outside close it.
 */
package com.ixsalia.setting.productsyle

import android.content.Context
import android.view.View
import com.ixsalia.db.R
import com.ixsalia.diamond.R as KotlinR
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.vip.R as VipR

/**
 * 设置产品品项样式界面中，品项图显示的提示界面
 */
class ProductImageHintDialog(context: Context) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {

    init {
        setContentView(KotlinR.layout.product_image_hint_dialog)
        initCloseButton()
    }

    /**
     * 初始化关闭按钮的点击事件
     */
    private fun initCloseButton() {
        // The ?. leaves the click unwired when the layout has no such view.
        findViewById<View>(VipR.id.btn_close)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // This is set after super.show() on every call, so outside taps close the dialog each time
        // it appears.
        this.setCanceledOnTouchOutside(true)
    }
}
