/*
 * Mutable per-order record of counters, timestamps, text identifiers and amounts, each kept in a
 * private field behind explicit get and set methods. Long fields start at 0 and String fields at
 * an empty string, but the String setters also accept null, so readers must handle both.
 * initSession fills the begin, start and create times only while they still hold 0, and it
 * overwrites the platform every time. It can therefore be called again without moving times that
 * are already recorded. createTime, startTime and platform are written only through initSession.
 */
package com.ixsalia.db.entity

class OrderRecord {

    /** 订单序号 */
    private var serialNumber: Long = 0

    /** 同步序号 */
    private var syncVersion: Long = 0

    /** 重试次数 */
    private var retryCount: Long = 0

    /** 创建时间 */
    private var createTime: Long = 0

    /** 上次同步时间 */
    private var lastSyncTime: Long = 0

    /** 上传时间 */
    private var uploadTime: Long = 0

    /** 下载时间 */
    private var downloadTime: Long = 0

    /** 排队循环时间 */
    private var queueTime: Long = 0

    /** 保留时间 */
    private var retainTime: Long = 0

    /** 开始时间 */
    private var beginTime: Long = 0

    /**
     * Read through getStartTime. It has no setter, so initSession is the only place that assigns
     * it.
     */
    private var startTime: Long = 0

    /** 关闭时间 */
    private var closeTime: Long = 0

    /** 持续时间 */
    private var totalTime: Long = 0

    /** 预留时间 */
    private var reserveTime: Long = 0



    /** 平台标识 */
    private var platform: String? = ""


    /** 订单备注 */
    private var remark: String? = ""

    /** 商家编号 */
    private var shopId: String? = ""



    /** 未知冗余字段 */
    private var note: String? = ""

    /** 交易编号 */
    private var tradeNo: String? = ""


    /** 图片地址 */
    private var imageUrl: String? = ""

    /** 支付渠道 */
    private var channel: String? = ""


    /** 终端型号 */
    private var terminal: String? = ""

    /** 操作人员 */
    private var operator: String? = ""


    /** 设备标识 */
    private var deviceId: String? = ""


    /** 临时凭据 */
    private var token: String? = ""


    /** 区域利率 */
    private var rate = 0.0

    /** 优惠金额 */
    private var discount = 0.0
    /** 税费 */
    private var tax = 0.0

    /** 平台服务费 */
    private var fee = 0.0

    /** 实收金额 */
    private var total = 0.0

    /** 产品数量 */
    private var quantity: Long = 0

    fun getChannel(): String? {
        return channel
    }

    fun getTerminal(): String? {
        return terminal
    }

    fun getOperator(): String? {
        return operator
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    fun getToken(): String? {
        return token
    }

    /**
     * Calling this before initSession keeps this value, because initSession only fills beginTime
     * while it is 0. Calling it afterwards replaces the time that initSession stored.
     */
    fun setBeginTime(beginTime: Long) {
        this.beginTime = beginTime
    }

    fun setSyncVersion(syncVersion: Long) {
        this.syncVersion = syncVersion
    }

    /**
     * Accepts null in place of the empty-string default, so getRemark can afterwards return null.
     */
    fun setRemark(remark: String?) {
        this.remark = remark
    }

    fun setSerialNumber(serialNumber: Long) {
        this.serialNumber = serialNumber
    }

    fun setRetryCount(retryCount: Long) {
        this.retryCount = retryCount
    }

    fun setLastSyncTime(lastSyncTime: Long) {
        this.lastSyncTime = lastSyncTime
    }

    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun setTerminal(terminal: String?) {
        this.terminal = terminal
    }

    fun getSerialNumber(): Long {
        return serialNumber
    }

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getRetryCount(): Long {
        return retryCount
    }



    fun getCloseTime(): Long {
        return closeTime
    }

    /**
     * Returns 0 until initSession runs. After the first call it holds the wall-clock milliseconds
     * of that call, and later calls leave it unchanged.
     */
    fun getCreateTime(): Long {
        return createTime
    }

    fun getLastSyncTime(): Long {
        return lastSyncTime
    }

    /**
     * Returns the start passed to the first initSession call that found startTime at 0, or 0 if
     * initSession has not run.
     */
    fun getStartTime(): Long {
        return startTime
    }


    fun getSyncVersion(): Long {
        return syncVersion
    }

    fun getUploadTime(): Long {
        return uploadTime
    }

    fun getDownloadTime(): Long {
        return downloadTime
    }

    fun getQueueTime(): Long {
        return queueTime
    }

    fun getRetainTime(): Long {
        return retainTime
    }

    fun getQuantity(): Long {
        return quantity
    }

    fun getBeginTime(): Long {
        return beginTime
    }

    /**
     * Returns the empty string until initSession runs, then the platform from its most recent
     * call.
     */
    fun getPlatform(): String? {
        return platform
    }

    fun getShopId(): String? {
        return shopId
    }

    fun getNote(): String? {
        return note
    }

    fun getTradeNo(): String? {
        return tradeNo
    }

    fun getRemark(): String? {
        return remark
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun setShopId(shopId: String?) {
        this.shopId = shopId
    }

    fun setNote(note: String?) {
        this.note = note
    }

    fun setTradeNo(tradeNo: String?) {
        this.tradeNo = tradeNo
    }

    fun setUploadTime(uploadTime: Long) {
        this.uploadTime = uploadTime
    }

    fun setDownloadTime(downloadTime: Long) {
        this.downloadTime = downloadTime
    }

    fun setOperator(operator: String?) {
        this.operator = operator
    }

    fun getTotalTime(): Long {
        return totalTime
    }

    fun getReserveTime(): Long {
        return reserveTime
    }

    fun getRate(): Double {
        return rate
    }

    fun getDiscount(): Double {
        return discount
    }

    fun getTax(): Double {
        return tax
    }


    fun getFee(): Double {
        return fee
    }

    fun getTotal(): Double {
        return total
    }


    /** 只在时间尚未设置时记录，平台标识每次都会更新 */
    fun initSession(start: Long, begin: Long, platform: String) {
        // Zero marks an unset time, so a begin time of 0 is never kept: after setBeginTime(0),
        // calling initSession(5, 9, "a") stores 9.
        if (beginTime == 0L) {
            beginTime = begin
        }
        if (startTime == 0L) {
            startTime = start
        }
        // Stamped from System.currentTimeMillis on the first call only; callers cannot supply this
        // time.
        if (createTime == 0L) {
            createTime = System.currentTimeMillis()
        }
        // Unlike the times, the platform is replaced on every call, so a call with "b" after one
        // with "a" leaves "b".
        this.platform = platform
    }
}
