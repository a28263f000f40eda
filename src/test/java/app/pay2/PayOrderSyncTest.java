/*
 * Checks PayOrderSync.checkUploadStatus on an order left waiting in the temporary product-document
 * table. A TempProductDocModel first stores an order "P-1" of 8.0 with status 0 and "waiting" info
 * at a fixed time. The check for that time and order is then run with "[]" as its third argument.
 * The result's second value must be false. The stored row must now have status -9, and no
 * product-document header may have been written.
 */
package app.pay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.StandInServer;

/** The pay-state check of a waiting order: one the server never charged is marked -9, not replayed as a sale. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderSyncTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void anOrderTheServerDidNotChargeIsMarkedNotDeducted() throws Exception {
        StartProgram.useStandInServer();
        // Sets shop 52 in preferences before the order is stored.
        new PreferenceManager2(RootApplication.getInstance2()).setShopId("52");
        // The same time value is given to recordStatusAt and to checkUploadStatus, so both refer
        // to one stored record.
        long time = System.currentTimeMillis();
        PosActivitySettementEntity order = new PosActivitySettementEntity(true, new ArrayList<>(), 8.0);
        order.orderNo = "P-1";
        TradeRecord.Builder<PosActivitySettementEntity> record = new TradeRecord.Builder<>();
        record.setTitle("P-1").setRemark("8.0").setCreateTime(8L).setValue(order);
        TempProductDocModel model = new TempProductDocModel(RootApplication.getInstance2());
        // Stores the record with status 0 and info built from "waiting"; this is the row the check
        // will find.
        model.recordStatusAt(record.build(), 0, model.buildInfoJson("waiting"), time);
        // The model is closed before the check runs, so its own connection is no longer in use.
        model.close();

        // The check's second value is false for this order.
        assertFalse(PayOrderSync.INSTANCE.checkUploadStatus(time, "P-1", "[]").second);

        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        try (Cursor c = db.rawQuery("select nStatus from T_TEMP_PRODUCTDOC where sOrderNo='P-1'", null)) {
            c.moveToFirst();
            // -9 is the mark for an order the server did not charge.
            assertEquals(-9, c.getInt(0));
        }
        try (Cursor c = db.rawQuery("select count(*) from T_PRODUCTDOC_HEADER", null)) {
            c.moveToFirst();
            // A count of 0 headers shows the order was not written as a sale.
            assertEquals(0, c.getInt(0));
        }
    }
}
