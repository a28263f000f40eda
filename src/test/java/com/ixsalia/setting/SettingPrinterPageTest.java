/*
 * Robolectric tests that reach printer-related screens from the settings hub's printer page
 * through openFromPrinterPage, building each screen from the intent the hub started. storeSale
 * puts one sale for shop 31 into T_PRODUCTDOC, and the receipt and kitchen previews show that
 * sale. The kitchen test also saves a printer config pointing at a local ServerSocket and reads
 * what the test print sends to it. The customer display tests turn adverts off first, then check
 * the member switch and that recreation keeps a single page.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.print.LoopbackPrinter;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.dualscreen.DualScreenSettingFragment;
import com.ixsalia.print.dualscreen.DualScreenSettingsActivity;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.print.usage.kitchen.KitchenPreviewActivity;
import com.ixsalia.print.usage.receipt.ReceiptPreviewActivity;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

/** Receipt settings: the settings hub's printer page opens them; the preview shows the shop's newest sale with the footer typed, and save keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingPrinterPageTest {

    @Test
    public void receiptSettingsFromThePrinterPageKeepTheFooter() {
        Context context = RuntimeEnvironment.getApplication();
        // The sale is stored before the screen is built, so the preview has a sale to render.
        storeSale(context);
        ReceiptPreviewActivity screen = Robolectric.buildActivity(ReceiptPreviewActivity.class, openFromPrinterPage(R.id.usage_receipt))
                .setup().get();
        // The footer goes into the row's right edit field, and the preview is read right after, so
        // the preview must follow the typed text without a save.
        View footerRow = screen.findViewById(R.id.layout_footer);
        ((EditText) footerRow.findViewById(R.id.item_layout_et_right)).setText("Thank you");
        String preview = ((TextView) screen.findViewById(R.id.tv_preview)).getText().toString();
        // Each assertion passes the preview as its message, so a failure prints the whole preview
        // text.
        assertTrue(preview, preview.contains("Green tea"));
        assertTrue(preview, preview.contains("Thank you"));

        // The title bar's help button acts as save here: the screen must finish and the store must
        // then load the typed footer.
        screen.findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Thank you", ReceiptSettingsStore.getInstance(context).load().getBottom());
    }

    /** Customer display settings: with adverts off the page says so; the member switch is kept. */
    @Test
    public void customerDisplaySettingsFromThePrinterPageKeepTheMemberSwitch() {
        AppConfiguration.ShopSettingsHolder().setPlayDualScreenAdvert(false);
        DualScreenSettingsActivity screen = Robolectric.buildActivity(DualScreenSettingsActivity.class,
                openFromPrinterPage(R.id.screen_settings)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the fragment transaction run; with adverts off, the first fragment must be
        // the settings fragment.
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof DualScreenSettingFragment);

        // The member switch is the checkbox inside the show-member row, and clicking it must leave
        // the member flag stored as true in the db helper.
        screen.findViewById(R.id.layout_show_member).findViewById(R.id.item_layout_cb_right).performClick();
        assertTrue(RootApplication.getDbHelper().isDualScreenShowMember());
    }

    /** Customer display settings recreated (the screen turned): the restored page is not doubled by a second one. */
    @Test
    public void customerDisplaySettingsRecreatedShowOnePage() {
        AppConfiguration.ShopSettingsHolder().setPlayDualScreenAdvert(false);
        ActivityController<DualScreenSettingsActivity> screen = Robolectric.buildActivity(DualScreenSettingsActivity.class,
                openFromPrinterPage(R.id.screen_settings)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreated only after idling, so the first page is already in place; the container must
        // then hold one child, not the restored page plus a new one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    /** Kitchen usage preview: the printer page's kitchen entry shows the newest sale's slip and prints it on the kitchen printer. */
    @Test
    public void kitchenPreviewFromThePrinterPagePrintsTheSampleSlip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeSale(context);
        // Port 0 lets the system pick a free port on the loopback address with a backlog of 4, and
        // try-with-resources closes the socket even when an assertion fails.
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            // A single config sends the kitchen usage, with all four selection lists empty, to a
            // network printer at the loopback address on the socket's port.
            PrinterUsageStore.getInstance(context).saveConfigs(new ArrayList<>(Collections.singletonList(new PrinterUsageConfig(
                    new NetworkPrinter("127.0.0.1", printer.getLocalPort()), new UsageSelections.KitchenUsageSelection(
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>())))));
            KitchenPreviewActivity screen = Robolectric.buildActivity(KitchenPreviewActivity.class, openFromPrinterPage(R.id.usage_kitchen))
                    .setup().get();
            String preview = ((TextView) screen.findViewById(R.id.tv_preview)).getText().toString();
            // The preview must show the stored sale's order number S1216001.
            assertTrue(preview, preview.contains("S1216001"));

            screen.findViewById(R.id.btn_test_print).performClick();
            // The ServerSocket timeout bounds accept calls made on it to 10000 ms, so a print that
            // never connects ends the test instead of hanging it.
            printer.setSoTimeout(10000);
            // Reads what the print connection sends until the product name shows up, then checks
            // that it is there.
            String printed = LoopbackPrinter.readUntil(printer, "Green tea");
            assertTrue(printed, printed.contains("Green tea"));
        }
    }

    /**
     * Sets shop 31 and inserts one sale line: two of product 7 at 3.5 each with 7 received, order
     * S1216001, stamped with the current time; the two type codes are stored as given.
     */
    private static void storeSale(Context context) {
        new PreferenceManager2(context).setShopId("31");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fPrice, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100001, 300002, 7, 'Green tea', 2, 3.5, 7, 'S1216001', ?)", new Object[]{System.currentTimeMillis()});
    }

    /** Opens the settings hub on its printer page, presses the row and gives the screen it starts. */
    private static Intent openFromPrinterPage(int row) {
        // The printer fragment must be found by its class name used as tag before a row is
        // clicked, so a click on the wrong page fails here.
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_printer);
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag(SettingPrinterFragment.class.getName()));
        hub.findViewById(row).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }
}
