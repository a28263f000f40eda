/*
 * Calls the order-type filter's two checks with lists of type numbers to ignore: by type string
 * and by order code. A true result means the order is not ignored.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The order-type filter that decides which incoming orders the till announces (1 dine-in, 2 shop delivery, 3 platforms). */
public class OrderTypeHelperTest {

    @Test
    public void platformOrdersFollowTypeThree() {
        // Ignoring type 3 drops the two platform strings but keeps the eat-in string and any
        // unrecognised string.
        List<Long> ignorePlatforms = Collections.singletonList(3L);
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByType(ignorePlatforms, "meituan"));
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByType(ignorePlatforms, "jd"));
        assertTrue(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByType(ignorePlatforms, "weixin_eat_in"));
        // any other type string is a shop delivery order
        assertTrue(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByType(ignorePlatforms, "unknown"));
        // The unrecognised string counts as type 2, so listing 2 makes it ignored.
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByType(Collections.singletonList(2L), "unknown"));
    }

    @Test
    public void orderCodesMapToDineInOrDelivery() {
        // With type 2 ignored, codes 1 and 3 are dropped, so both map to type 2, while code 0 maps
        // elsewhere and is kept.
        List<Long> ignoreDelivery = Collections.singletonList(2L);
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByCode(ignoreDelivery, 1));
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByCode(ignoreDelivery, 3));
        assertTrue(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByCode(ignoreDelivery, 0));
        // an unlisted code counts as dine-in
        assertFalse(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByCode(Arrays.asList(1L), 99));
        // An empty ignore list keeps every order, even one with an unlisted code.
        assertTrue(OrderTypeHelper.INSTANCE.isOrderNotIgnoredByCode(Collections.emptyList(), 99));
    }
}
