/*
 * Saves one network printer with an empty kitchen usage, then opens its edit screen and, for a
 * result, its advanced settings screen. The two activities are built separately, so the test
 * finishes the advanced screen, reads its result code and intent, and hands them to the edit
 * screen through receiveResult. Only then is the store reloaded, and the raster flag must be off.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixsalia.diamond.R;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.type.PrinterEditActivity;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Advanced printer settings: the printer's edit screen opens its advanced settings; raster printing switched
 * off there is stored with the printer when the screen is left (a network printer has no flow control row).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedPrinterSettingsTest {

    @Test
    public void rasterSwitchedOffIsStoredWithThePrinter() {
        Context context = RuntimeEnvironment.getApplication();
        PrinterUsageStore store = PrinterUsageStore.getInstance(context);
        PrinterUsageConfig config = new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", 9100),
                new UsageSelections.KitchenUsageSelection(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        // The store holds only this config, so get(0) after the reload is this printer. A new
        // NetworkPrinter supports raster, as the next line asserts.
        store.saveConfigs(new ArrayList<>(Collections.singletonList(config)));
        assertTrue(config.getPrinter().isSupportRaster());

        PrinterEditActivity edit = Robolectric.buildActivity(PrinterEditActivity.class,
                PrinterEditActivity.newIntent(context, config)).setup().get();
        edit.findViewById(R.id.printer_edit_advanced).performClick();
        // The advanced row starts the settings screen for a result. Its intent is used to build
        // that screen.
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AdvancedPrinterSettingsActivity.class.getName(), open.intent.getComponent().getClassName());

        AdvancedPrinterSettingsActivity advanced = Robolectric.buildActivity(AdvancedPrinterSettingsActivity.class, open.intent)
                .setup().get();
        // The flow control row is hidden for a network printer.
        assertEquals(View.GONE, advanced.findViewById(R.id.layout_flow_control).getVisibility());
        IconFontToggleButton raster = advanced.findViewById(R.id.layout_support_raster).findViewById(R.id.item_layout_cb_right);
        // Setting the toggle directly leaves the store unchanged; the new value only leaves this
        // screen through its result.
        raster.setChecked(false);
        advanced.finish(); // left by back, which finishes it (the screen is not its task's root)
        // Finishing still sets RESULT_OK, so the edit screen takes the change.
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());

        // The store shows the change only after this result reaches the edit screen.
        shadowOf(edit).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());
        assertFalse(store.loadConfigs().get(0).getPrinter().isSupportRaster());
    }
}
