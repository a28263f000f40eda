/*
 * Types an unknown code and then a known one through StartProgram.type, then reads the cart
 * through the view model of the fragment tagged product_code. The unknown code should leave the
 * cart empty and show the no-product message; the known code should add one line priced 12.
 */
package com.ixsalia.main.module.productcode;

import static com.ixsalia.start.StartProgram.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.module.productcart.ProductCartBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A code typed (or scanned) on the till's keyboard finds the shop's product and puts it in the cart. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityProductCodeFragmentTest {

    @Test
    public void aTypedCodeAddsItsProductAndAnUnknownCodeSaysNoProduct() {
        // Shop 31's product Tea carries code 690123. The unknown code below differs only in its
        // last digits.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("31");
        ChargeRecordDb db = new ChargeRecordDb(RuntimeEnvironment.getApplication());
        db.addProduct("7001", "Tea", "5", "12", "10", "690123", "", "", "400001");
        db.close();
        AppConfiguration.getInstance().setProductCodeEnabled(true);

        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        PosActivityProductCodeFragment panel = (PosActivityProductCodeFragment)
                pos.getSupportFragmentManager().findFragmentByTag("product_code");
        TextView codeText = pos.findViewById(R.id.product_code_show_text);

        type(pos, "690999\n");
        // The unknown code leaves its message in the code display, and nothing is added.
        assertEquals(pos.getString(R.string.pos_product_code_no_product), codeText.getText().toString());
        assertEquals(0, panel.viewModel.cart.items.getList().size());

        type(pos, "690123\n");
        // A found code hides the code display panel.
        assertEquals(View.GONE, pos.findViewById(R.id.product_code_show_l).getVisibility());
        List<ProductCartBinder.CartItem> lines = panel.viewModel.cart.items.getList();
        assertEquals(1, lines.size());
        assertEquals("Tea", ((ProductCartBinder.CartItem.ProductCartItem) lines.get(0)).product.getName());
        assertEquals(12.0, ((ProductCartBinder.CartItem.ProductCartItem) lines.get(0)).product.getSalesPrice(), 1e-9);
    }
}
