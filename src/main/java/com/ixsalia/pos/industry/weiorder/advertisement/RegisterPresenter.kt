/*
 * Operations a register screen calls to check, bind and register a phone, and to poll registration
 * status.
 */
package com.ixsalia.pos.industry.weiorder.advertisement

interface RegisterPresenter {
    fun checkPhone(userPhone: String)

    fun checkStatus(polling: Boolean)

    fun cancel()

    fun register(userPhone: String)

    fun setAutoRefresh(autoRefresh: Boolean)

    fun release()
}
