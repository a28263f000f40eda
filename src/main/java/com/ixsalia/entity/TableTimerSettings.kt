package com.ixsalia.entity

/**
 * Timer and print settings of opened tables: whether time is charged (1/0), the fee an hour,
 * the time rule (0 first, 1 second) and whether opening prints (1/0). Callers name the same
 * values isOpenTimer/entryTimer, everyHourFee/entryPrice, timerRule/entryType and
 * isOpenPrint/entryPrint/printSwitch/mode/status.
 */
data class TableTimerSettings(
    var id: Long = 0L,
    var hopeOnTimer: Int = 0,
    var defaultCharge: Double = 0.0,
    var timeCalculationRule: Int = 0,
    var printSwitch: Int = 0
) {
    var isOpenTimer: Int
        get() = hopeOnTimer
        set(value) { hopeOnTimer = value }
    var entryTimer: Int
        get() = hopeOnTimer
        set(value) { hopeOnTimer = value }
    var everyHourFee: Double
        get() = defaultCharge
        set(value) { defaultCharge = value }
    var entryPrice: Double
        get() = defaultCharge
        set(value) { defaultCharge = value }
    var timerRule: Int
        get() = timeCalculationRule
        set(value) { timeCalculationRule = value }
    var entryType: Int
        get() = timeCalculationRule
        set(value) { timeCalculationRule = value }
    var isOpenPrint: Int
        get() = printSwitch
        set(value) { printSwitch = value }
    var entryPrint: Int
        get() = printSwitch
        set(value) { printSwitch = value }
    val mode: Int get() = printSwitch
    val status: Int get() = printSwitch
}
