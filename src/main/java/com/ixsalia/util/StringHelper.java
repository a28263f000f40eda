package com.ixsalia.util;

/**
 * Text helpers the order details screen calls (not in the first commit; written from its calls).
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The date an order time names, as the milliseconds the member SMS screen reads from its send-date extra;
     * 0 when the text is no time.
     */
    public static long formatDate(String orderTime) {
        try {
            return Long.parseLong(orderTime.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
