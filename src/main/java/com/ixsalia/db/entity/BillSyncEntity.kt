/*
 * Holds counters, amounts, timestamps, identifiers and text fields for one bill sync record, each
 * starting at zero or an empty string. Properties with private setters can be read by any caller
 * but assigned only inside the class, while the rest are freely writable. fillDefaults is the one
 * place that writes beginTime, endTime, recordTime and platform.
 */
package com.ixsalia.db.entity

class BillSyncEntity {
    var syncedCount: Long = 0
        private set
    var pendingCount: Long = 0
        private set
    var failedCount: Long = 0
        private set
    var retryCount: Long = 0
        private set
    var lastSyncTime: Long = 0
        private set
    var totalAmount: Double = 0.0
        private set
    var cashAmount: Double = 0.0
        private set
    var cardAmount: Double = 0.0
        private set
    var otherAmount: Double = 0.0
        private set
    var discountAmount: Double = 0.0
        private set
    var startTime: Long = 0
        private set
    var beginTime: Long = 0
        private set
    var endTime: Long = 0
        private set
    var updateTime: Long = 0
        private set
    var recordTime: Long = 0
        private set
    var shopId: Long = 0
        set
    var userId: Long = 0
        set
    var version: Long = 0
        set
    var tenantId: Long = 0
        set
    var storeId: Long = 0
        set
    var sequence: Long = 0
        private set
    var minAmount: Double = 0.0
        set
    var maxAmount: Double = 0.0
        set
    var avgAmount: Double = 0.0
        set
    var rateAmount: Double = 0.0
        set
    var limitAmount: Double = 0.0
        set
    var status: Long = 0
        private set
    /**
     * The String fields are nullable, so a caller may store null even though each one starts as an
     * empty string.
     */
    var title: String? = ""
        set
    var code: String? = ""
        private set
    var key: String? = ""
        set
    var appKey: String? = ""
        private set
    var secret: String? = ""
        set
    var token: String? = ""
        private set
    var openId: String? = ""
        private set
    var remark: String? = ""
        set
    var note: String? = ""
        set
    var channel: String? = ""
        set
    var source: String? = ""
        private set
    var extra1: String? = ""
        set
    var extra2: String? = ""
        set
    var extra3: String? = ""
        private set
    var extra4: String? = ""
        private set
    var extra5: String? = ""
        private set
    var platform: String? = ""
        private set

    /**
     * 传入原始毫秒时间戳，如果是个0，就用传入的时间，如果不是0，就不变
     *
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @param platform  平台
     */
    fun fillDefaults(beginTime: Long, endTime: Long, platform: String) {
        // Each time field is filled only while it is still 0: with endTime at 0 and an argument of
        // 5000 it becomes 5000, while a stored 3000 stays 3000.
        if (this.endTime == 0L) {
            this.endTime = endTime
        }
        if (this.beginTime == 0L) {
            this.beginTime = beginTime
        }
        // recordTime falls back to the device clock in milliseconds rather than to an argument.
        if (recordTime == 0L) {
            recordTime = System.currentTimeMillis()
        }
        // platform is overwritten on every call, even when it already holds a value.
        this.platform = platform
    }
}
