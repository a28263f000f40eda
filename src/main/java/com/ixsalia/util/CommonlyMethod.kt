package com.ixsalia.util

import android.app.Activity
import android.content.Context
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import androidx.annotation.StringRes
import com.ixsalia.util.file.ExternalStorageHelper
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.ToastUtils

/** The small helpers the report and settlement screens call, over CommonUtil and the formatters. */
object CommonlyMethod {
    @JvmStatic
    fun <T> copyList(list: Collection<T>): ArrayList<T> = CommonUtil.copyList(list)

    @JvmStatic
    fun debugLog(message: Any?) = CommonUtil.debugLog(message)

    @JvmStatic
    fun logMessage(message: Any?) = CommonUtil.debugLog(message)

    /** An amount as text in the shop's digits, e.g. 12.5 as "12.50". */
    @JvmStatic
    fun formatDouble(value: Double): String = NumberFormatter.formatAmount(value)

    @JvmStatic
    fun formatDecimal(value: Double): String = NumberFormatter.formatAmount(value)

    @JvmStatic
    fun parseDouble(value: Any?): Double = CommonUtil.parseDouble(value)

    /** The list's own adapter, also when header or footer rows wrap it. */
    @JvmStatic
    fun getAdapter(listView: AbsListView): ListAdapter? {
        val adapter = listView.adapter
        return if (adapter is HeaderViewListAdapter) adapter.wrappedAdapter else adapter
    }

    /** The mounted storage paths (only removable ones, such as USB disks, when [removable]). */
    @JvmStatic
    fun getStorage(context: Context, removable: Boolean): ArrayList<String> =
        ExternalStorageHelper.getAllExternalPaths(context, removable)

    @JvmStatic
    fun isActivityDestroyed(activity: Activity): Boolean = CommonUtil.isActivityDestroyed(activity)

    @JvmStatic
    fun showToast(@StringRes message: Int) = ToastUtils.showResource(message)

    @JvmStatic
    fun showToast(context: Context?, @StringRes message: Int) = ToastUtils.showResource(context, message)
}
