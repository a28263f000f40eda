/*
 * Pairs a parsed LqkResponse status with a payload that may be null.
 */
package com.ixsalia.util.network.model

data class LqkDataNullResponse<T>(val lqkResponse: LqkResponse, val data: T?)
