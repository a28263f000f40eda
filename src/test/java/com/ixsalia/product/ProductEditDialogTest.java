/*
 * Tests ProductEditDialog hosted in a SettingTaxActivity. The first test fills the dialog with
 * populate, then checks the shown name and price and how isUnchanged compares an array of field
 * values with what was loaded. The second saves a price edit through StandInServer and reads
 * T_PRODUCT back. The third opens the unit picker, recreates the activity and works with the
 * picker that the fragment manager restored. The after hook undoes the trampoline scheduler
 * handlers that the first test installs.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.product.unit.ProductUnitSelectDialog;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import stubs.server.StandInServer;

/**
 * The product dialog opened on a product shows its values, and only a real edit (here the
 * stock alone) counts as a change to write.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductEditDialogTest {

    @After
    public void resetSchedulers() {
        // Reset after every test, so the trampoline handlers set in the first test do not carry
        // over to the others.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void loadedProductIsShownAndAStockEditCounts() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        SettingTaxActivity activity = Robolectric.buildActivity(SettingTaxActivity.class).setup().get();
        new PreferenceManager2(activity).setShopId("21");

        ProductEditDialog dialog = new ProductEditDialog(activity, () -> { }, true, true, true, true);
        // The values "Tea", "12.50", "3", "6901" and "10" reappear in the arrays passed to
        // isUnchanged below.
        dialog.populate("501", "Tea", "", "7", "Drinks", "3", true, "12.50", "6901", "10", 0L,
                new ArrayList<>(), 0, false, false, "", new ArrayList<>());
        // Runs posted main-looper work so the views show the loaded values.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tea", ((TextView) dialog.findViewById(com.ixsalia.infrastructure.R.id.name)).getText().toString());
        assertEquals("12.50", ((TextView) dialog.findViewById(com.ixsalia.infrastructure.R.id.price)).getText().toString());

        // name, price, qty, code, member price, name2, weighed, platform verification, unit
        assertTrue(dialog.isUnchanged(new String[]{"Tea", "12.5", "3", "6901", "10", "", "false", "false", "0"}));
        // The price "12.5" above matched the loaded "12.50". Here only the quantity changes, from
        // 3 to 5, and that alone counts as a change.
        assertFalse(dialog.isUnchanged(new String[]{"Tea", "12.5", "5", "6901", "10", "", "false", "false", "0"}));
        // A changed name on its own is also a change.
        assertFalse(dialog.isUnchanged(new String[]{"Green tea", "12.5", "3", "6901", "10", "", "false", "false", "0"}));
    }

    /** An edit saved from the dialog keeps the product's second name, which this edition shows no row for. */
    @Test
    public void aSavedEditKeepsTheSecondName() throws Exception {
        StartProgram.useStandInServer();
        // The finally block stops StandInServer even when an assertion fails.
        try {
            StartProgram.signInShop("21");
            SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
            // Inserts product 501 with the same values that populate gets below, so the saved row
            // differs only in what the test edits.
            StartProgram.insertProduct(db, 501, 21, "Tea", 7, 0, 12.5, 10, 3, "6901");
            // sSpareField5 holds the second name that the save must carry over, and populate is
            // given the same "Cha".
            db.execSQL("update T_PRODUCT set sSpareField5='Cha' where _id=501");
            SettingTaxActivity activity = Robolectric.buildActivity(SettingTaxActivity.class).setup().get();
            ProductEditDialog dialog = new ProductEditDialog(activity, () -> { }, true, true, true, true);
            dialog.populate("501", "Tea", "Cha", "7", "Drinks", "3", true, "12.50", "6901", "10", 0L,
                    new ArrayList<>(), 0, false, false, "", new ArrayList<>());

            ((EditText) dialog.findViewById(com.ixsalia.infrastructure.R.id.price)).setText("13");
            dialog.findViewById(com.ixsalia.infrastructure.R.id.sure).performClick();
            // waitFor polls until the dialog has closed, so the row is read only after that.
            StartProgram.waitFor(() -> !dialog.isShowing());

            try (Cursor c = db.rawQuery("select fSalePrice, sSpareField5 from T_PRODUCT where _id=501", null)) {
                assertTrue(c.moveToFirst());
                // The price is 13.0 from the edit, and the second name is still "Cha".
                assertEquals(13.0, c.getDouble(0), 0);
                assertEquals("Cha", c.getString(1));
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** The unit dialog open when the screen turns comes back, and its "no taste" row then just closes it. */
    @Test
    public void theUnitDialogComesBackAfterTheScreenTurns() throws Exception {
        StartProgram.useStandInServer();
        try {
            StartProgram.signInShop("21");
            ActivityController<SettingTaxActivity> screen = Robolectric.buildActivity(SettingTaxActivity.class).setup();
            ProductEditDialog dialog = new ProductEditDialog(screen.get(), () -> { }, true, true, true, true);
            dialog.populate("501", "Tea", "", "7", "Drinks", "3", true, "12.50", "6901", "10", 0L,
                    new ArrayList<>(), 0, false, false, "", new ArrayList<>());
            // Opens the unit picker, and idling lets its fragment transaction commit before the
            // recreate.
            dialog.findViewById(com.ixsalia.infrastructure.R.id.ll_product_unit).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // recreate destroys and rebuilds the activity, so the picker must come back through
            // the new activity's fragment manager under the empty tag.
            screen.recreate();
            DialogFragment units = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("");
            assertTrue(units instanceof ProductUnitSelectDialog);
            // Clicking i_default_item and idling must remove the picker.
            units.requireView().findViewById(com.ixsalia.infrastructure.R.id.i_default_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No fragment is left under that tag, so the picker has closed.
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(""));
        } finally {
            StandInServer.stop();
        }
    }
}
