/*
 * Adds onResult, delivering a response together with a boolean flag.
 */
package app.pay.refund

import com.ixsalia.util.network.model.LqkResponse

interface FlaggedResponseCallback : BaseResponseCallback {
    fun onResult(lqkResponse: LqkResponse, flag: Boolean)
}
