/*
 * Show and hide calls for a loading indicator, which BaseFragment implements with a dialog.
 */
package com.ixsalia.dualscreenadvert.base

interface LoadingView {

    fun showLoading()

    fun hideLoading()
}
