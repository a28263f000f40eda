/*
 * Checks how OrderSettlementHelper.buildProductTableEntities turns a recipe of raw materials into
 * product-document rows. Each material's per-product quantity is multiplied by the line's product
 * count. Materials that come to zero get no row. Each row takes its fields from the material, the
 * document type, the settlement's record id (one more for each row) and a template row. A negative
 * count, as on a return, still gives positive quantities.
 */
package app.pos.order;

import static org.junit.Assert.assertEquals;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.RawMaterialItem;
import com.ixsalia.db.entity.TradeEntity;
import com.ixsalia.main.PosActivitySettementEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The raw-material rows a settlement's product line adds to the order's product document. */
@RunWith(RobolectricTestRunner.class)
public class SettlementMaterialRowsTest {

    /**
     * Three materials, with salt at a quantity of 0 per product so that one row is expected to be
     * dropped.
     */
    private static ArrayList<RawMaterialItem> recipe() {
        ArrayList<RawMaterialItem> items = new ArrayList<>();
        // id, name, -, -, unit, unit name, quantity per product (fQuantity)
        items.add(new RawMaterialItem(501, "flour", 0, 0, 7, "kg", 0.2));
        items.add(new RawMaterialItem(502, "salt", 0, 0, 7, "kg", 0));
        items.add(new RawMaterialItem(503, "sugar", 0, 0, 7, "kg", 0.05));
        return items;
    }

    @Test
    public void eachMaterialGetsARowOfItsQuantityTimesTheProductsAndEmptyOnesNone() {
        // The settlement's record id, 777, is where the row ids start.
        PosActivitySettementEntity settlement = new PosActivitySettementEntity(true, new ArrayList<PosActivityProductEntity>(), 30.0);
        settlement.setRecordID(777L);
        TradeEntity template = new TradeEntity();
        template.setServerId(300002L); // a sale takes stock out
        ArrayList<RawMaterialItem> items = recipe();
        // The same type id is expected back on every row as its user id.
        long type = SettlementDocBuilder.INSTANCE.getTypeIdDiscountSettlement();

        // The arguments are the recipe, a count of 3 products, the type, the settlement, null, 1L
        // and the template row.
        ArrayList<TradeEntity> rows = OrderSettlementHelper.INSTANCE.buildProductTableEntities(
                items, 3.0, type, settlement, null, 1L, template);

        // Two rows: salt comes to 0 × 3 = 0 and is left out, leaving flour and sugar in recipe
        // order.
        assertEquals(2, rows.size());
        TradeEntity flour = rows.get(0);
        // Flour: 0.2 per product × 3 products = 0.6.
        assertEquals(0.6, flour.getPayAmount(), 1e-9);
        // The material id goes to the sequence, its name to the memo and its unit name to the
        // cashier name.
        assertEquals(501L, flour.getSequence());
        assertEquals("flour", flour.getMemo());
        assertEquals("kg", flour.getCashierName());
        assertEquals(type, flour.getUserId());
        // The first row takes the settlement's record id, 777.
        assertEquals(777L, flour.getShopId());
        // The server id is copied from the template row.
        assertEquals(300002L, flour.getServerId());
        assertEquals(1L, flour.getStatus());
        assertEquals(100.0, flour.getRawAmount(), 1e-9);
        // Sugar: 0.05 × 3 = 0.15.
        assertEquals(0.15, rows.get(1).getPayAmount(), 1e-9);
        assertEquals(778L, rows.get(1).getShopId()); // each row takes the next id

        // The same recipe on a later line of 1 item uses that line's quantity, not the first one's.
        rows = OrderSettlementHelper.INSTANCE.buildProductTableEntities(items, 1.0, type, settlement, null, 1L, template);
        // With a count of 1, flour gives 0.2 × 1 = 0.2, so no quantity from the earlier call of 3
        // is carried over.
        assertEquals(0.2, rows.get(0).getPayAmount(), 1e-9);
        assertEquals(0.05, rows.get(1).getPayAmount(), 1e-9);
    }

    @Test
    public void aReturnedProductGivesPositiveQuantitiesToo() {
        PosActivitySettementEntity settlement = new PosActivitySettementEntity(false, new ArrayList<PosActivityProductEntity>(), -10.0);
        ArrayList<TradeEntity> rows = OrderSettlementHelper.INSTANCE.buildProductTableEntities(
                recipe(), -2.0, SettlementDocBuilder.INSTANCE.getTypeIdDiscountSettlement(), settlement, null, 1L, new TradeEntity());
        // A count of -2 gives 0.2 × 2 = 0.4 and 0.05 × 2 = 0.1, both positive.
        assertEquals(0.4, rows.get(0).getPayAmount(), 1e-9);
        assertEquals(0.1, rows.get(1).getPayAmount(), 1e-9);
    }
}
