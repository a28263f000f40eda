package com.ixsalia.pos;

public final class DoubleUtils {
    private DoubleUtils() {
    }

    /**
     * True when a and b differ by less than one unit in the given decimal place.
     */
    public static boolean isEqual(double a, double b, int decimals) {
        return Math.abs(a - b) < Math.pow(10, -decimals);
    }
}
