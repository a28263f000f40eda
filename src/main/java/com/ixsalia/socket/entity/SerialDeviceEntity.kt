/*
 * Gson model of one serial device as reported in a JSON list, read through parseList. Every field
 * is private or has a private setter, so values come only from Gson. Because the class has a
 * no-argument constructor, the initial values stay for any key the JSON omits. equals, hashCode
 * and toString cover the same twelve fields, so two parsed entries are equal only when every
 * reported value matches.
 */
package com.ixsalia.socket.entity

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class SerialDeviceEntity {
    @SerializedName("portName")
    private var portName: String = ""
    /**
     * The JSON key "isConnected" fills this field, and toString prints it back under that key.
     */
    @SerializedName("isConnected")
    private var connected: Boolean = false
    @SerializedName("deviceType")
    private var deviceType: String = ""

    @SerializedName("address")
    var address: String = ""
        private set

    @SerializedName("alias")
    var alias: String = ""
        private set

    @SerializedName("functionType")
    private var functionType: Int = 0

    @SerializedName("baudRate")
    private var baudRate: Int = 0

    @SerializedName("dataBits")
    private var dataBits: Int = 0

    @SerializedName("stopBits")
    private var stopBits: Int = 0

    @SerializedName("parity")
    private var parity: String = ""

    @SerializedName("device")
    var device: String = ""
        private set
    /**
     * Uses a snake_case key, unlike the camelCase keys above.
     */
    @SerializedName("connected_by_me")
    private var connectedByMe: Boolean = false

    companion object Parser {
        /**
         * A subclass is needed to keep the element type: a plain List class would lose
         * SerialDeviceEntity to erasure, and Gson would then build generic maps.
         */
        class SerialDeviceListToken : TypeToken<List<SerialDeviceEntity>>()

        /**
         * Builds a new Gson on each call. Malformed JSON makes Gson throw instead of returning an
         * empty list.
         */
        fun parseList(json: String): List<SerialDeviceEntity> =
                Gson().fromJson(json, SerialDeviceListToken().type)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDeviceEntity) return false
        return portName == other.portName &&
                connected == other.connected &&
                deviceType == other.deviceType &&
                address == other.address &&
                alias == other.alias &&
                functionType == other.functionType &&
                baudRate == other.baudRate &&
                dataBits == other.dataBits &&
                stopBits == other.stopBits &&
                parity == other.parity &&
                device == other.device &&
                connectedByMe == other.connectedByMe
    }

    /**
     * Uses the usual multiply-by-31 chain over the fields equals compares, with true as 1 and
     * false as 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = portName.hashCode()
        result = 31 * result + (if (connected) 1 else 0)
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + alias.hashCode()
        result = 31 * result + functionType
        result = 31 * result + baudRate
        result = 31 * result + dataBits
        result = 31 * result + stopBits
        result = 31 * result + parity.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + (if (connectedByMe) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SerialDeviceEntity(portName=$portName, isConnected=$connected, deviceType=$deviceType, address=$address," +
                " alias=$alias, functionType=$functionType, baudRate=$baudRate, dataBits=$dataBits, stopBits=$stopBits, parity=$parity," +
                " device=$device, connectedByMe=$connectedByMe)"
    }
}
