/*
 * Tests OnlineSyncQueueReportActivity over T_ORDER_MESSAGE rows for shop 82. The first test
 * inserts two rows of message type 6666 by raw SQL, with sub types 1 and 6 and their notes. It
 * checks that both are listed with the newer on top, then picks the second entry of the type
 * filter dialog and expects only the sub type 1 row to remain. The second test writes its row
 * through OrderMessageDao instead, so rows written by the queue's own writer are covered too.
 */
package com.ixsalia.report.sync;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.util.OrderMessageDao;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.listview.FormListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Data not uploaded yet: the sync queue's waiting entries of the period are listed, the latest first, with
 * their note and type, and the type filter keeps one type's.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSyncQueueReportActivityTest {

    @Test
    public void waitingEntriesAreListedAndFilteredByType() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        long now = System.currentTimeMillis();
        // Column names are spelled as in the table. The bound values go to nSpareFiled2 (sub
        // type), sSpareField1 (note) and nDateTime.
        String insert = "insert into T_ORDER_MESSAGE (nShopID,sMessage,nMessageType,nSpareFiled1,nSpareFiled2,sSpareField1,"
                + "nDateTime) values (82,'',6666,1,?,?,?)";
        db.execSQL(insert, new Object[]{1, "sale S1", now - 60_000});
        // Written 30 s ago, against 60 s for the sale, so "cash in" is the latest and is expected
        // at the top.
        db.execSQL(insert, new Object[]{6, "cash in", now - 30_000});

        OnlineSyncQueueReportActivity screen = Robolectric.buildActivity(OnlineSyncQueueReportActivity.class).setup().get();
        FormListView list = screen.findViewById(R.id.lvReport);
        assertEquals(2, list.getList().size());
        // Passing getHeaderViewsCount as the position skips any header rows, and the null
        // convertView makes the adapter build a fresh row.
        View latest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("cash in", ((TextView) latest.findViewById(R.id.tvNotes)).getText().toString());
        // Sub type 6 is expected to show as the cash flow label.
        assertEquals(screen.getString(R.string.retry_log_sub_type_cashflow),
                ((TextView) latest.findViewById(R.id.tvType)).getText().toString());

        // the type filter: orders only
        screen.findViewById(R.id.order_status_mode_l).performClick();
        // The latest dialog is the one the filter click opened; ss_listview holds its type
        // choices.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
        // Clicks the second choice's row. After this, only the sub type 1 entry is expected to
        // remain.
        types.getAdapter().getView(1, null, types).findViewById(R.id.spinner_lay).performClick();
        assertEquals(1, list.getList().size());
        assertEquals("sale S1", list.getList().get(0).get("sSpareField1"));
        // The clear control is expected to show once a filter is active.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void anEntryTheSyncQueueWroteIsListed() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        long now = System.currentTimeMillis();
        // The row goes through the DAO rather than raw SQL, and its note is then read back under
        // the same sSpareField1 key.
        OrderMessageDao.INSTANCE.insertMessage(now, now, "", 1, 1, "sale S2");

        OnlineSyncQueueReportActivity screen = Robolectric.buildActivity(OnlineSyncQueueReportActivity.class).setup().get();
        FormListView list = screen.findViewById(R.id.lvReport);
        assertEquals(1, list.getList().size());
        assertEquals("sale S2", list.getList().get(0).get("sSpareField1"));
    }
}
