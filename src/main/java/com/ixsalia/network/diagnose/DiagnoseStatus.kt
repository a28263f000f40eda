/*
 * Four diagnose states, each mapped to a display colour and a localized label.
 */
package com.ixsalia.network.diagnose

import android.content.Context
import com.ixsalia.util.R

/**
 * 诊断项的四种状态：准备、检查中、通过、失败。
 */
enum class DiagnoseStatus {
    READY,
    RUNNING,
    PASSED,
    FAILED,
    ;

    /**
     * Only PASSED and FAILED get green and red. Here a new state would silently fall into else and
     * take the main text colour, while label has no else and would fail to compile without a
     * branch for it.
     */
    fun colorResId(): Int = when (this) {
        PASSED -> R.color.green_color_10500
        FAILED -> R.color.red_color_10500
        else -> R.color.main_text_color
    }

    /** Human-readable label for display in the UI. */
    fun label(context: Context): String = when (this) {
        READY -> context.getString(R.string.network_diagnose_status_ready)
        RUNNING -> context.getString(R.string.network_diagnose_checking)
        PASSED -> context.getString(R.string.network_diagnose_status_passed)
        FAILED -> context.getString(R.string.network_diagnose_status_failed)
    }
}
