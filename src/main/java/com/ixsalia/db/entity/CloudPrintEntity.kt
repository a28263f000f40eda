/*
 * Describes one cloud printer; equality and hashing cover every constructor value, private ones
 * included.
 */
package com.ixsalia.db.entity

data class CloudPrintEntity(
    val id: Long,
    val name: String,
    val sn: String,
    private val foregroundPrintQty: Int,
    private val type: Int,
    private val size: Int,
    private val sIsActive: Boolean,
    private val printType: Int
) {
    fun isActive() = sIsActive

    /**
     * True only when printType is exactly 1; isLabelPrinter returns the same answer.
     */
    fun isPrintTypeOne() = printType == 1

    // The names CrashApplication's cloud-print callbacks use.
    fun isEnabled() = sIsActive
    fun getSerialNumber() = sn
    fun isLabelPrinter() = isPrintTypeOne()
    fun getRecordId() = id
}
