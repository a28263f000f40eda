package com.ixsalia.util.helpers.format

import android.content.Context
import com.ixsalia.util.helpers.NumberFormatter

/** NumberFormatter's object formatting under the name the entities import. */
object NumberFormatUtil {
    @JvmStatic
    fun formatObjectGrouped(context: Context?, value: Any?, isAmount: Boolean, grouped: Boolean): String =
        NumberFormatter.formatObjectGrouped(context, value, isAmount, grouped)
}
