package com.ixsalia.main.module.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionProduct;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosActivitySettlementDialog;
import com.ixsalia.print.LoopbackPrinter;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.printtype.PrintTypeSelection;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.promotion.ui.PromotionCreateActivityTest;
import com.ixsalia.report.ui.TransactionDetailsTest;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The main screen's settlement: two scanned products, the first made two pieces, settled in cash land as a sale of two
 * lines in the shop db, each with its own id and extension row, its receipt prints the quantity sold, and the main screen's sync queue sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivitySettlementFragmentTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void twoScannedProductsSettledInCashAreSavedAsASaleAndUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartProgram.useStandInServer();
        StandInServer.STORE.put("account/13800000061", "{\"password\":\"secret\",\"shop_id\":\"61\"}");
        PreferenceManager2 prefs = new PreferenceManager2(app);
        prefs.setUserName("13800000061");
        prefs.setPassword("secret");
        SQLiteDatabase db = StartProgram.teaAndBunShop();

        ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        printer.setSoTimeout(20000);
        PrinterUsageStore.getInstance(app).saveConfigs(Collections.singletonList(new PrinterUsageConfig(new NetworkPrinter(
                "127.0.0.1", printer.getLocalPort()), new UsageSelections(PrintDestination.RECEIPT,
                Collections.singletonList(new PrintTypeSelection("settle_receipt", 1))))));

        PosActivity activity = Robolectric.buildActivity(PosActivity.class).setup().get();
        // the scanner types each code and Enter (the product joins the cart), the first line is made two pieces, then Enter settles
        StartProgram.type(activity, "6901\n");
        shadowOf(Looper.getMainLooper()).idle();
        ListView cart = activity.findViewById(R.id.product_body_selected);
        cart.performItemClick(cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart), cart.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.qty)).setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        StartProgram.type(activity, "6902\n\n");
        shadowOf(Looper.getMainLooper()).idle();
        PosActivitySettlementDialog dialog = (PosActivitySettlementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(27.0, dialog.getReceivableAmount(), 0.001);

        StartProgram.payCash("30");

        // both lines are kept, each with its own id and its own extension row pointing at it
        try (Cursor c = db.rawQuery("select h.fAmount, d.nProductID, d.nProductQty, d._id, e.nProductDocID from T_PRODUCTDOC_HEADER h"
                + " join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo left join T_PRODUCTDOC_EXT1 e on e._id=d._id order by d.nProductID", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(27.0, c.getDouble(0), 0.001);
            assertEquals(8001L, c.getLong(1));
            assertEquals(2.0, Math.abs(c.getDouble(2)), 0.001);
            long firstId = c.getLong(3);
            assertEquals(firstId, c.getLong(4));
            c.moveToNext();
            assertEquals(8002L, c.getLong(1));
            assertTrue(c.getLong(3) != firstId);
            assertEquals(c.getLong(3), c.getLong(4));
        }
        try (Cursor c = db.rawQuery("select count(*) from T_PRODUCTDOC_EXT1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
        // the receipt prints the line's quantity sold (not the stock, 10)
        String printed = LoopbackPrinter.readUntil(printer, "Tea");
        printer.close();
        assertTrue(printed, printed.contains("  2 x 12.00 = 24.00"));
        // the sync queue sends the sale to the server and lets its queued message go
        StartProgram.waitFor(() -> StandInServer.STORE.keySet().stream().anyMatch(key -> key.startsWith("sync/61/")
                && StandInServer.STORE.get(key).toString().contains("T_PRODUCTDOC_HEADER")));
        StartProgram.waitFor(() -> {
            try (Cursor c = db.rawQuery("select count(*) from T_ORDER_MESSAGE", null)) {
                return c.moveToFirst() && c.getInt(0) == 0;
            }
        });
    }

    /**
     * A reduction saved on the promotion screen ('Spend 80 save 8' on its order reduction, which the first commit keeps as
     * type 2, no category picked, so all) at the main screen: two Plates (50.00 each) show it in the cart, 92.00 is due
     * and the settled order records it; one Plate is due in full.
     */
    @Test
    public void aSavedOrderReductionIsTakenOffTheOrderAndRecorded() throws Exception {
        SQLiteDatabase db = plateShop();
        PromotionCreateActivityTest.saveReduction(PromotionCreateActivityTest.openPromotionList().get(), "Order reduction", "Spend 80 save 8", "80", "8");

        PosActivity activity = Robolectric.buildActivity(PosActivity.class).setup().get();
        JSONObject record = settleTwoPlates(activity, db, "Spend 80 save 8", "92");
        assertEquals(8.0, record.getDouble("orderSumPromotionAmount"), 0.001);

        StartProgram.type(activity, "6903\n");
        assertEquals(50.0, StartProgram.settlementDue(activity), 0.001);
    }

    /**
     * A storewide discount of 90 % saved on the promotion list's first type (type 1, which the first commit prices
     * storewide at the promotion's own rate): two Plates (50.00 each) are due 90.00 and the settled order records it.
     */
    @Test
    public void aSavedStorewideDiscountIsTakenOffTheOrderAndRecorded() throws Exception {
        SQLiteDatabase db = plateShop();
        PromotionCreateActivityTest.saveDiscount(PromotionCreateActivityTest.openPromotionList().get(), "Storewide discount", "Storewide 90", "90");

        JSONObject record = settleTwoPlates(Robolectric.buildActivity(PosActivity.class).setup().get(), db, "Storewide 90", "90");
        assertEquals(10.0, record.getDouble("orderSumPromotionAmount"), 0.001);
        assertEquals(1, record.getJSONArray("orderPromotions").getJSONObject(0).getInt("promotionType"));
    }

    /**
     * Sells two Plates on the [activity]'s till, whose cart shows [promotion], pays the [due] in cash and returns the
     * order's promotion record, as the settlement's builders write it, which holds the promotion.
     */
    private static JSONObject settleTwoPlates(PosActivity activity, SQLiteDatabase db, String promotion, String due) throws Exception {
        StartProgram.type(activity, "6903\n6903\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(promotion, ((TextView) activity.findViewById(R.id.tvQty)).getText().toString());
        assertEquals(Double.parseDouble(due), StartProgram.settlementDue(activity), 0.001);
        StartProgram.payCash(due);
        try (Cursor c = db.rawQuery("select sSpareField2 from T_PRODUCTDOC_HEADER", null)) {
            assertTrue(c.moveToFirst());
            JSONObject record = new JSONObject(c.getString(0));
            assertEquals(promotion, record.getJSONArray("orderPromotions").getJSONObject(0).getString("name"));
            return record;
        }
    }

    /** Shop 61's till (StartProgram.teaAndBunShop) with Plate (Dishes, 50.00, code 6903). */
    private static SQLiteDatabase plateShop() throws Exception {
        StartProgram.useStandInServer();
        SQLiteDatabase db = StartProgram.teaAndBunShop();
        db.execSQL("insert into T_STRING (_id, nShopID, nFieldType, sFieldName, sIsActive) values (7101, 61, 1, 'Dishes', 'Y')");
        StartProgram.insertProduct(db, 8101, 61, "Plate", 7101, 0, 50, 50, 10, "6903");
        return db;
    }

    /** The order details of a sale of two products of which one, Tea, takes part in a product promotion: only Tea's line is marked. */
    @Test
    public void theOrderDetailsMarkOnlyThePromotedLine() throws Exception {
        StartProgram.useStandInServer();
        SQLiteDatabase db = StartProgram.teaAndBunShop();
        PosActivity activity = Robolectric.buildActivity(PosActivity.class).setup().get();
        StartProgram.type(activity, "6901\n6902\n");
        shadowOf(Looper.getMainLooper()).idle();
        Field shared = PosActivity.class.getDeclaredField("rootViewModel");
        shared.setAccessible(true);
        PosActivityProductEntity tea = ((PosActivityRootViewModel) shared.get(activity)).selectedProductsVM.products.getList().get(0);
        assertEquals("Tea", tea.name);
        // Tea's line takes part in a product promotion (a discount one, of 100% so the amounts stay)
        ProductPromotionEntity promotion = new ProductPromotionEntity.ProductPromotionEntityBuilder().promotionId(501).build();
        promotion.setDiscountProduct(true);
        promotion.setProductPromotion(true);
        promotion.setGiftAndDiscountProductInfoEntityArrayList(new ArrayList<>(Collections.singletonList(
                new PromotionProduct.Builder().withPromotionId(501).withDiscountProduct(true).withPromotionDiscount(100).build())));
        tea.setPosActivityProductPromotionEntity(promotion);

        StartProgram.type(activity, "\n");
        shadowOf(Looper.getMainLooper()).idle();
        StartProgram.payCash("15");
        String orderNo;
        long time;
        try (Cursor c = db.rawQuery("select sOrderNo, nDateTime from T_PRODUCTDOC_HEADER", null)) {
            assertTrue(c.moveToFirst());
            orderNo = c.getString(0);
            time = c.getLong(1);
        }

        ViewGroup lines = TransactionDetailsTest.openDetails(orderNo, time, 2).findViewById(R.id.order_details_products);
        String mark = activity.getString(com.ixsalia.db.R.string.pos_product_promotion_mark_disount);
        // the order's header, which holds the promotion records, loads beside its lines
        StartProgram.waitFor(() -> names(lines).stream().anyMatch(name -> name.endsWith(mark)));
        assertEquals(Arrays.asList("Bun", "Tea" + mark), names(lines));
    }

    private static List<String> names(ViewGroup lines) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            names.add(((TextView) lines.getChildAt(i).findViewById(com.ixsalia.db.R.id.product_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }
}
