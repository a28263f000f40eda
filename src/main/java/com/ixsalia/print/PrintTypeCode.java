package com.ixsalia.print;

/**
 * The stored code of each printer usage.
 */
public enum PrintTypeCode {
    USAGE_RECEIPT(1), USAGE_TAG(2), USAGE_KITCHEN(3), USAGE_DELIVERY(4);

    private final int code;

    PrintTypeCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
