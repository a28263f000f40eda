/*
 * Plain JUnit checks, with no Android runtime, of three pieces the advert playback uses. The first
 * is the comparator that orders the play queue. The second is an LRU cache whose entries expire at
 * a time each entry carries. The third is the Moshi JSON form of a play log, including its
 * rejection of missing or null fields.
 */
package com.ixsalia.dualscreenadvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ixsalia.dualscreenadvert.cache.AdvertCacheEntity;
import com.ixsalia.dualscreenadvert.cache.LruCache;
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo;
import com.ixsalia.dualscreenadvert.room.entity.PlayLog;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/** Rules the advert playback rests on: play order, the ad cache, the play-log wire format. */
public class AdvertRulesTest {

    private static AdvertiserInfo advertiser(int platformId, int priority, int status) {
        return new AdvertiserInfo(platformId, "p" + platformId, 60, priority, "token", "channel", status, null, null, null, 1);
    }

    @Test
    public void playQueueTakesHigherStatusThenLowerPriority() {
        // The initial capacity of 11 only sizes the heap; the order comes from
        // PlayQueueComparator.
        PriorityBlockingQueue<AdvertiserInfo> queue = new PriorityBlockingQueue<>(11, PlayQueueComparator.INSTANCE);
        queue.add(advertiser(1, 5, 0));
        queue.add(advertiser(2, 2, 0));
        queue.add(advertiser(3, 9, 1));
        List<Integer> order = new ArrayList<>();
        while (!queue.isEmpty()) {
            order.add(queue.poll().getPlatform_id());
        }
        // Platform 3 comes first for its status 1 despite its priority 9. Among status 0, priority
        // 2 (platform 2) comes before priority 5 (platform 1).
        assertEquals(List.of(3, 2, 1), order);
    }

    @Test
    public void cachedAdvertExpiresAtItsTimeAndOldestGoesFirst() {
        // The cache holds two entries. The subclass tells it each entry's expiry time, taken from
        // the entity's expires field.
        LruCache<Integer, AdvertCacheEntity> cache = new LruCache<Integer, AdvertCacheEntity>(2) {
            @Override
            protected Long expirationOf(AdvertCacheEntity value) {
                return value.getExpires();
            }
        };
        long now = System.currentTimeMillis();
        cache.put(10004, new AdvertCacheEntity(10004, "ruiqi", now + 60_000));
        cache.put(10006, new AdvertCacheEntity(10006, "lejuliang", now - 1));
        // Entry 10006 expired one millisecond before now, so get returns null even though it was
        // just put.
        assertNull(cache.get(10006));
        cache.put(10002, new AdvertCacheEntity(10002, "jd", now + 60_000));
        cache.put(10003, new AdvertCacheEntity(10003, "pxb", now + 60_000));
        // After 10002 and 10003 go into the two-slot cache, 10004, the oldest live entry, is gone,
        // while the newest, 10003, remains.
        assertNull(cache.get(10004));
        assertEquals("pxb", cache.get(10003).getAdvertResponse());
        // A null value is refused with a NullPointerException.
        assertThrows(NullPointerException.class, () -> cache.put(1, null));
    }

    @Test
    public void playLogTravelsAsJsonAndNeedsEveryField() throws Exception {
        JsonAdapter<PlayLog> adapter = new Moshi.Builder().build().adapter(PlayLog.class);
        PlayLog log = new PlayLog(1700000000000L, "13800000000", "ad9", 10004, 1700000000, 1700000015,
                "http://img/a.png", "req1", 3, 1, 0);
        String json = adapter.toJson(log);
        // A round trip through JSON gives back an equal log, so every field is both written and
        // read.
        assertEquals(log, adapter.fromJson(json));
        // Renaming the sourceUrl key leaves a required field absent, which Moshi reports as a
        // JsonDataException.
        assertThrows(JsonDataException.class, () -> adapter.fromJson(json.replace("\"sourceUrl\"", "\"source\"")));
        // A null ad id is rejected the same way, because that field does not accept null.
        assertThrows(JsonDataException.class, () -> adapter.fromJson(json.replace("\"ad9\"", "null")));
    }
}
