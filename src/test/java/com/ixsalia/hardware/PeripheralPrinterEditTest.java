/*
 * Stores one network printer whose kitchen usage ignores product type 3, opens the peripheral
 * list, clicks the row's monitor view and follows the started intent into PrinterEditActivity.
 * There, the kitchen-range button starts KitchenPrintRangeActivity for a result, carrying the
 * current ignore list. A result with types 3 and 8 must leave the stored configuration holding
 * that new list. The usage store is the shared state: the list reads it and the edit screen writes
 * it.
 */
package com.ixsalia.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.type.KitchenPrintRangeActivity;
import com.ixsalia.print.type.PrinterEditActivity;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The peripheral list shows a configured kitchen printer; its view opens the printer's edit screen, where a new product range is stored with the printer. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralPrinterEditTest {

    @Test
    public void kitchenPrinterRangeIsEditedFromThePeripheralList() {
        Context context = RuntimeEnvironment.getApplication();
        PrinterUsageStore store = PrinterUsageStore.getInstance(context);
        // The second list, holding 3L, is the product type ignore list that the range screen later
        // receives; the other three lists are empty.
        UsageSelections kitchen = new UsageSelections.KitchenUsageSelection(new ArrayList<>(),
                Collections.singletonList(3L), new ArrayList<>(), new ArrayList<>());
        store.saveConfigs(new ArrayList<>(Collections.singletonList(
                new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", 9100), kitchen))));

        PeripheralDeviceListActivity list = Robolectric.buildActivity(PeripheralDeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.peripheral_device_list);
        // Row 0 is the only configured device; getView builds it outside layout so that its child
        // view can be clicked.
        View row = devices.getAdapter().getView(0, null, devices);
        row.findViewById(R.id.hardware_monitor_view).performClick();
        // Under Robolectric the click only records the intent. The edit screen is then built from
        // that same intent, so it opens the same printer.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(PrinterEditActivity.class.getName(), edit.getComponent().getClassName());

        PrinterEditActivity screen = Robolectric.buildActivity(PrinterEditActivity.class, edit).setup().get();
        // The usage label shows the kitchen usage name, showing that the screen loaded the stored
        // config.
        assertEquals(screen.getString(R.string.printer_usage_kitchen),
                ((TextView) screen.findViewById(R.id.printer_edit_usages)).getText().toString());
        screen.findViewById(R.id.printer_edit_kitchen_range).performClick();
        ShadowActivity.IntentForResult range = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(KitchenPrintRangeActivity.class.getName(), range.intent.getComponent().getClassName());
        // getIgnoreListFromIntent reads the extra back, showing the range screen starts with type
        // 3 ignored.
        assertEquals(Collections.singletonList(3L), KitchenPrintRangeActivity.getIgnoreListFromIntent(range.intent));

        // receiveResult delivers the result to the edit screen as if the range screen had returned
        // OK with types 3 and 8.
        shadowOf(screen).receiveResult(range.intent, Activity.RESULT_OK,
                new Intent().putExtra("PRODUCT_TYPE_IGNORE_LIST", new ArrayList<>(Arrays.asList(3L, 8L))));
        // Reloading from the store shows that the edit screen saved the new list, not just held
        // it.
        UsageSelections.KitchenUsageSelection stored = (UsageSelections.KitchenUsageSelection)
                store.loadConfigs().get(0).getUsageSelection(PrintDestination.KITCHEN);
        assertEquals(Arrays.asList(3L, 8L), stored.getProductTypeIgnoreList());
    }
}
