/*
 * Drives the submit-order settlement page through its own view model over a real main screen,
 * checking that cash, voucher and scanned-code payments become a saved sale and that an underpaid
 * order does not. Setup scans one product into the main screen's cart, subscribes to the root view
 * model's settlement results and marks the settlement as showing. It then builds the page's view
 * holder from plain views and attaches the page with a SettlementVM over that root view model.
 * Each test taps the status text to submit, waits for a settlement event, and then reads the shop
 * database, the latest toast, a loopback printer socket or StandInServer's store.
 */
package com.ixsalia.main.module.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.VoucherDialog;
import com.ixsalia.main.paytype.PayTypeInfo;
import com.ixsalia.pos.appinfo.AppIds;
import com.ixsalia.print.LoopbackPrinter;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.printtype.PrintTypeSelection;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import app.pay.PayTypeProvider;
import pay.scan.ScanPayDialog;
import stubs.server.PayEndpoints;
import stubs.server.StandInServer;

/**
 * The submit-order settlement page (another version's page; its host dialog is not in the first commit): hosted on
 * the main screen as its host would host it (the dialog's views and the page's view model over the main screen's
 * order), a scanned product paid in cash is submitted, lands as a sale in the shop db, and the page reports the
 * settled order to the main screen and closes the settlement; an order not fully paid is refused; a group-buy voucher
 * pays it under the voucher's order number; a pay code scanned into its scan pay is paid online and, once the
 * customer has paid, the sale is saved under the pay's order number; the submitted sale's receipt reaches the
 * receipt printer. Its amounts count
 * each row's service charge, which the product rows give only in the catering edition (edition 2).
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivitySettlementDialogSubmitOrderFragmentTest {
    /**
     * Captures the static edition before setup overwrites it with "2", so restoreEdition can put
     * it back and later tests in the same JVM don't inherit it.
     */
    private final String edition = AppIds.productType;
    /**
     * Every settlement event the root view model publishes; it becoming non-empty marks a finished
     * submission, and an empty list after a tap means the order was refused.
     */
    private final List<PosActivityRootViewModel.SettlementEvent> settled = new ArrayList<>();
    private SQLiteDatabase db;
    private PosActivityRootViewModel rootVm;
    private SettlementVM vm;
    /**
     * Plain views built in setup and handed to the page with setDialogViews; a tap on statusText
     * submits the order.
     */
    private PosActivitySettlementDialogFragment.ViewHolder views;

    @Before
    public void hostThePageOverACartWithTea() throws Exception {
        // Set before the product is inserted and the activity is built, so the cart rows are
        // created under this edition.
        AppIds.productType = "2";
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("73");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Product 7301 of shop 73 at 12, with code 7301, which the key loop below types.
        StartProgram.insertProduct(db, 7301, 73, "Tea", 5, 0, 12, 12, 10, "7301");

        // rootViewModel is private in PosActivity, so reflection reads it; the page and these
        // tests must share that instance, since the cart and the settlement events live there.
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        Field shared = PosActivity.class.getDeclaredField("rootViewModel");
        shared.setAccessible(true);
        rootVm = (PosActivityRootViewModel) shared.get(pos);
        // Unlike the other settlement tests, there is no second Enter, so the product joins the
        // cart but nothing settles.
        for (int key : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The product joins the cart asynchronously, so this waits for exactly one row before
        // subscribing or opening the settlement.
        StartProgram.waitFor(() -> rootVm.selectedProductsVM.products.getList().size() == 1);
        rootVm.uiEvents.settlementResult.subscribe(settled::add);
        // Opening the settlement here lets the tests see a submission close it again, through
        // isSettlementShowing turning false.
        rootVm.isSettlementShowing.accept(true);

        // the host's views: the submit text, the print and close panels, the amount texts and the voucher parts
        views = new PosActivitySettlementDialogFragment.ViewHolder();
        views.statusText = new TextView(pos);
        views.overlayView = new LinearLayout(pos);
        views.confirmView = new TextView(pos);
        views.leftPanel = new LinearLayout(pos);
        views.rightPanel = new LinearLayout(pos);
        // The amount, received and note texts hold 12 and the change text 0, so by default the
        // order is paid in full with nothing back.
        views.amountText = text(pos, "12");
        views.changeText = text(pos, "0");
        views.receivedText = text(pos, "12");
        views.noteText = text(pos, "12");
        // Built over the root view model, so its payable summary comes from the cart scanned
        // above.
        vm = new SettlementVM(rootVm, pos);
        PosActivitySettlementDialogSubmitOrderFragment page = PosActivitySettlementDialogSubmitOrderFragment.newInstance();
        page.setDialogViews(views);
        page.setViewModel(vm);
        // The views and view model are set before the commit because attaching the page uses them;
        // commitNow attaches it at once, so the summary is ready for the next line.
        pos.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "submit").commitNow();
        assertEquals(12.0, vm.payableSummary.getValue().getTotalAmount(), 0.001);
        // the cashier picks cash
        vm.payTypeVM.currentPayType.accept(new PayTypeInfo(10001, "Cash", 0, PayTypeProvider.getPayType1(), text(pos, "Cash")));
    }

    @After
    public void restoreEdition() {
        AppIds.productType = edition;
    }

    @Test
    public void aProductPaidInCashIsSubmittedAsASale() throws Exception {
        // Submission finishes asynchronously, so the test waits on the settled list rather than
        // idling once.
        views.statusText.performClick();
        StartProgram.waitFor(() -> !settled.isEmpty());

        // A received amount of 12 together with the closed settlement shows the page reported the
        // order to the main screen.
        assertEquals(12.0, settled.get(0).settlementEntity.receivedAmount, 0.001);
        assertFalse(rootVm.isSettlementShowing.getValue());
        // Joining header to detail by order number checks that the sale and its one line were
        // written together, with the header at 12 and the line on product 7301.
        try (Cursor c = db.rawQuery("select h.fAmount, d.nProductID from T_PRODUCTDOC_HEADER h"
                + " join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(12.0, c.getDouble(0), 0.001);
            assertEquals(7301L, c.getLong(1));
        }
    }

    @Test
    public void theSubmittedSaleIsPrintedOnTheReceiptPrinter() throws Exception {
        // Port 0 gives a free loopback port; the printer config below points there so the receipt
        // bytes arrive on this socket, and the timeout bounds the wait for a connection.
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            printer.setSoTimeout(20000);
            // The receipt destination with settle_receipt selected once; it is saved before
            // submitting so the print job finds it.
            PrinterUsageStore.getInstance(RuntimeEnvironment.getApplication()).saveConfigs(Collections.singletonList(
                    new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), new UsageSelections(
                            PrintDestination.RECEIPT, Collections.singletonList(new PrintTypeSelection("settle_receipt", 1))))));
            views.statusText.performClick();
            StartProgram.waitFor(() -> !settled.isEmpty());

            String printed = LoopbackPrinter.readUntil(printer, "Tea");
            // Passing the printed text as the message shows it on failure; the order number ties
            // the receipt to this sale.
            assertTrue(printed, printed.contains("Tea") && printed.contains(settled.get(0).settlementEntity.orderNo));
        }
    }

    @Test
    public void anOrderNotFullyPaidIsRefused() {
        // 5 received against 12 due leaves the order short, which the page must refuse before
        // writing anything.
        vm.actualReceivedAmount.accept(5.0);
        views.statusText.performClick();
        // Idling the main looper runs the queued toast so ShadowToast can read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(com.ixsalia.diamond.R.string.pos_pay_before_submit_check_toast2),
                ShadowToast.getTextOfLatestToast());
        assertTrue(settled.isEmpty());
        // An empty header table shows the refusal happens before any sale is saved.
        try (Cursor c = db.rawQuery("select count(*) from T_PRODUCTDOC_HEADER", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void aGroupBuyVoucherPaysTheOrderUnderItsOrderNumber() throws Exception {
        PosActivity pos = (PosActivity) views.statusText.getContext();
        // Picking this pay type, with no pay type object given, opens the voucher dialog straight
        // away.
        vm.payTypeVM.currentPayType.accept(new PayTypeInfo(10014, "Group buy", 0, null, text(pos, "Group buy")));
        VoucherDialog voucher = (VoucherDialog) ShadowDialog.getLatestDialog();
        assertTrue(voucher.isShowing());
        // The form is reached by position: the content's first child holds the code field, the
        // amount field and the confirm button at 0, 1 and 2, so reordering that layout breaks this
        // test.
        ViewGroup form = (ViewGroup) voucher.findViewById(android.R.id.content);
        form = (ViewGroup) form.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("880012");
        ((EditText) form.getChildAt(1)).setText("12");
        form.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, views.overlayView.getVisibility());

        views.statusText.performClick();
        StartProgram.waitFor(() -> !settled.isEmpty());
        // The account row is found by the voucher dialog's order number in sText and must record
        // pay type 10014, the full 12 and the voucher code in sSpareField1.
        try (Cursor c = db.rawQuery("select nAccountID, fAccountAmount, sSpareField1 from T_ACCOUNTDOC where sText=?",
                new String[]{voucher.getOrderNo()})) {
            assertTrue(c.moveToFirst());
            assertEquals(10014, c.getInt(0));
            assertEquals(12.0, c.getDouble(1), 0.001);
            assertEquals("880012", c.getString(2));
        }
    }

    @Test
    public void aPayCodeScannedIntoTheScanPayPaysTheOrderOnce() throws Exception {
        // StandInServer records each request in STORE; it is stopped in finally so later tests
        // don't reach it.
        StartProgram.useStandInServer();
        try {
            PosActivity pos = (PosActivity) views.statusText.getContext();
            // Alipay with the till scanning the customer's code (group 9): picking it opens the scan pay at once
            vm.payTypeVM.currentPayType.accept(new PayTypeInfo(10007, "Alipay", 9, PayTypeProvider.getPayType3(), text(pos, "Alipay")));
            ScanPayDialog pay = (ScanPayDialog) ShadowDialog.getLatestDialog();
            assertTrue(pay.isShowing());
            // Each digit is sent as KEYCODE_0 plus its value, as key-down events only.
            for (char digit : "134567890123456789".toCharArray()) {
                pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
            }
            pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // The pay request is stored under a key prefixed "pay.order.", whose suffix is the
            // pay's order number; it sits in a one-element array so it can serve as rawQuery's
            // selection args.
            StartProgram.waitFor(() -> StandInServer.STORE.keySet().stream().anyMatch(k -> k.startsWith("pay.order.")));
            String[] orderNo = {StandInServer.STORE.keySet().stream().filter(k -> k.startsWith("pay.order.")).findFirst()
                    .get().substring("pay.order.".length())};
            JSONObject request = new JSONObject(StandInServer.STORE.get("pay.order." + orderNo[0]).toString());
            assertEquals("134567890123456789", request.getString("auth_code"));
            assertEquals(12.0, request.getDouble("total_amount"), 0.001);
            // Before the customer pays, the dialog stays open and nothing is settled.
            assertTrue(pay.isShowing());
            assertTrue(settled.isEmpty());

            PayEndpoints.setPaid(orderNo[0]);
            // the pay task asks the order's state every five seconds
            for (int i = 0; i < 400 && settled.isEmpty(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(pay.isShowing());
            // Exactly one account row under the pay's order number shows the sale was saved once,
            // with pay type 10007 and the full 12.
            try (Cursor c = db.rawQuery("select nAccountID, fAccountAmount from T_ACCOUNTDOC where sText=?", orderNo)) {
                assertTrue(c.moveToFirst());
                assertEquals(10007, c.getInt(0));
                assertEquals(12.0, c.getDouble(1), 0.001);
                assertFalse(c.moveToNext());
            }
        } finally {
            StandInServer.stop();
        }
    }

    /**
     * A detached TextView holding the value, used for the amount texts and for the view each
     * PayTypeInfo carries.
     */
    private static TextView text(PosActivity pos, String value) {
        TextView view = new TextView(pos);
        view.setText(value);
        return view;
    }
}
