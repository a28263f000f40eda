/*
 * Binds each order row that is not yet uploaded to a list item, showing a device number, a
 * relative date with its time, the received amount, the product name and the order number. convert
 * formats the entity's dateTime with ReportUtils' pattern and splits the result into date and time
 * at a space. It then passes the date part to formatDisplayDate, which turns today's or
 * yesterday's date into labels and trims the current year. Both methods reuse one lazily created
 * Time object, and each call resets it before reading it.
 */
package com.ixsalia.report.adapter

import android.text.format.Time
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.OrderOdcUploadEntity
import com.ixsalia.diamond.R
import com.ixsalia.report.models.ReportUtils

class NoUploadAdapter protected constructor() : BaseQuickAdapter<OrderOdcUploadEntity, BaseViewHolder>(0) {

    private val timeLazy: Time by lazy { Time() }

    private var dateTimePattern: String? = null

    private var todayText: String? = null

    private var yesterdayText: String? = null

    override fun convert(helper: BaseViewHolder?, item: OrderOdcUploadEntity?) {
        if (helper != null && item != null) {
            val physicalInventoryId = item.physicalInventoryId
            val serialNumber = if (physicalInventoryId != null) {
                // The number is the tablet_no string followed by physicalInventoryId as a Long; a
                // null id shows empty text.
                RootApplication.getInstance2().getString(R.string.tablet_no) + physicalInventoryId.toLong()
            } else ""
            helper.setText(R.id.tv_number, serialNumber)
            val time = time2
            time.set(item.dateTime)
            val formatTime = time.format(ReportUtils.getDateTimePattern())
            // This assumes the pattern puts a space between date and time, because array[1] is
            // read as the time part.
            val array: Array<String> = formatTime.split(" ").toTypedArray()
            helper.setText(R.id.tv_time, formatDisplayDate(array[0]) + " " + array[1])
            helper.setText(R.id.tv_money, item.receivedAmount.toString())
            helper.setText(R.id.tv_order_info, item.sProductName)
            helper.setText(R.id.tv_order, item.orderNo)
        }
    }

    fun formatDisplayDate(sDate: String): String? {
        var sDate: String? = sDate
        val time = time2
        time.setToNow()
        // Today and yesterday are formatted with dateTimePattern so they can be compared as plain
        // strings against sDate.
        val today = time.format(dateTimePattern)

        //取得今天的年
        val year = "" + time.year

        //将时间减一天到昨天
        time.monthDay--
        time.normalize(false)
        // Decrementing monthDay and then calling normalize rolls back across month and year ends,
        // so day 1 of a month becomes the last day of the previous month.
        val yesterday = time.format(dateTimePattern)
        if (today == sDate) { //今天
            sDate = todayText
        } else
            if (yesterday == sDate) { //昨天
                sDate = yesterdayText
            } else
                if (sDate!!.startsWith(year)) { //今年，年份在前
                    // For a year-first date such as yyyy-MM-dd, this drops the four-digit year and
                    // its separator, leaving month and day.
                    sDate = sDate.substring(5)
                } else
                    if (sDate.endsWith(year) && sDate.length > 5) { //今年，年份在后
                        // For a year-last date such as MM/dd/yyyy, this removes the last five
                        // characters; the length check leaves shorter strings as they are.
                        sDate = sDate.substring(0, sDate.length - 5)
                    }
        // A date that matches none of the cases is returned unchanged.
        return sDate
    }

    /**
     * time2 exposes the shared Time, so formatDisplayDate's setToNow overwrites the value that
     * convert set just before.
     */
    val time2: Time
        get() = timeLazy
}
