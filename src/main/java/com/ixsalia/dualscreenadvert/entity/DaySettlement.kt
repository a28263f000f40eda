package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 日收益
 */
@JsonClass(generateAdapter = true)
data class DaySettlement(
    val amount: String,
    val totalIncome: String,
    val canCashOutAmount: String,
    val play_num: Int,
    val settlement_time: String,
    val incomeDesc: String
) : Serializable
