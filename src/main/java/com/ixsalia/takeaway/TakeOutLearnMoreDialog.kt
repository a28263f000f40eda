/*
 * Full-screen dialog showing takeaway ordering instructions, with the warning color taken from the
 * theme, plus a close link.
 */
package com.ixsalia.takeaway

import android.content.Context
import android.text.Html
import android.widget.TextView
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.HexColor
import app.theme.ThemeHelper

/**
 * 外卖点餐说明
 * @see TakeOutHelpDialog
 */
class TakeOutLearnMoreDialog(context: Context?) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {

    init {
        // Inflated before initViews so the findViewById lookups can find their views.
        setContentView(R.layout.dialog_take_out_learn_more)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTakeawayOrderInstructionsHint)?.run {
            // Only the literal color="red" in the HTML string is recolored to the themed caveat
            // color before rendering.
            text = context.getString(R.string.takeaway_order_instructions_hint)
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
