package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Takeaway: the orders whose confirm the server did not answer wait in TakeawayOrderStore ({platform: [ids]});
 * ids put back again are kept once, the timer takes the first platform that still has ids, and a queried order
 * leaves the store.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeawayOrderStoreTest {

    @Test
    public void unansweredConfirmsWaitOnceEachUntilQueried() throws Exception {
        assertNull(TakeawayOrderStore.INSTANCE.pollOrder());
        assertFalse(TakeawayOrderStore.INSTANCE.addOrders(new JSONObject()));

        TakeawayOrderStore.INSTANCE.addOrders(new JSONObject("{\"meituan\":[\"1\",\"2\"]}"));
        TakeawayOrderStore.INSTANCE.addOrders(new JSONObject("{\"meituan\":[\"2\",\"3\"]}"));
        assertEquals("{\"meituan\":[\"1\",\"2\",\"3\"]}", TakeawayOrderStore.INSTANCE.pollOrder().getSecond().toString());

        TakeawayOrderStore.INSTANCE.removeOrders(new JSONObject("{\"meituan\":[\"2\",\"9\"]}"));
        String polled = TakeawayOrderStore.INSTANCE.pollOrder().getSecond().toString();
        assertEquals("{\"meituan\":[\"1\",\"3\"]}", polled);
        assertTrue(TakeawayOrderStore.INSTANCE.containsOrder(polled, "3", "meituan"));
        assertFalse(TakeawayOrderStore.INSTANCE.containsOrder(polled, "2", "meituan"));

        TakeawayOrderStore.INSTANCE.removeOrders(new JSONObject("{\"meituan\":[\"1\",\"3\"]}"));
        assertNull(TakeawayOrderStore.INSTANCE.pollOrder());
    }
}
