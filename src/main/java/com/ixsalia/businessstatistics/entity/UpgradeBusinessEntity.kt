/*
 * Holds one record of account, version, client and screen and action fields; Moshi generates its
 * JSON adapter and it can also be Java-serialized.
 */
package com.ixsalia.businessstatistics.entity

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UpgradeBusinessEntity(
    val account: String,
    val industryVersion: Int,
    val appVersion: String,
    val upgradeVersion: String,
    val clientUniqueNumber: String,
    val clientType: String,
    val screenType: Int,
    val actionType: Int
) : Serializable
