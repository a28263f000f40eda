/*
 * Carries one USB device's identity and state flags as a serializable value. The data class
 * supplies equals, hashCode and copy, and @JvmOverloads lets Java callers leave out trailing
 * defaulted parameters.
 */
package com.ixsalia.db.entity

import java.io.Serializable

/**
 * USB設備情報を保持するデータクラス
 */
data class UsbDeviceEntity @JvmOverloads constructor(
    val _id: Long = -1L,
    val deviceId: Int, // 设备ID（int型）
    val name: String, // 名称
    val vendorId: Int, // USBベンダーID
    val productId: Int, // USBプロダクトID
    val deviceClass: Int, // デバイスクラス
    val protocol: Int, // プロトコル
    val manufacturer: String = "", // メーカー名
    val productName: String = "", // 製品名
    val serialNumber: String = "", // シリアルナンバー
    val deviceType: Int = 0, // 设备类型
    val nState: Int = -1, // 状態
    val nDeletionFlag: Int = 0 // 削除フラグ
) : Serializable {
    /**
     * Replaces the generated toString and prints every property under the LqkUsbDevice label
     * instead of the class name.
     */
    override fun toString(): String =
        "LqkUsbDevice(_id=$_id, deviceId=$deviceId, name=$name, vendorId=$vendorId, " +
                "productId=$productId, deviceClass=$deviceClass, protocol=$protocol, " +
                "manufacturer=$manufacturer, productName=$productName, " +
                "serialNumber=$serialNumber, deviceType=$deviceType, " +
                "nState=$nState, nDeletionFlag=$nDeletionFlag)"
}
