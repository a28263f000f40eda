/*
 * Gives the database code one shared PreferenceManager2, created on first use from the running
 * DbApplication. It also derives strings and checks from stored settings and app values: SQL ORDER
 * BY clauses, order numbers, and channel and edition tests. Several members return the same helper
 * under different names, so both Kotlin and Java callers can reach it. DbApplication.onCreate must
 * have run before anything reads dbHelper.
 */
package com.ixsalia.db

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.util.helpers.StringUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Callers reach it as DbQueryHelper.instance, INSTANCE, getInstance() (the stored values) or
 * through the static forms; AppConfig holds the same look-ups under the name some callers use.
 */
object DbQueryHelper {
    @JvmField
    val instance = this

    /** The signed-in shop's stored values. */
    @JvmStatic
    fun getInstance(): PreferenceManager2 = dbHelper

    fun getSettings(): PreferenceManager2 = dbHelper

    @JvmStatic
    fun getIdRange(): String {
        // Appends the fixed text 500000 to the stored id prefix, so a prefix of 12 gives 12500000.
        return "${dbHelper.getIdPrefix()}500000"
    }

    @SuppressLint("StaticFieldLeak")
    private var helper: PreferenceManager2? = null
    @JvmStatic
    val shopId: String?
        get() = PreferenceManager.getInstance().getShopId()

    /**
     * Closes the held helper but keeps the reference, so dbHelper keeps returning that same object
     * afterwards.
     */
    fun closeDb() {
        helper?.close()
    }

    @JvmStatic
    val dbHelper: PreferenceManager2
        get() {
            // Created lazily on first read, without locking, from the application object rather
            // than from an activity.
            if (helper == null) {
                helper = PreferenceManager2(DbApplication.application)
            }
            return helper!!
        }

    /**
     * 按当前商品排序方式生成 ORDER BY 子句
     */
    fun getOrderBy(tableName: String?): String {
        return buildOrderBy(tableName)
    }

    fun getOrderBy(): String {
        return getOrderBy(null)
    }

    fun getProductOrderBy(): String {
        return getOrderBy("T_PRODUCT")
    }

    /**
     * Picks the clause from the stored product sort type. When a table name is given, every column
     * gets it as a prefix, so T_PRODUCT gives T_PRODUCT._id; a blank or null name leaves the
     * columns bare.
     */
    private fun buildOrderBy(tableNameOuter: String?): String {
        fun prefix(tableNameInner: String?) = if (StringUtils.isBlank(tableNameInner)) {
            ""
        } else "$tableNameInner."

        return when (PreferenceManager.getInstance().getProductSortType()) {
            // Rows with a non-null, non-zero nSortNumber come first, ordered by that number; the
            // rest follow, ordered by _id, and _id breaks ties. Example: ids 7, 8, 9 with sort
            // numbers 2, 0, 1 come out as 9, 7, 8.
            1 -> "(CASE WHEN ${prefix(tableNameOuter)}nSortNumber IS NULL OR ${prefix(tableNameOuter)}nSortNumber = 0 THEN 1 " +
                    "ELSE 0 END)," +
                    "(CASE WHEN ${prefix(tableNameOuter)}nSortNumber IS NULL OR ${prefix(tableNameOuter)}nSortNumber = 0 " +
                    "THEN ${prefix(tableNameOuter)}_id ELSE ${prefix(tableNameOuter)}nSortNumber END)," +
                    "${prefix(tableNameOuter)}_id"
            // Types 2 to 4 sort by name ignoring case, then by sale price ascending or descending;
            // any other value sorts by _id.
            2 -> "LOWER(${prefix(tableNameOuter)}sText)"
            3 -> "${prefix(tableNameOuter)}fSalePrice"
            4 -> "${prefix(tableNameOuter)}fSalePrice desc"
            else -> "${prefix(tableNameOuter)}_id"
        }
    }

    /**
     * Joins the order number, the last four phone digits and a 17-digit yyyyMMddHHmmssSSS
     * timestamp with dashes. A missing phone leaves the middle part empty, as in A1--followed by
     * the timestamp.
     */
    fun buildOrderNo(orderNo: String, currentDate: Date): String? {
        val shopPhone = dbHelper.getUserPhone()
                ?: ""
        return orderNo + "-" + getLastFourDigits(shopPhone) + "-" + SimpleDateFormat("yyyyMMddHHmmssSSS").format(currentDate)
    }

    /**
     * Numbers of four characters or fewer come back whole: 12345678 gives 5678, and 123 gives 123.
     */
    fun getLastFourDigits(userPhone: String): String {
        return if (userPhone.length > 4) {
            userPhone.substring(userPhone.length - 4)
        } else {
            userPhone
        }
    }

    /**
     * Deep-copies the list by writing it through Java serialization and reading it back, so every
     * element must be Serializable. A NotSerializableException or a missing class is printed and
     * yields null; a null list also comes back as null.
     */
    fun <T> copyList(currentComboProduct: List<T>?): ArrayList<T>? {
        try {
            val byteOut = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteOut)
            out.writeObject(currentComboProduct)
            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val `in` = ObjectInputStream(byteIn)
            return (`in`.readObject() as? List<T>)?.let { ArrayList(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 是否是中国移动渠道
     */
    fun isChinaMobile(): Boolean {
        return DbApplication.application.channel == "chinamobile"
    }

    fun isChuanbeib(): Boolean {
        return DbApplication.application.channel == "chuanbeib"
    }

    fun isEvako(): Boolean {
        return DbApplication.application.channel == "evako"
    }

    fun isKaifeng(): Boolean {
        return DbApplication.application.channel == "kaifeng"
    }

    @JvmStatic
    fun getEditionType(): Int {
        return StringUtils.toInt(DbApplication.application.editionCode)
    }

    @JvmStatic
    fun isEditionTwo(): Boolean {
        return getEditionType() == 2
    }

    @JvmStatic
    fun isEditionOne(): Boolean {
        return getEditionType() == 1
    }

    /**
     * 判断网络是否连接
     */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context, or no active network, counts as not connected.
        if (context != null) {
            val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected
            }
        }
        return false
    }

    object Flags {
        /** Whether a product's taxes are read through the tax's field names. */
        @JvmStatic
        fun isTaxFieldFilterEnabled(): Boolean = dbHelper.getBoolean("taxFieldFilter", false)
    }

    /** The same look-ups under the name some callers use. */
    object AppConfig {
        @JvmStatic
        fun getInstance(): PreferenceManager2 = dbHelper

        @JvmStatic
        fun getIdRange(): String = DbQueryHelper.getIdRange()

        @JvmStatic
        fun isEditionOne(): Boolean = DbQueryHelper.isEditionOne()

        @JvmStatic
        fun isEditionTwo(): Boolean = DbQueryHelper.isEditionTwo()

        /** The products the product lists read by default: common products and meal sets (no raw materials). */
        @JvmStatic
        fun getDefaultFilter(): String = "(T_PRODUCT.nFoodCategory=0 or T_PRODUCT.nFoodCategory=2)"
    }
}
