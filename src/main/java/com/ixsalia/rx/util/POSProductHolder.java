/*
 * Same list relay as its base, with a factory returning this subtype.
 */
package com.ixsalia.rx.util;

/**
 * 收银界面购物车行的列表持有者。
 */
public class POSProductHolder<T> extends RxProductsHolder<T> {

    public static <T> POSProductHolder<T> create() {
        return new POSProductHolder<>();
    }
}
