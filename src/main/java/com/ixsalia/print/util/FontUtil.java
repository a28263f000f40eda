package com.ixsalia.print.util;

/**
 * Font flag conversion for printers that lack one of the enlarged fonts.
 */
public final class FontUtil {
    private FontUtil() {
    }

    /**
     * Moves the flag at bit fromBit to bit toBit; flags without it are returned unchanged.
     * With 4 and 5, large text (16) becomes wide text (32).
     */
    public static int convert(int flags, int fromBit, int toBit) {
        int from = 1 << fromBit;
        if ((flags & from) == 0) {
            return flags;
        }
        return (flags & ~from) | (1 << toBit);
    }
}
