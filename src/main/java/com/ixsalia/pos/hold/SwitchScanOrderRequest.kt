package com.ixsalia.pos.hold

import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.ApiClient
import java.util.concurrent.Callable

/**
 * Asks the server to switch the shop to the new scan-order tables (it copies the shop's tables there); returns the
 * server's reply, whose "result" tells whether it did.
 */
object SwitchScanOrderRequest : Callable<String> {
    override fun call(): String =
        ApiClient.postDecrypted(OpenTableRequestUtil.buildBaseJsonV1().toString(), ServerUrls.tableSwitchNewScanOrder(), 1)
}
