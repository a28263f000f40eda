package com.ixsalia.newpay

/** The pay pages' callbacks under the name the barcode page uses: its result callback is a pay status listener. */
object PayCallBacks {
    interface PayResultCallBack : PayStatusListener
}
