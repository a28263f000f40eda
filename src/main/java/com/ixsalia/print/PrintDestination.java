/*
 * Maps print jobs to one of four destinations, either from a numeric type code or from a type
 * string looked up in PrintTypeCatalog.
 */
package com.ixsalia.print;

import com.ixsalia.print.printtype.PrintTypeCatalog;

public enum PrintDestination {
    RECEIPT("receipt") {
    },
    TAG("tag") {
    },
    KITCHEN("kitchen") {
    },
    DELIVERY("delivery") {
    };

    private String name;

    /**
     * Codes 1 to 4 map to the constants in declaration order; any other code throws a
     * RuntimeException.
     */
    public static PrintDestination from(PrintTypeCode typeCode) {
        switch (typeCode.getCode()) {
            case 1:
                return RECEIPT;
            case 2:
                return TAG;
            case 3:
                return KITCHEN;
            case 4:
                return DELIVERY;
            default:
                throw new RuntimeException("not supported " + typeCode.getCode());
        }
    }

    public static PrintDestination fromType(String type) {
        // Constants are checked in declaration order, so if a type string is listed under more
        // than one destination the first one wins. An unmatched type throws
        // IllegalArgumentException.
        for (PrintDestination e : values()) {
            if (PrintTypeCatalog.typesOf(e).contains(type)) {
                return e;
            }
        }
        throw new IllegalArgumentException("no such type " + type);
    }

    PrintDestination(String name) {
        this.name = name;
    }
}
