package com.ixsalia.wallet;

import com.ixsalia.db.AppConfiguration;

/** The shop's wallet (online collection) state. */
public final class WalletHelper {
    private WalletHelper() {
    }

    /** Whether rapid pay (collecting by the customer's pay code at once) is on for the shop. */
    public static boolean isRapidPayEnabled() {
        return AppConfiguration.ShopSettingsHolder().isQuickPaymentEnabled();
    }
}
