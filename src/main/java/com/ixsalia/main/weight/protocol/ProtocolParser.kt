/*
 * Common contract of the parsers: each one names its Protocol and inherits that protocol's
 * description.
 */
package com.ixsalia.main.weight.protocol

/**
 * 协议解析器接口
 */
interface ProtocolParser {
    val protocol: Protocol

    /**
     * 协议描述
     */
    val description: String
        get() = protocol.description
}
