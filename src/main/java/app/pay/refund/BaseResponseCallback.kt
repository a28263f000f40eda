/*
 * Callback contract receiving an LqkResponse on success or on error.
 */
package app.pay.refund

import com.ixsalia.util.network.model.LqkResponse

interface BaseResponseCallback {
    fun onSuccess(lqkResponse: LqkResponse)
    fun onError(lqkResponse: LqkResponse)
}
