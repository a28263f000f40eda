/*
 * Serializable name and url pair; Moshi maps it to JSON, and both fields are required.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RequestUrl(
    val name: String,
    val url: String
) : Serializable
