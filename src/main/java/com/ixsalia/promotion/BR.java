package com.ixsalia.promotion;

/** The binding variable ids of the promotion layouts (0 stands for all of them). */
public class BR {
    public static final int _all = 0;
    public static final int entity = 1;
}
