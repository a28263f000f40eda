package app.pay.cloud.check;

import com.ixsalia.db.cursor.ConnectionProvider;

import java.util.Map;
import java.util.Set;

import app.pay.sync.record.SyncRecordHelper;
import io.reactivex.Scheduler;
import io.reactivex.Single;

/** The data dialogs' check after a transfer: the shop's document rows still not sent (SyncRecordHelper). */
public final class OtherPayLayout {

    private OtherPayLayout() {
    }

    public static Single<Map<String, Set<String>>> findMissedRecords(String shopId, Scheduler scheduler) {
        return SyncRecordHelper.queryMissedRecords(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), shopId, scheduler);
    }

    public static int countMissedRecords(Map<String, Set<String>> missed) {
        return SyncRecordHelper.countRecords(missed);
    }
}
