/*
 * Passes each item of an RxJava stream to a consumer and ties the subscription to a lifecycle.
 * Subscribing registers it as a lifecycle observer, and the chosen event or ON_DESTROY disposes
 * the upstream and unregisters it. Errors and completion unregister it too.
 */
package com.ixsalia.rx.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 跟随生命周期的订阅：到了指定的生命周期事件（或销毁）时自动解除订阅。
 */
public class LifecycleAwareObserver<T> implements Observer<T>, LifecycleEventObserver {

    private final Lifecycle lifecycle;
    private final Lifecycle.Event untilEvent;
    private final Consumer<T> onNext;
    private Disposable disposable;

    private LifecycleAwareObserver(Lifecycle lifecycle, Lifecycle.Event untilEvent, Consumer<T> onNext) {
        this.lifecycle = lifecycle;
        this.untilEvent = untilEvent;
        this.onNext = onNext;
    }

    public static <T> LifecycleAwareObserver<T> create(Lifecycle lifecycle, Lifecycle.Event untilEvent, Consumer<T> onNext) {
        return new LifecycleAwareObserver<>(lifecycle, untilEvent, onNext);
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        // The lifecycle is watched only from here, so a disposable already exists whenever the end
        // event arrives.
        lifecycle.addObserver(this);
    }

    @Override
    public void onNext(T t) {
        try {
            // A throwing consumer is reported to the global RxJava error handler instead of the
            // stream, so the subscription keeps running.
            onNext.accept(t);
        } catch (Exception e) {
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        lifecycle.removeObserver(this);
        RxJavaPlugins.onError(e);
    }

    @Override
    public void onComplete() {
        lifecycle.removeObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // ON_DESTROY disposes even when untilEvent names another event, so no subscription
        // outlives its owner.
        if (event == untilEvent || event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.removeObserver(this);
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }
}
