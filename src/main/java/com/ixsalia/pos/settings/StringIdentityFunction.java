/*
 * An RxJava map function that casts its input to String, so a non-String item fails with
 * ClassCastException.
 */
package com.ixsalia.pos.settings;

import io.reactivex.functions.Function;

/**
 * 原样返回字符串
 */
public final class StringIdentityFunction implements Function<Object, String> {
    public static final StringIdentityFunction INSTANCE = new StringIdentityFunction();

    private StringIdentityFunction() {
    }

    @Override
    public final String apply(Object o) throws Exception {
        return (String) o;
    }
}
