/*
 * Adds an optional onCancel hook whose default implementation does nothing.
 */
package app.pay.refund

import com.ixsalia.util.network.model.LqkResponse

interface ExtendedResponseCallback : BaseResponseCallback {
    fun onCancel(response: LqkResponse) = Unit
}
