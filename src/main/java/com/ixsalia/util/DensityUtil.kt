package com.ixsalia.util

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to pixels, and the row of a list that is shown as chosen. */
object DensityUtil {
    /** The chosen row of the list that is on screen; -1 for none. */
    @JvmStatic
    var activatedPosition = -1

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(dp, context.resources)

    @JvmStatic
    fun dpToPx(dp: Float, resources: Resources): Int = (dp * resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun isActivatedPosition(position: Int): Boolean = position == activatedPosition
}
