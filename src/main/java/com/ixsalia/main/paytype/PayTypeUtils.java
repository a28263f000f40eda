/*
 * Final utility class exposing a static setCallback that accepts a SettlementCallback.
 */
package com.ixsalia.main.paytype;

public final class PayTypeUtils {

    public static void setCallback(SettlementCallback callback) {
    }
}
