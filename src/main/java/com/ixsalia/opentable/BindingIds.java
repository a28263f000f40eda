package com.ixsalia.opentable;

/**
 * Ids of the binding variables of this module's layouts (what data binding names BR). 0 stands for
 * all properties; the numbers that InnerBrLookup of DataBinderMapperImpl names keep its values.
 */
public class BindingIds {
    public static final int _all = 0;
    public static final int all = _all;
    public static final int areaDialogViewModel = 7;
    public static final int tableListViewModel = 11;
    public static final int handler = 14;
    public static final int viewModel = 15;
    public static final int item = 16;
    public static final int selected = 17;
    public static final int area = 18;
}
