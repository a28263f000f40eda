package com.ixsalia.main.module.productpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The product search panel (nothing in the first commit shows it; its host, the product pool, is not there): shown on
 * its view, each typed letter searches the shop's products, the rows list the matches, and tapping one hands that
 * product to the panel's listener; cancel hides the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductQueryPanelTest {

    @Test
    public void typingSearchesTheProductsAndTappingOneHandsItOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PreferenceManager2(activity).setShopId("71");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8711, 71, "Green Tea", 5, 0, 8, 8, 10, "6971");
        StartProgram.insertProduct(db, 8712, 71, "Coffee", 5, 0, 8, 8, 10, "6972");
        // the search by name (with product codes on, the panel searches codes)
        AppConfiguration.getInstance().setProductCodeEnabled(false);
        View root = LayoutInflater.from(activity).inflate(R.layout.pos_activity_product_query, null);
        activity.setContentView(root);
        List<ProductEntity> picked = new ArrayList<>();
        List<Boolean> shown = new ArrayList<>();
        ProductQueryPanel panel = new ProductQueryPanel(activity, root, new ProductQueryPanel.ProductQueryListener() {
            @Override
            public void onProductSelected(ProductEntity product) {
                picked.add(product);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                shown.add(visible);
            }
        });
        assertFalse(panel.isShowing());

        panel.show(1);
        assertTrue(panel.isShowing());
        ListView rows = root.findViewById(R.id.product_query_body);
        // showing searches the empty query (every product); a search whose thread starts running later wins, so type
        // once that search has answered, as a cashier does
        StartProgram.waitFor(() -> rows.getAdapter().getCount() == 3);
        ((EditText) root.findViewById(R.id.product_query_edit)).setText("Tea");
        // the list's first row is its header
        StartProgram.waitFor(() -> rows.getAdapter().getCount() == 2);
        ProductEntity tea = (ProductEntity) rows.getItemAtPosition(1);
        assertEquals("Green Tea", tea.nameOfListShow);

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        assertEquals(1, picked.size());
        assertEquals(8711L, picked.get(0).ID);

        root.findViewById(R.id.product_query_cancel).performClick();
        assertFalse(panel.isShowing());
        assertEquals(List.of(true, false), shown);
    }
}
