/*
 * Single-method callback that hands back an LqkResponse status.
 */
package com.ixsalia.newopentable

import com.ixsalia.util.network.model.LqkResponse

interface StatusCallback {
    fun onStatusReceived(response: LqkResponse)
}
