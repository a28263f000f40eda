package com.ixsalia.print.config;

import java.util.ArrayList;

/**
 * Settings that keep, per printer identifier, the product type ids the printer leaves out.
 */
public interface IgnoreListHolder {
    void putProductTypeIgnoreList(String printer, ArrayList<String> productTypeIgnoreList);

    ArrayList<String> getPrintList(String printer);
}
