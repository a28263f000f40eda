package com.ixsalia.print.printtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one usage's print types. The label (tag) settings also take the label layout
 * members; other settings have no label layout and refuse them.
 */
public interface PrintTypeSettings {
    /** Whether kitchen slips print one slip per product. */
    default boolean isSplitProducts() {
        return false;
    }

    default Map<String, ArrayList<String>> getAllPrintList() {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setPrintList(HashMap<String, ArrayList<String>> printList) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setDirection(boolean direction) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setFooter(String footer) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setPrintPrice(boolean printPrice) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setPrintRange(int printRange) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setPrintTag(boolean printTag) {
        throw new UnsupportedOperationException("no label layout");
    }

    default void setSize(int width, int height) {
        throw new UnsupportedOperationException("no label layout");
    }
}
