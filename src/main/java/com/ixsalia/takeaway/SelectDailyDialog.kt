/*
 * Lets the user pick one day and hands back its start as epoch milliseconds. showDate seeds the
 * shared orderDate text, writes it on the date_picker view and shows the dialog. The picker button
 * opens DateSelectDialog, whose callback overwrites orderDate. The sure button parses orderDate
 * with the same format and passes the result to callBack.
 */
package com.ixsalia.takeaway

import android.content.Context
import android.widget.TextView
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog
import java.text.SimpleDateFormat
import java.util.Date

class SelectDailyDialog(context: Context?, callBack: (Long) -> Unit) : BaseDialog(context, R.layout.pos_select_daily_dialog, R.style.dialog_fullscreenTranslucent) {

    /**
     * The pattern carries no time of day, so a parsed date is midnight of that day in the default
     * time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd")
    /**
     * Stays empty until showDate or the picker sets it; text that cannot be parsed makes the sure
     * button use the fallback below.
     */
    private var orderDate = String()

    init {
        findViewById<TextView>(R.id.date_picker)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            DateSelectDialog(context, orderDate, object : MessageCallback {
                override fun onMessage(date: String) {
                    orderDate = date
                }
            })
        }
        findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.sure)?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            try {
                val date = dateFormat.parse(orderDate)
                callBack(date.time)
            } catch (e: Exception) {
                // Fall back to the start of today when the selected date cannot be parsed
                val date = dateFormat.parse(dateFormat.format(Date()))
                callBack(date.time)
            }
        }
    }

    fun showDate(time: Long) {
        // Zero or a negative time means no date yet, so today is shown. A positive value is read
        // as milliseconds and loses its time of day.
        if (time <= 0) {
            orderDate = dateFormat.format(Date())
        } else {
            orderDate = dateFormat.format(time)
        }
        val view = findViewById<TextView>(R.id.date_picker)
        view?.text = orderDate
        super.show()
    }

}
