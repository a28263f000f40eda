package com.ixsalia.main.module.newopentable;

import io.reactivex.functions.Function;

/**
 * Stateless, so one shared INSTANCE serves all callers.
 */
public final class BooleanResultFunction implements Function {
    public static final BooleanResultFunction INSTANCE = new BooleanResultFunction();

    private BooleanResultFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        Boolean bool = (Boolean) obj;
        PosActivityNewOpenTableFragment.applyOpenTableResult(bool);
        // Returns the input unchanged.
        return bool;
    }
}
