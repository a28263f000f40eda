/*
 * Pairs an optional list of AdvertiserInfo entries with a required Boolean flag.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SimulateAdvert(
    val simulateStrategy: List<AdvertiserInfo>?,
    val switch_simulate: Boolean
) : Serializable
