/*
 * Bill data states, each carrying an integer status code from 0 to 3.
 */
package com.ixsalia.dualscreenadvert.playback

/**
 * 账单数据状态
 */
enum class BillStatus private constructor(val status: Int) {
    BILL_NONE(0), NORMAL(1), BILL_OUT_TIME(2), BILL_FAIL(3)

}
