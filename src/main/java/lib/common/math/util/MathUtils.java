package lib.common.math.util;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Random digits for request ids (appended to a millisecond timestamp).
 */
public final class MathUtils {

    private MathUtils() {
    }

    /** count random decimal digits */
    public static String getRandomStringNumber(int count) {
        return RandomStringUtils.randomNumeric(count);
    }
}
