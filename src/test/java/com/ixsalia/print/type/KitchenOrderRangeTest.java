/*
 * Drives the kitchen printer's order type range through PrinterEditActivity. A network printer
 * config with four empty lists is saved to PrinterUsageStore, and the edit screen is opened on it.
 * Its order range row must start KitchenOrderPrintRangeActivity for a result. The range screen is
 * then built from that same intent, one order type is switched off and confirmed, and its result
 * intent is handed back to the edit screen. The test ends by reading the store again, so it checks
 * that the edit screen writes the ignore list through to storage, not only that the range screen
 * returns it.
 */
package com.ixsalia.print.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Order types: the kitchen printer's edit screen opens its order type range; the takeaway type switched off
 * there comes back as ignored and is stored with the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenOrderRangeTest {

    @Test
    public void anOrderTypeSwitchedOffIsStoredAsIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        PrinterUsageStore store = PrinterUsageStore.getInstance(context);
        PrinterUsageConfig config = new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", 9100),
                new UsageSelections.KitchenUsageSelection(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        // Saving first puts this config into the store, where the final loadConfigs reads it back
        // at index 0.
        store.saveConfigs(new ArrayList<>(Collections.singletonList(config)));

        PrinterEditActivity edit = Robolectric.buildActivity(PrinterEditActivity.class,
                PrinterEditActivity.newIntent(context, config)).setup().get();
        edit.findViewById(R.id.printer_edit_order_range).performClick();
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target class here and reuses the intent below.
        assertEquals(KitchenOrderPrintRangeActivity.class.getName(), open.intent.getComponent().getClassName());

        // Building from open.intent passes whatever extras the edit screen put into it.
        KitchenOrderPrintRangeActivity range = Robolectric.buildActivity(KitchenOrderPrintRangeActivity.class, open.intent)
                .setup().get();
        ListView types = range.findViewById(R.id.lvKitchenPrint);
        // row 0 is the list's header; the second order type (the WeChat shop's takeaway) is switched off
        View row = types.getAdapter().getView(2, null, types);
        assertEquals("微店外卖", ((TextView) row.findViewById(R.id.tvProductType)).getText().toString());
        row.findViewById(R.id.item_container).performClick();
        range.findViewById(R.id.ui_titlebar_help_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());

        // receiveResult delivers the range screen's result to the edit screen as if the range
        // screen had just finished.
        shadowOf(edit).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        UsageSelections.KitchenUsageSelection stored = (UsageSelections.KitchenUsageSelection)
                store.loadConfigs().get(0).getUsageSelection(PrintDestination.KITCHEN);
        // The switched-off type has id 2, so the order ignore list, empty in the saved config, now
        // holds only 2L.
        assertEquals(Collections.singletonList(2L), stored.getOrderIgnoreList());
    }
}
