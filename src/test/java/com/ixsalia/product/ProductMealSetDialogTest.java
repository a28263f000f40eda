package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductSelection;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.OrderSettleCallback;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.PosActivityRootViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The meal set picker at the till: one product picked from a choice group, the fixed group filled alone; the meal set goes to the cart with them. */
@RunWith(RobolectricTestRunner.class)
public class ProductMealSetDialogTest {

    /** The shop's products: Fries, Chips, Cola, and a meal set of one of Fries or Chips with a Cola. */
    private static SQLiteDatabase shopWithABurgerSet(Activity activity) {
        new PreferenceManager2(activity).setShopId("61");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        Object[][] rows = {{9001, "Fries", 0, null}, {9002, "Chips", 0, null}, {9003, "Cola", 0, null},
                {9100, "Burger set", 2, "[{\"selectCount\":1,\"products\":[{\"nProductID\":9001,\"sProductName\":\"Fries\",\"nProductType\":5},"
                        + "{\"nProductID\":9002,\"sProductName\":\"Chips\",\"nProductType\":5}]},"
                        + "{\"products\":[{\"nProductID\":9003,\"sProductName\":\"Cola\",\"nProductType\":5}]}]"}};
        for (Object[] row : rows) {
            db.execSQL("insert into T_PRODUCT (_id,nShopID,sProductName,nProductType,nProductStatus,nFoodCategory,"
                    + "fSalePrice,fDiscountSalePrice,nStockQty,sSpareField3) values (?,61,?,5,600001,?,10,10,10,?)", row);
        }
        return db;
    }

    @Test
    public void aMealSetPickedInThePickerGoesToTheCartWithItsItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shopWithABurgerSet(activity);
        ChargeRecordDb products = new ChargeRecordDb(activity);
        ProductAttributeRuleDao rules = new ProductAttributeRuleDao(activity);
        FoodProductEntity mealSet = (FoodProductEntity) products.queryProduct(9100L);
        ArrayList<ProductSelection> groups = mealSet.obtProductItemOfMealSet(products, rules);
        rules.close();
        products.close();

        PosActivityRootViewModel till = new PosActivityRootViewModel();
        ProductMealSetDialog dialog = new ProductMealSetDialog(activity, picked -> till.productCart.addProduct(picked));
        dialog.bindMealSet(mealSet, groups, new ArrayList<>(), new OrderSettleCallback(false, false, false));
        shadowOf(Looper.getMainLooper()).idle();

        // rows of the list: choice group title, its cells, fixed group title, its cell
        ViewGroup list = dialog.findViewById(com.ixsalia.diamond.R.id.product_list);
        ((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick(); // Chips
        dialog.findViewById(com.ixsalia.db.R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        List<PosActivityProductEntity> cart = till.productCart.getPendingProducts();
        assertEquals(1, cart.size());
        assertEquals("Burger set", cart.get(0).getName());
        assertEquals("Chips,Cola", cart.get(0).getStrMealsetProductNameList());
    }

    /** The picker's sell-off check: a meal set whose item has less left to sell than it takes is refused. */
    @Test
    public void aMealSetWithAnItemSoldOffBelowItsQuantityIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = shopWithABurgerSet(activity);
        ChargeRecordDb products = new ChargeRecordDb(activity);
        FoodProductEntity mealSet = (FoodProductEntity) products.queryProduct(9100L);
        products.close();
        mealSet.beginAppendProductItem();
        mealSet.setProductListOfMealSet(null, new ArrayList<>(List.of(new ProductEntity(9001, "Fries", 1d),
                new ProductEntity(9003, "Cola", 1d))));
        // Fries: one left to sell (sell-off state 2), then sold out (state 1, none left)
        db.execSQL("insert into t_product_ext2 (_id,nShopID,nSpareField2,fSpareField1) values (9001,61,2,1)");
        assertTrue(PosControl.checkSellOffMealSet(activity, mealSet));
        db.execSQL("update t_product_ext2 set nSpareField2=1, fSpareField1=0 where _id=9001");
        assertFalse(PosControl.checkSellOffMealSet(activity, mealSet));
    }
}
