/*
 * Wraps a behavior relay that always holds a list, starting empty. New subscribers get the latest
 * list at once and then every later one.
 */
package com.ixsalia.rx.util;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observer;

/**
 * 持有一份列表的 Relay：accept 一份新列表，订阅者先收到当前列表，再收到之后的每一份。
 */
public class RxProductsHolder<T> extends Relay<List<T>> {

    private final BehaviorRelay<List<T>> relay = BehaviorRelay.createDefault(Collections.<T>emptyList());

    public static <T> RxProductsHolder<T> create() {
        return new RxProductsHolder<>();
    }

    @Override
    public void accept(List<T> list) {
        // Null becomes an empty list, so getList and subscribers never see null.
        relay.accept(list == null ? Collections.<T>emptyList() : list);
    }

    @Override
    public boolean hasObservers() {
        return relay.hasObservers();
    }

    @Override
    protected void subscribeActual(Observer<? super List<T>> observer) {
        // Subscribers go straight to the inner relay, which replays its current value first.
        relay.subscribe(observer);
    }

    /** 当前列表（未 accept 过时为空列表） */
    public List<T> getList() {
        return relay.getValue();
    }
}
