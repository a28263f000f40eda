/*
 * Shows a full-screen, non-cancelable dialog that explains a delivery platform's charges for one
 * pay type. Its texts come from DeliveryPlatform, and the literal red HTML font colors are swapped
 * for the themed caveat color. The constructor inflates the layout, and the overridden
 * setContentView binds the views before passing them to the base dialog. onStart then runs a
 * one-second countdown that keeps the side cancel button disabled until the count runs out.
 * setCenterLayoutVisible(true) swaps in the center layout, whose own cancel button has no gate,
 * and makes the next tick enable the side button; confirm runs the callback and then dismisses.
 */
package app.ui.payinfo

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.theme.ThemeHelper
import com.ixsalia.infrastructure.R
import com.ixsalia.pos.DeliveryPlatform
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.HexColor

/**
 * [com.ixsalia.infrastructure.R.layout.third_platform_pay_info_dialog]
 */
class PayInfoDialog(
    context: Context,
    private val payType: Int,
    private val callBack: ConfirmCallBack
) : BaseDialog2(context, R.style.pos_dialog) {
    private var confirmButton: Button? = null
    private var cancelButton: Button? = null
    private var leftRightLayout: View? = null
    private var centerLayout: View? = null
    /**
     * Counts seconds before cancel is enabled; -1 makes the next tick enable it.
     */
    private var countdown = 5

    init {
        // This goes through the overridden setContentView, so the views are bound during
        // construction, before onStart.
        setContentView(View.inflate(context, R.layout.third_platform_pay_info_dialog, null))
    }

    override fun onStart() {
        super.onStart()

        // Start countdown
        scheduleCountdown()
    }

    override fun setContentView(view: View) {
        setCancelable(false)
        initView(view)
        super.setContentView(view, ViewGroup.LayoutParams(-1, -1))
    }

    fun setCenterLayoutVisible(visible: Boolean) {
        // This relies on initView having found both layouts; a missing id throws here.
        centerLayout!!.visibility = if (visible) View.VISIBLE else View.GONE
        leftRightLayout!!.visibility = if (visible) View.GONE else View.VISIBLE
        if (visible) {
            //切换显示时，立即允许用户点击不需要倒计时，倒计时-1表示用户可以点击
            countdown = -1
        }
    }

    private fun scheduleCountdown() {
        // Each tick runs one second later on the button's handler and decrements after either
        // branch. Starting from 5, the first tick shows 5 again, the next ticks show 4 to 1, and
        // the sixth tick, about six seconds after onStart, shows the plain label and enables the
        // button.
        cancelButton?.postDelayed({
            if (countdown > 0) {
                updateCancelText()
                scheduleCountdown()
            } else {
                cancelButton?.text =
                    context.getString(R.string.i_got_it)
                cancelButton?.isEnabled = true
            }
            countdown--
        }, 1000)
    }

    private fun updateCancelText() {
        // Renders the label followed by the seconds in parentheses, for example "(3s)".
        cancelButton?.text =
            String.format("%s(%d%s)", context.getString(R.string.i_got_it), countdown, "s")
    }

    private fun initView(view: View) {
        // Every id read with !! must exist in the layout, or inflation-time binding throws.
        val title = view.findViewById<TextView>(R.id.title)!!
        val payInfoOneTv = view.findViewById<TextView>(R.id.pay_info_one)!!
        val payInfoTwoTv = view.findViewById<TextView>(R.id.pay_info_two)!!
        val payInfoThreeTv = view.findViewById<TextView>(R.id.pay_info_three)!!
        val payInfoFourTv = view.findViewById<TextView>(R.id.pay_info_four)!!
        centerLayout = view.findViewById(R.id.ll_center)
        leftRightLayout = view.findViewById(R.id.ll_left_right)
        val deliveryPlatform = DeliveryPlatform

        // 设置对应的文字
        val payInfoOne: String =
            context.getString(deliveryPlatform.getDeluxeDeliveryOneResId(payType)).replace(
                "color=\"red\"",
                "color=\"" + HexColor.fromColor(
                    ThemeHelper.getThemedColor(
                        context.applicationContext,
                        R.color.caveat_text_color
                    )
                ) + "\"", ignoreCase = false
            )
        payInfoOneTv.text = Html.fromHtml(payInfoOne)
        title.setText(deliveryPlatform.getChargeExplanationResId(payType))
        payInfoTwoTv.setText(deliveryPlatform.getTollInfo(payType))
        val payInfoThree: String = context.getString(
            deliveryPlatform.getDeluxeDeliveryThreeResId(payType)
        ).replace(
            "color=\"red\"",
            "color=\"" + HexColor.fromColor(
                ThemeHelper.getThemedColor(
                    context.applicationContext,
                    R.color.caveat_text_color
                )
            ) + "\"", ignoreCase = false
        )
        payInfoThreeTv.setText(Html.fromHtml(payInfoThree))
        payInfoFourTv.text =
            Html.fromHtml(context.getString(R.string.charge_content_for_deluxe_delivery_four))

        // Cancel button with countdown
        cancelButton = view.findViewById(R.id.btn_cancel)
        cancelButton?.setOnClickListener { v: View ->
            TrackViewHelper.trackViewOnClick(v)
            dismiss()
        }
        // This stays disabled until the countdown ends; btn_cancel_center below is usable at once.
        cancelButton?.isEnabled = false

        view.findViewById<View>(R.id.btn_cancel_center)!!
            .setOnClickListener { v: View ->
                TrackViewHelper.trackViewOnClick(v)
                dismiss()
            }

        // Show the initial countdown text
        updateCancelText()

        confirmButton = view.findViewById(R.id.btn_confirm)
        // The callback runs before dismiss, so it fires while the dialog is still showing.
        confirmButton!!.setOnClickListener { v: View ->
            TrackViewHelper.trackViewOnClick(v)
            callBack.onConfirm()
            dismiss()
        }
    }

    /**
     * A single-method interface lets callers pass the confirm action as a lambda.
     */
    fun interface ConfirmCallBack {
        fun onConfirm()
    }
}
