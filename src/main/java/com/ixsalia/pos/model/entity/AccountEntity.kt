/*
 * Serializable holder for an account's name, phone number and status, plus three timestamps:
 * check, current and expiry.
 */
package com.ixsalia.pos.model.entity

import java.io.Serializable

data class AccountEntity(
    val account: String? = null,
    val phone: String? = null,
    val status: Int = 0,
    val checkTime: Long,
    val currentTime: Long,
    val expireTime: Long
) : Serializable
