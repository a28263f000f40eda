package com.ixsalia.pos.industry.weiorder.advertisement

/**
 * Callbacks the presenter uses to switch loading and registration states: the steps and progress the
 * register screen (AdvertisementRegisteredShopFragment, its one implementor) shows.
 */
interface RegisterView {
    fun hideLoading()

    fun showProgress()

    fun hideProgress()

    fun showStepOne()

    fun showStepTwo()

    fun showQrCode()
}
