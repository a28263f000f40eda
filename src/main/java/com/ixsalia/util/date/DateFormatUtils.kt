package com.ixsalia.util.date

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Time
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formats times given as millis (or their text). A pattern with '%' is an android.text.format.Time
 * (strftime) pattern, any other a SimpleDateFormat pattern.
 */
object DateFormatUtils {

    private fun toMillisOrNull(text: String?): Long? {
        val t = text?.trim() ?: return null
        return t.toLongOrNull() ?: t.toDoubleOrNull()?.toLong()
    }

    /** [millis] in [pattern]. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun format(pattern: String, millis: Long): String {
        if (pattern.contains('%')) {
            val time = Time()
            time.set(millis)
            return time.format(pattern)
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /** Either argument order: the one that reads as a number is the time. Text that is no time is given back. */
    @JvmStatic
    fun format(first: String?, second: String?): String {
        val firstMillis = toMillisOrNull(first)
        return if (firstMillis != null) format(second ?: "", firstMillis)
        else {
            val millis = toMillisOrNull(second) ?: return second ?: ""
            format(first ?: "", millis)
        }
    }

    @JvmStatic
    fun formatNow(pattern: String): String = format(pattern, System.currentTimeMillis())

    /** Date and time in the device's own formats; text that is no time is given back. */
    @JvmStatic
    fun formatDateTime(millisText: String?, context: Context): String {
        val millis = toMillisOrNull(millisText) ?: return millisText ?: ""
        val date = Date(millis)
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }

    @JvmStatic
    fun formatTimestamp(millisText: String?, context: Context): String = formatDateTime(millisText, context)

    /** "HH:mm" of [millis]. */
    @JvmStatic
    fun formatTime(millis: Long): String = format("HH:mm", millis)

    @JvmStatic
    fun formatTime(millisText: String?): String = toMillisOrNull(millisText)?.let { formatTime(it) } ?: (millisText ?: "")

    /** The date pattern of the given formatter type: strftime for Time, else SimpleDateFormat. */
    @JvmStatic
    fun getDatePattern(type: Class<*>): String = if (type == Time::class.java) "%Y-%m-%d" else "yyyy-MM-dd"

    /** Millis of the local time; [month] counts from 0 as in Time and Calendar. */
    @JvmStatic
    fun toMillis(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day, hour, minute, second)
        return calendar.timeInMillis
    }

    /** Whether end (hour, minute) comes after start on the same day; otherwise the range runs past midnight. */
    @JvmStatic
    fun isEndAfterStart(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int): Boolean =
        endHour * 60 + endMinute > startHour * 60 + startMinute

    @JvmStatic
    fun isSameDayRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int): Boolean =
        isEndAfterStart(startHour, startMinute, endHour, endMinute)
}
