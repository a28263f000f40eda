/*
 * Checks that a payment record written through OrderLogWriter is listed by PaymentOrderLogActivity
 * and that tapping its row expands the log text. The test sets the shop and writes one failed
 * record. It then polls on a worker thread until the first page of recent records is non-empty,
 * and only then builds the screen and waits for rows. Order number, status and footer are read
 * from the laid-out children. After the click, the main looper is drained and the list is laid out
 * again before the detail section is checked.
 */
package com.ixsalia.report.onlinepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.paymentlog.OrderLogWriter;
import com.ixsalia.db.paymentlog.PaymentOrderLog;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment order log: a pay step's record is listed with its order and state; a tap shows its log. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOrderLogActivityTest {

    @Test
    public void aRecordedPaymentIsListedAndOpensItsLog() throws Exception {
        // The shop is set before anything is written or opened, so the write, the poll and the
        // screen all run under shop 79.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("79");
        long now = System.currentTimeMillis();
        // The record starts 60 000 ms before now and ends now. Its failed status and its detail
        // text are what the row is expected to show.
        OrderLogWriter.writeLog("PO-7901", "REQ-1", PaymentOrderLog.STATUS_FAILED, "timeout",
                "pay request sent; no answer", now - 60_000, now, null);
        Thread written = new Thread(() -> { // Room refuses queries on the main thread
            // Stops as soon as the first page (20 rows from offset 0) has a row, or after 200 × 10
            // ms, about 2 s. A timeout does not fail the test here; the item count below does.
            for (int i = 0; i < 200 && OrderLogWriter.queryRecent(20, 0).isEmpty(); i++) {
                try { Thread.sleep(10); } catch (InterruptedException e) { return; }
            }
        });
        written.start();
        // join blocks the test until the poll ends, so the screen is only built once the record
        // can be queried.
        written.join();

        PaymentOrderLogActivity screen = Robolectric.buildActivity(PaymentOrderLogActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_payment_order_log);
        StartProgram.waitForRows(list);

        // Child 0 is the record and child 1 the footer.
        assertEquals(2, list.getAdapter().getItemCount()); // the record and the "no more" footer
        assertEquals(screen.getString(R.string.payment_order_log_no_more), ((TextView) list.getChildAt(1)).getText().toString());
        View row = list.getChildAt(0);
        assertEquals(screen.getString(R.string.payment_order_log_order_no_value, "PO-7901"),
                ((TextView) row.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals(screen.getString(R.string.payment_order_log_status_failed),
                ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.layout_content).performClick();
        // Runs the work the click posted to the main thread, so the expanded state is applied
        // before the relayout.
        shadowOf(Looper.getMainLooper()).idle();
        // Forces the RecyclerView to rebind its children. The row is then looked up again, because
        // the old child view may no longer show position 0.
        list.layout(0, 0, 800, 1200);
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_detail).getVisibility());
        assertEquals("pay request sent; no answer", ((TextView) row.findViewById(R.id.tv_log_detail)).getText().toString());
    }
}
