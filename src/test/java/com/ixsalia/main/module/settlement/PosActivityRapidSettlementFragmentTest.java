package com.ixsalia.main.module.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.OnlinePayDialog;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The quick settlement (another version's settlement module; nothing in this version adds it): hosted on the main
 * screen in the cash settlement's place, settling a scanned product opens the scan-code pay dialog for the cart's
 * amount and keeps the till from settling twice; cancelling it lets the till settle again.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityRapidSettlementFragmentTest {

    /** The main screen with the quick settlement in the cash settlement's place, a product "Tea" (12.00, code 6970). */
    public static PosActivityRootViewModel openTill(PosActivity[] pos) throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("70");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8701, 70, "Tea", 5, 0, 12, 12, 10, "6970");
        pos[0] = Robolectric.buildActivity(PosActivity.class).setup().get();
        Field shared = PosActivity.class.getDeclaredField("rootViewModel");
        shared.setAccessible(true);
        PosActivityRootViewModel rootVm = (PosActivityRootViewModel) shared.get(pos[0]);
        FragmentManager fm = pos[0].getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag("settlement"))
                .add(new PosActivityRapidSettlementFragment(rootVm), "settlement").commitNow();
        return rootVm;
    }

    /** The scanner types the product's code and Enter (it joins the cart), then Enter settles. */
    public static OnlinePayDialog scanAndSettle(PosActivity pos) {
        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (OnlinePayDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settlingOpensTheScanCodePayForTheCartsAmount() throws Exception {
        PosActivity[] pos = new PosActivity[1];
        PosActivityRootViewModel rootVm = openTill(pos);

        OnlinePayDialog pay = scanAndSettle(pos[0]);
        assertTrue(pay.isShowing());
        assertEquals(12.0, Double.parseDouble(pay.getPaymentManager().getReceivedAmountText()), 0.001);
        TextView title = pay.findViewById(com.ixsalia.payment.R.id.tv_title);
        assertEquals(pos[0].getString(com.ixsalia.util.R.string.pos_sweep_code_payment), title.getText().toString());
        assertFalse(rootVm.settleEnabled.getValue());

        pay.findViewById(com.ixsalia.payment.R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isShowing());
        assertTrue(rootVm.settleEnabled.getValue());
        assertEquals(1, rootVm.selectedProductsVM.products.getList().size());
    }
}
