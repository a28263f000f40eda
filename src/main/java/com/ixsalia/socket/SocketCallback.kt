/*
 * Callbacks a socket client reports through: connection, plain and coded messages, per-device
 * messages, errors, discovered serial devices, and success-plus-data results for switch, start,
 * stop and close requests.
 */
package com.ixsalia.socket

import com.ixsalia.socket.entity.SerialDeviceEntity

interface SocketCallback {
    /**
     * 连接成功
     */
    fun onConnected()
    fun onMessage(message: String)
    fun onMessageCode(message: String,code: Int)
    fun onDeviceMessage(deviceId: String, message: String,code: Int)
    fun onError(message: String)
    fun onDevicesFound(devices: List<SerialDeviceEntity>)
    fun onSwitchResult(success: Boolean, data: String?)
    fun onSent(message: String)
    fun onStartResult(success: Boolean, data: String?)
    fun onStopResult(success: Boolean, data: String?)
    fun onCloseResult(success: Boolean, data: String?)

}
