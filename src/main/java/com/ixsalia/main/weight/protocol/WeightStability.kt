/*
 * Lists the stability states, each with a one-letter code and a Chinese description that
 * WeightReading.toString prints.
 */
package com.ixsalia.main.weight.protocol

/**
 * 重量稳定状态
 */
enum class WeightStability(val code: String, val description: String) {
    STABLE("S", "稳定"),
    UNSTABLE("U", "不稳定/波动"),
    OVERLOAD("O", "超载"),
    ZERO("Z", "零位"),
    NEGATIVE("N", "负重量"),
    UNKNOWN("?", "未知");

    companion object
}
