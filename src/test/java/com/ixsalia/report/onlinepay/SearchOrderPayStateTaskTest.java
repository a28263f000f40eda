package com.ixsalia.report.onlinepay;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.newpay.WanYuePayService;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.server.StandInServer;

/** The settlement pay-state poller: a WanYue order the customer has not paid fails only once it waited over half an hour. */
@RunWith(RobolectricTestRunner.class)
public class SearchOrderPayStateTaskTest {

    @After
    public void stopServer() {
        // Stops the server that useStandInServer started, so it does not carry into a later test.
        StandInServer.stop();
    }

    @Test
    public void anUnpaidWanYueOrderIsMarkedFailedOnlyAfterHalfAnHour() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RootApplication.getInstance2()).setShopId("51");
        TempProductDocModel model = new TempProductDocModel(RootApplication.getInstance2());
        for (String orderNo : new String[]{"W-OLD", "W-NEW"}) {
            // runBlocking calls the suspend function from Java, passing its continuation. The
            // pay-result call for this order number therefore completes before its row is
            // recorded.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new WanYuePayService().fetchPayResult("{\"amount\":\"2000\"}", "qr", orderNo, cont));
            // A settlement of 20.0 with an empty line list. Its order number is set afterwards so
            // the recorded row can be found by sOrderNo.
            PosActivitySettementEntity order = new PosActivitySettementEntity(true, new ArrayList<>(), 20.0);
            order.orderNo = orderNo;
            TradeRecord.Builder<PosActivitySettementEntity> record = new TradeRecord.Builder<>();
            record.setTitle(orderNo).setRemark("20.0").setCreateTime(17L).setValue(order);
            // Both rows start at status 0 with a "waiting" info and the current time.
            model.recordStatusAt(record.build(), 0, model.buildInfoJson("waiting"), System.currentTimeMillis());
        }
        // Closed before the direct update below touches the same table.
        model.close();
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // 31 minutes is 1 860 000 ms, just past the half hour, while W-NEW keeps its current time.
        db.execSQL("update T_TEMP_PRODUCTDOC set nDateTime=? where sOrderNo=?",
                new Object[]{System.currentTimeMillis() - 31 * 60 * 1000L, "W-OLD"});

        // The assertions read the table right after execute returns.
        new SearchOrderPayStateTask(RootApplication.getInstance2()).execute();

        // The stale order is expected at -6 and the fresh one unchanged at 0.
        assertEquals(-6, status(db, "W-OLD"));
        assertEquals(0, status(db, "W-NEW"));
    }

    /**
     * Returns nStatus of the first matching row. With no match, moveToFirst is false and getInt
     * throws, which fails the test. The cursor is closed by try-with-resources.
     */
    private static int status(SQLiteDatabase db, String orderNo) {
        try (Cursor c = db.rawQuery("select nStatus from T_TEMP_PRODUCTDOC where sOrderNo=?", new String[]{orderNo})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
