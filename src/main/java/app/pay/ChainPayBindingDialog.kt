/*
 * Shows a full-screen dialog whose title explains the chain-store Alipay binding process; its only
 * button records the click and closes it.
 */
package app.pay

import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.ixsalia.payment.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2

/**
 *
 * 连锁绑定支付宝认证流程
 */
class ChainPayBindingDialog(context: ComponentActivity) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {

    init {
        setContentView(R.layout.chain_pay_binding_dialog)
        setupViews()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tvTitle)!!.setText(R.string.pos_paytype_binding_alipay_process)
        findViewById<Button>(R.id.btIKnow)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
    }
}
