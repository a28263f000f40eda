/*
 * Names the two supported scale protocols; each description is what ProtocolParser.description
 * reports.
 */
package com.ixsalia.main.weight.protocol

/**
 * 协议类型枚举
 */
enum class Protocol(val code: String, val description: String) {
    ASCII_SPACE("ascii_space", "计价秤 - ASCII空格分隔协议"),
    MIXED_BINARY("mixed_binary", "工业秤 - 二进制头尾 + ASCII载荷")
}
