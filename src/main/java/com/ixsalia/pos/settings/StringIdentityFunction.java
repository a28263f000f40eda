package com.ixsalia.pos.settings;

import h.b.g0.m_2;

/**
 * 原样返回字符串
 */
public final class StringIdentityFunction implements m_2 {
    public static final StringIdentityFunction INSTANCE = new StringIdentityFunction();

    private StringIdentityFunction() {
    }

    @Override
    public final Object apply(Object o) throws Exception {
        // A non-String input throws ClassCastException; null passes through unchanged.
        String s = (String) o;
        return s;
    }
}
