package com.ixsalia.main.module.newopentable;

import h.b.g0.m_2;

/**
 * Stateless, so one shared INSTANCE serves all callers.
 */
public final class BooleanResultFunction implements m_2 {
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
