/*
 * Wraps the wallet status query as a Callable so it can run on Rx schedulers.
 */
package com.ixsalia.main.module.settlement

import com.ixsalia.wallet.WalletUtils
import java.util.concurrent.Callable

internal object WalletCheckCallable : Callable<Boolean?> {
	override fun call(): Boolean {
		return WalletUtils.queryWalletStatus()
	}
}
