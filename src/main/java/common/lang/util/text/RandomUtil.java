package common.lang.util.text;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Random digits for request ids (appended to a millisecond timestamp).
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    /** count random decimal digits */
    public static String randomString(int count) {
        return RandomStringUtils.randomNumeric(count);
    }
}
