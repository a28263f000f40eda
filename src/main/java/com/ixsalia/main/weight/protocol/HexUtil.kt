/*
 * Converts between byte arrays and space-separated uppercase hex; for example, bytes 0x0A and 0xFF
 * give "0A FF".
 */
package com.ixsalia.main.weight.protocol

/**
 * 十六进制工具扩展函数
 */
fun ByteArray.toHex(): String {
    return this.joinToString(" ") { "%02X".format(it) }
}

fun String.hexToBytes(): ByteArray {
    // Unspaced input is split into pairs, so "0AFF" parses the same as "0A FF".
    val cleaned = if (contains(" ")) this else chunked(2).joinToString(" ")
    return cleaned.trim().split(Regex("\\s+"))
        .map { it.toInt(16).toByte() }
        .toByteArray()
}
