/*
 * Writes one failed retry record through DbRetryLogManager on a worker thread and joins it. It
 * then opens RetryLogActivity, waits for rows and checks three things: the empty-state view is
 * gone, and the first row shows a failed status, the cash flow sub type and the failure reason.
 */
package com.ixsalia.report.sync;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.retrylog.DbRetryLogManager;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Retry log: a failed upload retry of the sync queue is listed with its kind, state and reason. */
@RunWith(RobolectricTestRunner.class)
public class RetryLogActivityTest {

    @Test
    public void aFailedRetryIsListed() throws Exception {
        // All records and the screen use shop 80.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("80");
        long now = System.currentTimeMillis();
        // the sync retry task writes its log on a worker thread (Room refuses the main thread)
        Thread retry = new Thread(() -> DbRetryLogManager.insertRetryLog(
                new DbInfoEntity("", 1, 6, "cash flow entry", now - 5_000), now, 0, "server unreachable"));
        retry.start();
        // join makes sure the insert has finished before the screen queries the log.
        retry.join();

        RetryLogActivity screen = Robolectric.buildActivity(RetryLogActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_retry_log);
        // The row views only exist once this wait returns, so getChildAt(0) below is the written
        // record.
        StartProgram.waitForRows(list);

        // GONE here shows that the screen found at least one record.
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        View row = list.getChildAt(0);
        assertEquals(screen.getString(R.string.retry_log_status_failed),
                ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // The label and the value are expected in one TextView with nothing between them. The 6
        // given to DbInfoEntity is expected to read as the cash flow sub type.
        assertEquals(screen.getString(R.string.retry_log_label_sub_type) + screen.getString(R.string.retry_log_sub_type_cashflow),
                ((TextView) row.findViewById(R.id.tv_sub_type)).getText().toString());
        // The reason passed to insertRetryLog appears verbatim after its label.
        assertEquals(screen.getString(R.string.retry_log_label_failure_reason) + "server unreachable",
                ((TextView) row.findViewById(R.id.tv_failure_reason)).getText().toString());
    }
}
