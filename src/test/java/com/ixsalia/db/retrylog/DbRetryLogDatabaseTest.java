/*
 * Checks the Room retry log through an in-memory DbRetryLogDatabase. Entries are inserted per
 * shop, queryByShopId pages them newest first, and deleteBefore removes entries older than a time
 * across all shops and returns the count.
 */
package com.ixsalia.db.retrylog;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job S: sync retries are logged by shop, read latest first a page at a time, and old ones cleared. */
@RunWith(RobolectricTestRunner.class)
public class DbRetryLogDatabaseTest {

    /**
     * time is the value used for ordering and clearing. The message id is also carried into the
     * "order" text.
     */
    private static DbRetryLogEntity retry(String shop, long message, long time) {
        return new DbRetryLogEntity(0, shop, message, time - 5, "3", "1", "order " + message, time, 0, "timeout");
    }

    @Test
    public void retriesOfAShopComeLatestFirstAndOldOnesAreCleared() {
        // allowMainThreadQueries lets the dao calls run directly on the calling thread.
        DbRetryLogDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DbRetryLogDatabase.class)
                .allowMainThreadQueries().build();
        DbRetryLogDao dao = db.dbRetryLogDao();
        dao.insert(retry("8", 1, 1000));
        dao.insert(retry("8", 2, 3000));
        dao.insert(retry("8", 3, 2000));
        dao.insert(retry("9", 4, 4000));

        // Shop 8 sorted by time descending is 3000 (message 2), 2000 (message 3), 1000 (message
        // 1). Arguments (0, 2) take the first two entries, and (2, 2) starts at the third.
        List<DbRetryLogEntity> page = dao.queryByShopId("8", 0, 2);
        assertEquals(2, page.size());
        assertEquals(2, page.get(0).getMessageId());
        assertEquals(3, page.get(1).getMessageId());
        assertEquals(1, dao.queryByShopId("8", 2, 2).get(0).getMessageId());

        // Times 1000 and 2000 fall before 2500, so two entries go. Shop 8 keeps only 3000, and
        // shop 9's 4000 stays.
        assertEquals(2, dao.deleteBefore(2500));
        assertEquals(1, dao.queryByShopId("8", 0, 10).size());
        assertEquals(1, dao.queryByShopId("9", 0, 10).size());
        db.close();
    }
}
