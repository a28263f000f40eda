/*
 * JSON request model pairing a screen size with a udid; Moshi uses the snake_case property names
 * directly as keys.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Device(
    val screen_size: ScreenSize,
    val udid: Udid
) : Serializable
