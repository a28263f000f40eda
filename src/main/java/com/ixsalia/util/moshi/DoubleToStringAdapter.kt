/*
 * Maps JSON strings to Doubles, unparsable text becoming 0.0, and writes Doubles back as strings.
 */
package com.ixsalia.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class DoubleToStringAdapter {
    @FromJson
    fun fromJson(value: String): Double = value.toDoubleOrNull() ?: 0.0

    @ToJson
    fun toJson(value: Double): String = value.toString()
}
