package lib.text.random.util;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Random digits for request ids (appended to a millisecond timestamp).
 */
public final class RandomText {

    private RandomText() {
    }

    /** count random decimal digits */
    public static String randomString(int count) {
        return RandomStringUtils.randomNumeric(count);
    }
}
