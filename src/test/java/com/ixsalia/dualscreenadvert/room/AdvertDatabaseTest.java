/*
 * Exercises the advert Room database under Robolectric. Play logs are inserted, then counted per
 * account and per image for the current day. They are read back as pending and stored again with
 * the uploaded flag set, after which they no longer count. A second test writes a city row with
 * raw SQL and reads it through both the generated CityDao and the hand-written RegionDaoImpl.
 */
package com.ixsalia.dualscreenadvert.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.dualscreenadvert.room.dao.AdvertDao;
import com.ixsalia.dualscreenadvert.room.dao.CityDao;
import com.ixsalia.dualscreenadvert.room.dao.RegionDaoImpl;
import com.ixsalia.dualscreenadvert.room.entity.PlayLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Play logs kept in the advert database until the server takes them; the region tables. */
@RunWith(RobolectricTestRunner.class)
public class AdvertDatabaseTest {

    /**
     * Builds a log for platform 10004 with ad id "ad" plus the id, a begin time in epoch seconds
     * and a last field of 0. The test later sets that last field to 1 to mark the log uploaded.
     */
    private static PlayLog log(long id, String account, String source, int begin) {
        return new PlayLog(id, account, "ad" + id, 10004, begin, 0, source, "req" + id, 3, 0, 0);
    }

    @Test
    public void playLogsStayUntilMarkedUploaded() {
        Context context = RuntimeEnvironment.getApplication();
        AdvertDatabase db = AdvertDatabase.Companion.getDatabase(context);
        // Asking twice returns the same object, so the database is one shared instance.
        assertSame(db, AdvertDatabase.Companion.getDatabase(context));
        AdvertDao dao = db.playLogDao();
        // Begin times are epoch seconds held in an int, as the log's field takes them.
        int now = (int) (System.currentTimeMillis() / 1000);
        dao.insert(log(1, "13800000000", "http://img/a.png", now));
        // Log 2 began three days (3 × 86400 s) ago. It counts toward the account's pending logs
        // but not toward today's plays.
        dao.insert(log(2, "13800000000", "http://img/a.png", now - 3 * 86400));
        dao.insert(log(3, "13900000000", "http://img/a.png", now));

        // Two of the three logs belong to 13800000000; the third belongs to another account.
        assertEquals(2, dao.queryLogCount("13800000000"));
        // Only log 1 is both from today and showing a.png. No log shows b.png, so that count is 0.
        assertEquals(1, dao.countPlayedToday("13800000000", "http://img/a.png"));
        assertEquals(0, dao.countPlayedToday("13800000000", "http://img/b.png"));

        List<PlayLog> pending = dao.queryPlayLogs("13800000000");
        assertEquals(2, pending.size());
        List<PlayLog> uploaded = new ArrayList<>();
        for (PlayLog p : pending) {
            // copy keeps every field but sets the last one to 1, marking the log uploaded.
            uploaded.add(p.copy(p.getId(), p.getUserAccount(), p.getAdId(), p.getPlatformId(), p.getGmtBegin(),
                    p.getGmtEnd(), p.getSourceUrl(), p.getRequestId(), p.getAdPositionId(), p.getBizStatus(), 1));
        }
        dao.updatePlayLogs(uploaded);
        // With both logs marked, the account has none pending, while the other account's log is
        // untouched.
        assertEquals(0, dao.queryLogCount("13800000000"));
        assertEquals(1, dao.queryLogCount("13900000000"));
    }

    @Test
    public void regionQueriesOfGeneratedAndHandKeptDao() {
        CityDatabase db = CityDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
        // The row is written with raw SQL, so both DAOs read a row that neither of them wrote.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO t_city (city_no, city_name, aliasc, city_cups_no, province_no, x, y) VALUES (?,?,?,?,?,?,?)",
                new Object[]{4401, "Guangzhou", "gz", 440100, 44, "113.2", "23.1"});
        CityDao generated = db.cityDao();
        assertEquals("Guangzhou", generated.getCityByNo(4401).getCity_name());
        // getIdOfItem returns the city_cups_no value, 440100, not the city number 4401.
        assertEquals(440100L, generated.getCityByNo(4401).getIdOfItem());
        // The province query returns an Rx stream; blockingFirst waits for its first emitted list.
        assertEquals(1, generated.getCitiesByProvince(44).blockingFirst().size());

        RegionDaoImpl handKept = new RegionDaoImpl(db);
        assertEquals(44, handKept.getCityByNo(4401).getProvince_no());
        // An unknown city number gives null, and a province with no cities gives an empty list
        // rather than an error.
        assertNull(handKept.getCityByNo(4402));
        assertEquals(0, handKept.getCitiesByProvince(45).blockingFirst().size());
    }
}
