package com.ixsalia.vip;

/** The binding variable ids of the vip layouts (0 stands for all of them): the member document row's entity. */
public class BR {
    public static final int _all = 0;
    public static final int entity = 1;
}
