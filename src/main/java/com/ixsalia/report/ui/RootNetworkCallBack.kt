package com.ixsalia.report.ui

/** Answer of the report screen's network check. */
interface RootNetworkCallBack {
    fun onResult(hasNetwork: Boolean)
}
