package com.ixsalia.wallet;

/** Refreshes the shop's pay authorisations on the wallet server (the WeChat pay screen's refresh). */
public final class WalletAuthUpdater {

    private WalletAuthUpdater() {
    }

    /** Whether the server refreshed them. Blocking. */
    public static Boolean update() {
        return PayTypeItemLayout.refresh();
    }
}
