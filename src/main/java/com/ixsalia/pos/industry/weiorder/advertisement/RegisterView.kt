package com.ixsalia.pos.industry.weiorder.advertisement

/**
 * Callbacks the presenter uses to switch loading and registration states.
 */
interface RegisterView {
    fun showLoading()

    fun hideStatusLoading()

    fun hideLoading()

    fun showRegistered()

    fun showUnregistered()

    fun showAdvertisementEnabled()
}
