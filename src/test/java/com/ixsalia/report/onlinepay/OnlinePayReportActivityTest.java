/*
 * Checks OnlinePayReportActivity against rows inserted into T_TEMP_PRODUCTDOC for shop 82. The
 * first test lists a status-1 row and follows an item click into OnlinePayReportDetailActivity,
 * which names the cashier from T_USER. The second shows that a status-0 row marked with another
 * device's id offers the detail operation and passes its order number. The third has StandInServer
 * answer, taps the operation on this device's pay type 17 order, waits for the progress dialog to
 * close, and reads the saved order back with TempProductDocModel. Each row is stamped one second
 * in the past.
 */
package com.ixsalia.report.onlinepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.listview.FormListView;
import com.ixsalia.vip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.stats.LogUploader;
import stubs.server.PayEndpoints;
import stubs.server.StandInServer;

/**
 * Online pay report: today's online-paid sale is listed with its order number and status, and a tap on a
 * settled one opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayReportActivityTest {

    @Test
    public void todaysOnlinePaymentIsListedAndOpensItsDetails() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        // User 7 in shop 82 is the name the detail screen must show for the row's nUserID of 7.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_USER (_id, nShopID, sUserName)"
                + " values (7, 82, 'Lena')");
        // Status 1, pay type 8, amount 25, stamped one second ago.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_TEMP_PRODUCTDOC (nShopID, sOrderNo,"
                + " nPayType, fPayAmount, nStatus, nDateTime, nUserID, nSpareField1) values (82, 'W100', 8, 25, 1, ?, 7, 0)",
                new Object[]{System.currentTimeMillis() - 1000});

        OnlinePayReportActivity report = Robolectric.buildActivity(OnlinePayReportActivity.class).setup().get();
        FormListView list = report.findViewById(com.ixsalia.diamond.R.id.lvReport);
        assertEquals(1, list.getList().size());
        // Adapter position getHeaderViewsCount() is the first data row after any header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("W100", ((TextView) row.findViewById(R.id.tvOrderNo)).getText().toString());
        // A status-1 row shows the pay_status_success text.
        assertEquals(report.getString(R.string.pay_status_success), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());

        // The item click uses the same position. The detail screen is then built from the intent
        // the report started.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(OnlinePayReportDetailActivity.class.getName(), open.getComponent().getClassName());
        OnlinePayReportDetailActivity detail = Robolectric.buildActivity(OnlinePayReportDetailActivity.class, open).setup().get();
        assertEquals("W100", ((TextView) detail.findViewById(R.id.tv_detail_order_no)).getText().toString());
        // The cashier's name is found from nUserID 7 through the inserted T_USER row.
        assertEquals("Lena", ((TextView) detail.findViewById(R.id.tv_detail_user)).getText().toString());
    }

    @Test
    public void anotherDevicesPendingOrderOffersAndOpensItsDetails() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        // Status 0, with sSpareField1 set to another device's id: a pending order started
        // elsewhere.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_TEMP_PRODUCTDOC (nShopID, sOrderNo,"
                + " nPayType, fPayAmount, nStatus, nDateTime, nUserID, nSpareField1, sSpareField1)"
                + " values (82, 'W200', 8, 25, 0, ?, 7, 0, 'another-till')", new Object[]{System.currentTimeMillis() - 1000});

        OnlinePayReportActivity report = Robolectric.buildActivity(OnlinePayReportActivity.class).setup().get();
        FormListView list = report.findViewById(com.ixsalia.diamond.R.id.lvReport);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView operation = row.findViewById(R.id.tvOperation);
        // For such a row the operation column offers the detail text from the db module's strings.
        assertEquals(report.getString(com.ixsalia.db.R.string.operation_detail), operation.getText().toString());

        operation.performClick();
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(OnlinePayReportDetailActivity.class.getName(), open.getComponent().getClassName());
        // The order number travels as the sOrderNo extra.
        assertEquals("W200", open.getStringExtra("sOrderNo"));
    }

    /**
     * Runs after every test in the class, including those that never start the server.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void paidAmountOfAPayType17QueryReachesTheOrderThatIsPrinted() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("82");
        long time = System.currentTimeMillis() - 1000;
        // sSpareField1 holds this device's id from LogUploader.getDeviceId(). sOrder carries a
        // received amount and one pay type 17 entry, both 20.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_TEMP_PRODUCTDOC (nShopID, sOrderNo,"
                + " sOrder, nPayType, fPayAmount, nStatus, nDateTime, nUserID, nSpareField1, sSpareField1) values (82, 'W17', ?,"
                + " 17, 20, 0, ?, 7, 0, ?)", new Object[]{"{\"orderNo\":\"W17\",\"receivedAmount\":20.0,"
                + "\"payTypeList\":[{\"payTypeID\":17,\"amount\":20.0}]}", time, LogUploader.getDeviceId()});
        // The server reports the order's amount as "1800" and PayEndpoints marks W17 as paid; the
        // assertions expect the amount to arrive as 18.0.
        StandInServer.STORE.put("pay.order.W17", "{\"amount\":\"1800\"}");
        PayEndpoints.setPaid("W17");

        OnlinePayReportActivity report = Robolectric.buildActivity(OnlinePayReportActivity.class).setup().get();
        FormListView list = report.findViewById(com.ixsalia.diamond.R.id.lvReport);
        // The operation on the first data row starts the status query.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tvOperation).performClick();
        // the status query, then the settlement of the order that is printed, until the progress goes
        StartProgram.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        TempProductDocModel orders = new TempProductDocModel(report);
        // The order is read back for W17 with time as both bounds, and the model is closed before
        // the checks.
        PosActivitySettementEntity printed = orders.getOrderObject(TakeOrderEntity.class, "W17", time, time);
        orders.close();
        // The expected received amount and pay type 17 entry are both 18, and the discount is 90,
        // which equals 18 / 20 × 100.
        assertEquals(18.0, printed.receivedAmount, 0.001);
        assertEquals(18.0, printed.payTypeList.get(0).amount, 0.001);
        assertEquals(90.0, printed.discount, 0.001);
    }
}
