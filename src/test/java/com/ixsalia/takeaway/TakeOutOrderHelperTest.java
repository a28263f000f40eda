package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Takeaway (I1): a status group of the order cache ([{"order_id"}]) is searched and edited by id;
 * a move between groups rests on it (lookup in the target group, delete from the others).
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutOrderHelperTest {

    @Test
    public void aLookupKeepsTheGroupAndADeleteTakesOnlyThatOrder() throws Exception {
        JSONArray pending = new JSONArray("[{\"order_id\":\"1001\"},{\"order_id\":\"1002\"},{\"order_id\":\"1003\"}]");

        assertTrue(TakeOutOrderHelper.removeOrderFromArray("1002", pending, false));
        assertFalse(TakeOutOrderHelper.removeOrderFromArray("9", pending, false));
        assertEquals(3, pending.length());

        assertTrue(TakeOutOrderHelper.removeOrderFromArray("1002", pending, true));
        assertEquals("[{\"order_id\":\"1001\"},{\"order_id\":\"1003\"}]", pending.toString());
    }
}
