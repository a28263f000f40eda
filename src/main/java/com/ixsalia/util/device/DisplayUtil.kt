/*
 * Turns dp and sp sizes into whole pixels and reports the screen's pixel size, reading the metrics
 * from the given context's resources on each call, so results follow whatever configuration that
 * context holds. Every dp overload and alias ends in the Float form of dpToPx, so a change to its
 * rounding changes all of them.
 */
package com.ixsalia.util.device

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** Converts dp and sp to pixels with the display's density, rounding to the nearest pixel. */
object DisplayUtil {
    /**
     * Each of these fields holds the object itself, so Java callers reach the same methods under
     * any of these names.
     */
    @JvmField val instance = this
    @JvmField val display = this
    @JvmField val dp = this
    @JvmField val sizeHelper = this

    /**
     * 10 dp at density 1.5 gives 15.0 and so 15; 3 dp at 1.5 gives 4.5, which roundToInt rounds up
     * to 5.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())

    @JvmStatic fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun dipToPx(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun toPx(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun toPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())
    @JvmStatic fun toPixels(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun toPixels(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())
    @JvmStatic fun dpToPxRounded(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun dp(context: Context, dp: Float): Int = dpToPx(context, dp)
    @JvmStatic fun dp(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())

    /**
     * The SP unit also applies the user's font scale, so the same number can give more pixels here
     * than in dpToPx.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).roundToInt()

    /** The screen's width and height in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): IntArray {
        // Index 0 holds the width, index 1 the height.
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
