/*
 * This is one ad slot with its id, tracking strings and material list, made serializable and
 * mapped to JSON by Moshi.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Data(
    val ad_tracking: List<String>,
    val adslot_id: String,
    val materials: List<Material>,
) : Serializable
