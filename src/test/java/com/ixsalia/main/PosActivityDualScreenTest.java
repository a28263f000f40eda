/*
 * Turns on the second screen in the shop settings, adds an external display and hands the main
 * screen a hand-built dual-screen service. It then types a product code on the main screen. The
 * customer presentation must be showing, with that product as its single row and an amount
 * containing its price.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.print.dualscreen.DualScreenPresentation;
import com.ixsalia.print.dualscreen.DualScreenService;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;

/** With the second screen on and a customer display attached, the product put in the cart shows on it. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityDualScreenTest {

    @Test
    public void aProductPutInTheCartShowsOnTheCustomerScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The product below is inserted for shop 61, so the shop id has to match for the typed
        // code to find it.
        new PreferenceManager2(app).setShopId("61");
        // Enables product-code entry, which the typed digits plus Enter rely on.
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        AppConfiguration.getShopSettingsHolder().setDualScreenEnabled(true);
        // Gives the presentation an external display to appear on; the qualifier string sets that
        // display's size.
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        // Android creates the bound service and hands its binder to the screen that binds it
        ServiceController<DualScreenService> service = Robolectric.buildService(DualScreenService.class).create();
        // Registering the binder for this component connects any bindService for DualScreenService
        // to this one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DualScreenService.class), service.get().onBind(null));
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // The last argument, 6903, is the code the key presses below type.
        StartProgram.insertProduct(db, 8003, 61, "Juice", 5, 0, 7, 7, 10, "6903");

        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        // Runs the work posted during setup, such as the service connection, before any key is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Each key goes as a down event then an up event; Enter after 6, 9, 0, 3 submits the code
        // 6903.
        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The presentation is reached through its static instance, and null would mean it was
        // never created.
        DualScreenPresentation screen = DualScreenPresentation.getInstance();
        assertNotNull(screen);
        assertTrue(screen.isShowing());
        ListView list = screen.views.listView;
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Juice", ((TextView) row.findViewById(com.ixsalia.db.R.id.product_name)).getText().toString());
        // Only checks that the amount text contains 7, so any formatting around the value passes.
        assertTrue(screen.views.amountView.getText().toString().contains("7"));
        service.destroy();
    }
}
