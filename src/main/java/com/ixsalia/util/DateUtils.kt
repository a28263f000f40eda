package com.ixsalia.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates of lists and reports. */
object DateUtils {
    const val DAY_IN_MILLIS = 24L * 60 * 60 * 1000

    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun formatDateTime(date: Date): String = formatDateTime(date.time)

    /** The day of [millisText] as "yyyy-MM-dd"; text that is no time is given back. */
    @JvmStatic
    fun formatDate(millisText: String?, context: Context?): String {
        val millis = millisText?.trim()?.toLongOrNull() ?: return millisText ?: ""
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
    }

    /** Only the time ("HH:mm") for today, the date and time for other days. */
    @JvmStatic
    fun getDisplayTime(millisText: String?, context: Context?): String {
        val millis = millisText?.trim()?.toLongOrNull() ?: return millisText ?: ""
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val now = Calendar.getInstance()
        val sameDay = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
        return SimpleDateFormat(if (sameDay) "HH:mm" else "yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
    }

    /** The same as com.ixsalia.util.date.DateFormatUtils, reached through DateUtils. */
    object DateFormatUtils {
        @JvmStatic fun formatTime(millis: Long): String = com.ixsalia.util.date.DateFormatUtils.formatTime(millis)
        @JvmStatic fun formatTime(millisText: String?): String = com.ixsalia.util.date.DateFormatUtils.formatTime(millisText)
        @JvmStatic fun formatDateTime(millisText: String?, context: Context): String =
            com.ixsalia.util.date.DateFormatUtils.formatDateTime(millisText, context)
    }
}
