/*
 * Variable ids that the binding classes' `setVariable` methods compare against.
 */
package com.ixsalia.payment;

/**
 * Data binding variable ids.
 */
public class BindingVariableIds {
    public static final int payViewModelId = 8;
    public static final int barcodeViewModelId = 9;
    public static final int isShowId = 10;
}
