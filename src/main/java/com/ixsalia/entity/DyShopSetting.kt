/*
 * Serializable value pairing an open flag with an integer mode.
 */
package com.ixsalia.entity

import java.io.Serializable

data class DyShopSetting(
    val open: Boolean,
    val bUseMode: Int
) : Serializable
