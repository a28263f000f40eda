/*
 * Passes each emitted Boolean to PosActivityNewOpenTableFragment.applyOpenTableResult and returns
 * it unchanged, as a side-effect step in an RxJava chain.
 */
package com.ixsalia.main.module.newopentable;

import io.reactivex.functions.Function;

public final class BooleanResultFunction implements Function {
    /**
     * Shared stateless instance; the constructor is private.
     */
    public static final BooleanResultFunction INSTANCE = new BooleanResultFunction();

    private BooleanResultFunction() {
    }

    @Override
    public final Object apply(Object result) throws Exception {
        Boolean enabled = (Boolean) result;
        PosActivityNewOpenTableFragment.applyOpenTableResult(enabled);
        return enabled;
    }
}
