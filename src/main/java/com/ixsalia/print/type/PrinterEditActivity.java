/*
 * Shows one printer's usage description and opens the screens that edit it: advanced settings,
 * three kitchen ignore lists, and a network or USB diagnosis. The config field is the state that
 * the click handlers, onActivityResult and save all share. Each accepted result replaces either
 * the printer or the whole kitchen usage selection in config. save then writes config over its
 * stored entry and refreshes the description.
 */
package com.ixsalia.print.type;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.AdvancedPrinterSettingsActivity;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.model.type.usb.UsbPrinter;
import com.ixsalia.print.type.net.NetPrinterDiagnoseActivity;
import com.ixsalia.print.type.usb.UsbPrinterDiagnoseActivity;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * One configured printer (the peripheral list's printer entry): its usages, and the screens that
 * edit it: advanced settings, the product types, order types and table areas a kitchen printer
 * prints, and the diagnosis of a network or USB printer. What those screens return is stored with the printer at once.
 */
public class PrinterEditActivity extends ActivityRoot {
    private static final String EXTRA_CONFIG = "printerUsageConfig";
    private static final int REQUEST_ADVANCED = 1;
    private static final int REQUEST_KITCHEN_RANGE = 2;
    private static final int REQUEST_ORDER_RANGE = 3;
    private static final int REQUEST_AREA_RANGE = 4;

    private PrinterUsageConfig config;

    public static Intent newIntent(Context context, PrinterUsageConfig config) {
        Intent intent = new Intent(context, PrinterEditActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a config there is nothing to show or edit, so the screen closes and the return
        // stops onCreate before any view reads config.
        config = (PrinterUsageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            finish();
            return;
        }
        setContentViewSetCustomTitle(R.layout.activity_printer_edit);
        setTitleTextView(config.getPrinter().getName());
        showConfig();

        findViewById(R.id.printer_edit_advanced).setOnClickListener(v ->
                startActivityForResult(AdvancedPrinterSettingsActivity.createIntent(this, config.getPrinter()), REQUEST_ADVANCED));

        UsageSelections kitchen = config.getUsageSelection(PrintDestination.KITCHEN);
        View kitchenRange = findViewById(R.id.printer_edit_kitchen_range);
        // instanceof is false for null as well, so a printer without a kitchen usage selection of
        // this kind gets no range rows.
        kitchenRange.setVisibility(kitchen instanceof UsageSelections.KitchenUsageSelection ? View.VISIBLE : View.GONE);
        // The handler reads config again at click time, not the local kitchen value, so after a
        // result has replaced the selection the next screen opens with the current list.
        kitchenRange.setOnClickListener(v -> startActivityForResult(KitchenPrintRangeActivity.createIntent(this,
                ((UsageSelections.KitchenUsageSelection) config.getUsageSelection(PrintDestination.KITCHEN)).getProductTypeIgnoreList()),
                REQUEST_KITCHEN_RANGE));
        View orderRange = findViewById(R.id.printer_edit_order_range);
        // The order and area rows copy the kitchen row's visibility, so their handlers' casts only
        // run when that row is shown, that is, when the selection is a KitchenUsageSelection.
        orderRange.setVisibility(kitchenRange.getVisibility());
        orderRange.setOnClickListener(v -> startActivityForResult(KitchenOrderPrintRangeActivity.newIntent(this,
                ((UsageSelections.KitchenUsageSelection) config.getUsageSelection(PrintDestination.KITCHEN)).getOrderIgnoreList()),
                REQUEST_ORDER_RANGE));
        View areaRange = findViewById(R.id.printer_edit_area_range);
        areaRange.setVisibility(kitchenRange.getVisibility());
        areaRange.setOnClickListener(v -> startActivityForResult(KitchenNewAreaIgnoreActivity.newIntent(this,
                ((UsageSelections.KitchenUsageSelection) config.getUsageSelection(PrintDestination.KITCHEN)).getOpenTableAreaIgnoreList()),
                REQUEST_AREA_RANGE));

        PrinterConfig printer = config.getPrinter();
        View diagnose = findViewById(R.id.printer_edit_diagnose);
        // Only network and USB printers can be diagnosed; any other kind hides the row.
        diagnose.setVisibility(printer instanceof NetworkPrinter || printer instanceof UsbPrinter ? View.VISIBLE : View.GONE);
        diagnose.setOnClickListener(v -> {
            // The printer is checked again on click because an advanced settings result may have
            // replaced it after onCreate.
            if (config.getPrinter() instanceof NetworkPrinter) {
                startActivity(new Intent(this, NetPrinterDiagnoseActivity.class)
                        .putExtra("ip", ((NetworkPrinter) config.getPrinter()).getAddress()));
            } else if (config.getPrinter() instanceof UsbPrinter) {
                UsbPrinter usb = (UsbPrinter) config.getPrinter();
                startActivity(UsbPrinterDiagnoseActivity.createIntent(this, usb.getVendorId(), usb.getProductId()));
            }
        });
    }

    private void showConfig() {
        ((TextView) findViewById(R.id.printer_edit_usages)).setText(PrinterManager.getInstance(this).getUsageDescription(config));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one that returns no intent leaves config and the store as they
        // were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADVANCED) {
            // Advanced settings hands back the whole edited printer under "printerInfo"; a missing
            // one keeps the current printer.
            PrinterConfig printer = (PrinterConfig) data.getSerializableExtra("printerInfo");
            if (printer != null) {
                config.setPrinter(printer);
                save();
            }
        } else if (requestCode == REQUEST_AREA_RANGE) {
            // A new selection is built with the type selection, product type list and order list
            // kept, and only the area list replaced; nothing is saved unless both the result list
            // and the current selection exist.
            UsageSelections.KitchenUsageSelection kitchen = (UsageSelections.KitchenUsageSelection) config.getUsageSelection(PrintDestination.KITCHEN);
            List<Long> ignoreList = KitchenNewAreaIgnoreActivity.getIgnoreList(data);
            if (ignoreList != null && kitchen != null) {
                config.putUsageSelection(new UsageSelections.KitchenUsageSelection(kitchen.getTypeSelection(),
                        kitchen.getProductTypeIgnoreList(), kitchen.getOrderIgnoreList(), ignoreList));
                save();
            }
        } else if (requestCode == REQUEST_KITCHEN_RANGE || requestCode == REQUEST_ORDER_RANGE) {
            UsageSelections.KitchenUsageSelection kitchen = (UsageSelections.KitchenUsageSelection) config.getUsageSelection(PrintDestination.KITCHEN);
            // One branch serves two screens: the request code picks which screen reads the list
            // and which constructor slot it fills. For example, request 3 reads
            // KitchenOrderPrintRangeActivity's list and puts it third, keeping the product type
            // and area lists.
            List<Long> ignoreList = requestCode == REQUEST_KITCHEN_RANGE
                    ? KitchenPrintRangeActivity.getIgnoreListFromIntent(data) : KitchenOrderPrintRangeActivity.getIgnoreList(data);
            if (ignoreList != null && kitchen != null) {
                config.putUsageSelection(requestCode == REQUEST_KITCHEN_RANGE
                        ? new UsageSelections.KitchenUsageSelection(kitchen.getTypeSelection(), ignoreList,
                                kitchen.getOrderIgnoreList(), kitchen.getOpenTableAreaIgnoreList())
                        : new UsageSelections.KitchenUsageSelection(kitchen.getTypeSelection(), kitchen.getProductTypeIgnoreList(),
                                ignoreList, kitchen.getOpenTableAreaIgnoreList()));
                save();
            }
        }
    }

    /** Puts the edited printer in place of the stored one of the same identifier. */
    private void save() {
        // The whole stored list is loaded so that only the matching entries change and the other
        // printers are written back as they were.
        PrinterUsageStore store = PrinterUsageStore.getInstance(this);
        ArrayList<PrinterUsageConfig> configs = store.loadConfigs();
        for (int i = 0; i < configs.size(); i++) {
            // Every entry with the same identifier is replaced. If none matches, the list is saved
            // unchanged, so a printer that is not stored yet is not added.
            if (configs.get(i).getPrinter().getIdentifier().equals(config.getPrinter().getIdentifier())) {
                configs.set(i, config);
            }
        }
        store.saveConfigs(configs);
        // The description is refreshed from the saved config, so it shows the new printer or
        // ignore lists.
        showConfig();
    }
}
