/*
 * Full-screen takeaway help dialog with three actions and a themed hint. One opens the bound
 * delivery platform's screen, or shows a toast when none is bound. Another restarts the message
 * client and reports the result in a toast. The last closes the dialog. Every click is first
 * passed to the tracking helper.
 */
package com.ixsalia.takeaway

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.DeliveryPlatform
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.HexColor
import app.jaldevia.TrackLogger
import app.theme.ThemeHelper

/**
 * 外卖帮助
 * @see TakeOutLearnMoreDialog
 */
class TakeOutHelpDialog(context: Context?) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {

    /**
     * The layout must be set before initViews: otherwise findViewById returns null and the safe
     * calls skip all setup without any error.
     */
    init {
        setContentView(R.layout.dialog_take_out_help)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvToCheck)?.apply {
            // Assignment replaces the paint's existing flags with underline alone.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                // Null means no takeaway shop is bound. The dialog then stays open and only a
                // toast is shown.
                val activePlatformActivity = DeliveryPlatform.getActivePlatformActivity()
                if (null == activePlatformActivity) {
                    ToastUtils.showResource(R.string.you_have_not_bound_any_takeaway_shop)
                    return@setOnClickListener
                }
                // Dismisses only after the platform activity has been started.
                CommonUtil.startActivityByName(context, activePlatformActivity)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvWakeUpManually)?.apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                // Stop then start restarts the client. An exception from either call is logged and
                // turned into the failure toast, so the click never crashes the dialog.
                try {
                    (RootApplication.getApplication()).messageClient.stop()
                    (RootApplication.getApplication()).messageClient.start()
                    context.getString(R.string.restart_service_success).let(ToastUtils::showText)
                } catch (e: Exception) {
                    TrackLogger.logThrowable(e)
                    context.getString(R.string.restart_service_fail).let(ToastUtils::showText)
                }
            }
        }
        findViewById<TextView>(R.id.tvNoAutomaticPrintingHint)?.run {
            // The string resource holds HTML. Only the exact text color="red" is swapped for the
            // theme's caveat color in hex, and Html.fromHtml then renders the markup.
            text = context.getString(R.string.no_automatic_printing_hint)
                    .replace("color=\"red\"", "color=\"${HexColor.fromColor(ThemeHelper.getThemedColor(context.applicationContext,
                            R.color.caveat_text_color))}\"")
                    .let(Html::fromHtml)
        }
        findViewById<TextView>(R.id.tvClose)?.apply {
            setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                dismiss()
            }
        }
    }
}
