package app.pay.sync.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixsalia.db.sync.SyncTableNames;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * The document rows that an upload left behind: after a sync, the shop's rows of the synced document tables
 * that are still not marked sent (nIsUpdated unset or 0, as the sync manager leaves a row it did not send).
 * The data screens report them (SYNC_MISSED_RECORD) when there are any.
 */
public final class SyncRecordHelper {

    private SyncRecordHelper() {
    }

    /** Table → ids of the shop's unsent rows, for the tables that have any; the query runs on the scheduler. */
    public static Single<Map<String, Set<String>>> queryMissedRecords(SQLiteDatabase db, String shopId, Scheduler scheduler) {
        return Single.fromCallable(() -> findMissed(db, shopId)).subscribeOn(scheduler);
    }

    /** The same for the signed-in shop. */
    public static Single<Map<String, Set<String>>> queryMissedRecords(SQLiteDatabase db, Scheduler scheduler) {
        return Single.fromCallable(() -> findMissed(db, com.ixsalia.basic.RootApplication.getDbHelper().getShopId()))
                .subscribeOn(scheduler);
    }

    /** How many unsent rows the map holds over all its tables. */
    public static Integer countRecords(Map<String, Set<String>> missed) {
        int n = 0;
        for (Set<String> ids : missed.values()) {
            n += ids.size();
        }
        return n;
    }

    private static Map<String, Set<String>> findMissed(SQLiteDatabase db, String shopId) {
        Map<String, Set<String>> missed = new LinkedHashMap<>();
        for (String table : SyncTableNames.docSyncTables.split(",")) {
            Set<String> ids = new LinkedHashSet<>();
            try (Cursor c = db.rawQuery("select _id from " + table.trim()
                    + " where nShopID = ? and (nIsUpdated is null or nIsUpdated = 0)", new String[]{shopId})) {
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
            } catch (SQLiteException e) {
                // a document table this edition's database does not have
                continue;
            }
            if (!ids.isEmpty()) {
                missed.put(table.trim(), ids);
            }
        }
        return missed;
    }
}
