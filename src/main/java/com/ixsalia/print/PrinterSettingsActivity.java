/*
 * Shows the printer screen and relays between its views and the printer manager, which calls back
 * through PrinterManagerCallback and may do so from other threads. Every callback body is posted
 * with runOnMainThread before it touches views or the lists. The upper table is rebuilt from
 * upperPrinters. The lower table is cleared by notifyPrintersRefreshed and then filled one
 * showConfiguredPrinter call at a time, and each item keeps its position for the later click. A
 * USB receiver, registered from onStart to onStop, forwards attach and detach to the manager, and
 * onDestroy cancels the manager's sessions and releases it.
 */
package com.ixsalia.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.ui.container.AbstractActivity;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * The printers: the upper table holds the auto-search item followed by the printers found, the
 * lower one the configured printers with their usages and state. A found printer is added with
 * the usage picked for it; a printer still at a known factory address is looked for in this
 * subnet instead. A configured printer opens its advanced settings or is deleted. Rows hold at
 * most six items, as on the card reader screen.
 */
public class PrinterSettingsActivity extends AbstractActivity implements PrinterManagerCallback {
    /**
     * Request code that onActivityResult matches to pick up the result of the advanced settings
     * screen.
     */
    private static final int REQUEST_ADVANCED = 1;

    private PrinterManager presenter;
    private LayoutInflater inflater;
    private TextView lowerLabel;
    private TableLayout upperTable;
    private TableLayout lowerTable;
    private View autoSearchView;
    /**
     * Printers shown in the upper table, in item order: printer i sits in slot i + 1, because slot
     * 0 holds the auto-search item.
     */
    private final ArrayList<BluetoothPrinter> upperPrinters = new ArrayList<>();
    /**
     * Number of configured-printer items added since the lower table was last cleared; it is both
     * the next item's position and its slot.
     */
    private int lowerCount;
    /** The thread of the refresh that last cleared the configured printers; only its rows are shown. */
    private Thread refreshing;
    /**
     * Position of the configured printer whose advanced settings were opened, read back in
     * onActivityResult; it is -1 until one is opened.
     */
    private int editedPosition = -1;

    /**
     * Forwards USB attach and detach, with the device from the "device" extra, to the manager; a
     * broadcast without a device is dropped.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra("device");
            if (device == null) {
                return;
            }
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
                presenter.onUsbDeviceAttached(device);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
                presenter.onUsbDeviceDetached(device);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_printer_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);
        CommonUtil.initActivity(this);

        ((TextView) findViewById(R.id.ui_titlebar_txt)).setText(getString(R.string.printer_settings_title));
        findViewById(R.id.ui_titlebar_help_btn).setVisibility(View.GONE);
        findViewById(R.id.ui_titlebar_back_btn).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_upper)).setText(getString(R.string.printer_add_printer));
        lowerLabel = findViewById(R.id.tv_lower);
        lowerLabel.setText(getString(R.string.printer_current_printers));
        upperTable = findViewById(R.id.table_uppper);
        lowerTable = findViewById(R.id.table_lower);
        inflater = LayoutInflater.from(this);

        // rebuildUpper needs the manager for isDiscovering, and it runs before initialize so that
        // autoSearchView exists when discovery callbacks set its text.
        presenter = new PrinterManager(this, this);
        rebuildUpper();
        presenter.initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(usbReceiver, filter);
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        try {
            unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelSessions();
        presenter.release();
        super.onDestroy();
    }

    /** The usages' names, joined. */
    private String usageText(Set<PrintDestination> usages) {
        // Names follow the set's iteration order, and any usage other than receipt, tag or kitchen
        // shows as delivery; an empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (PrintDestination usage : usages) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            switch (usage) {
                case RECEIPT:
                    sb.append(getString(R.string.printer_usage_receipt));
                    break;
                case TAG:
                    sb.append(getString(R.string.printer_usage_tag));
                    break;
                case KITCHEN:
                    sb.append(getString(R.string.printer_usage_kitchen));
                    break;
                default:
                    sb.append(getString(R.string.printer_usage_delivery));
            }
        }
        return sb.toString();
    }

    private TableRow rowFor(TableLayout table, int index) {
        // Every sixth index starts a new row (index 0 the first row, 6 the second), and other
        // indexes go into the last row, e.g. 7 joins the second. Callers therefore count up from 0
        // on a table they have just cleared.
        if (index % 6 == 0) {
            TableRow row = (TableRow) inflater.inflate(R.layout.row_printer_settings, table, false);
            table.addView(row);
        }
        return (TableRow) table.getChildAt(table.getChildCount() - 1);
    }

    /** The auto-search item and the found printers, in the manager's order. */
    private void rebuildUpper() {
        upperTable.removeAllViews();
        autoSearchView = inflater.inflate(R.layout.item_printer_search, null);
        ((TextView) autoSearchView.findViewById(R.id.item_tv_1)).setText(getString(presenter.isDiscovering()
                ? R.string.printer_searching : R.string.printer_auto_search));
        autoSearchView.setOnClickListener(v -> presenter.toggleDiscovery());
        rowFor(upperTable, 0).addView(autoSearchView);
        // The list is copied and then cleared, because addUpperItem appends to upperPrinters and
        // takes its slot from the size; re-adding each printer restores the same order.
        ArrayList<BluetoothPrinter> printers = new ArrayList<>(upperPrinters);
        upperPrinters.clear();
        for (BluetoothPrinter printer : printers) {
            addUpperItem(printer);
        }
    }

    private void addUpperItem(final BluetoothPrinter printer) {
        View item = inflater.inflate(R.layout.item_printer_settings, null);
        ((TextView) item.findViewById(R.id.item_tv_1)).setText(printer.getConfig().getName());
        ((TextView) item.findViewById(R.id.item_tv_2)).setText(printer.getConfig().getTypeName());
        item.setOnClickListener(v -> onFoundPrinterClick(printer));
        // The + 1 skips the auto-search slot: with five printers shown, the sixth gets index 6 and
        // starts the second row.
        rowFor(upperTable, upperPrinters.size() + 1).addView(item);
        upperPrinters.add(printer);
    }

    /** A known printer is looked for in this subnet; any other is added with the usage picked. */
    private void onFoundPrinterClick(final BluetoothPrinter printer) {
        // A click on a printer that the manager no longer lists as discovered does nothing.
        if (!presenter.getDiscoveredPrinters().contains(printer)) {
            return;
        }
        if (isKnown(printer)) {
            presenter.probeNetworkPrinter(printer);
            return;
        }
        // Choice 0 is receipt and 1 is tag. Tag gets the label format and receipt the receipt
        // format, and the printer leaves the discovered list before it is configured.
        SpinnerDialog2<String> dialog = new SpinnerDialog2<>(this, new String[]{
                getString(R.string.printer_usage_receipt), getString(R.string.printer_usage_tag)
        }, index -> {
            // The position is looked up again when a choice is made, since the discovered list may
            // change while the dialog is open.
            int position = presenter.getDiscoveredPrinters().indexOf(printer);
            presenter.removeDiscovered(position);
            presenter.addConfiguredPrinter(new PrinterUsageConfig(printer.getConfig(), index == 1
                    ? PrintFormatFactory.createLabelFormat() : PrintFormatFactory.createReceiptFormat()));
        });
        dialog.setTitleText(getString(R.string.pos_printer_setting_select_use_type));
        dialog.show();
    }

    /**
     * Printers reported through onKnownPrinterAdded, changed only on the main thread; onConnected
     * takes a printer out again.
     */
    private final ArrayList<BluetoothPrinter> knownPrinters = new ArrayList<>();

    private boolean isKnown(BluetoothPrinter printer) {
        // Membership goes by BluetoothPrinter's equals.
        return knownPrinters.contains(printer);
    }

    private void onConfiguredPrinterClick(final int position) {
        final PrinterUsageConfig config = presenter.getConfiguredPrinter(position);
        // A null config means the position no longer maps to a configured printer, so nothing is
        // shown.
        if (config == null) {
            return;
        }
        SpinnerDialog2<String> dialog = new SpinnerDialog2<>(this, new String[]{
                getString(R.string.printer_settings_advanced_settings), getString(R.string.printer_delete)
        }, index -> {
            if (index == 0) {
                // The position is stored before launching, so that onActivityResult knows which
                // configured printer to replace.
                editedPosition = position;
                startActivityForResult(AdvancedPrinterSettingsActivity.createIntent(this, config.getPrinter()), REQUEST_ADVANCED);
            } else {
                presenter.removeConfigured(position);
            }
        });
        dialog.setTitleText(config.getPrinter().getName());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADVANCED && resultCode == RESULT_OK && data != null) {
            // The usage config at the stored position gets the edited PrinterConfig from the
            // "printerInfo" extra; if either one is null, nothing changes.
            PrinterUsageConfig config = presenter.getConfiguredPrinter(editedPosition);
            PrinterConfig printer = (PrinterConfig) data.getSerializableExtra("printerInfo");
            if (config != null && printer != null) {
                config.setPrinter(printer);
                presenter.replaceConfiguredPrinter(editedPosition, config);
            }
        }
    }

    // ---- what the printer manager tells ----

    @Override
    public void onDiscoveryStarted() {
        // Sets the text of the auto-search item that rebuildUpper created last.
        runOnMainThread(() -> ((TextView) autoSearchView.findViewById(R.id.item_tv_1)).setText(getString(R.string.printer_searching)));
    }

    @Override
    public void onDiscoveryFinished() {
        runOnMainThread(() -> ((TextView) autoSearchView.findViewById(R.id.item_tv_1)).setText(getString(R.string.printer_search_completed)));
    }

    @Override
    public void onPrinterDiscovered(final BluetoothPrinter printer) {
        runOnMainThread(() -> addUpperItem(printer));
    }

    @Override
    public void onKnownPrinterAdded(final BluetoothPrinter printer) {
        runOnMainThread(() -> {
            knownPrinters.add(printer);
            addUpperItem(printer);
        });
    }

    @Override
    public void notifySessionUnavailable(final int type) {
        runOnMainThread(() -> ToastUtils.INSTANCE.show(this, getString(R.string.printer_search_unavailable, typeName(type))));
    }

    private String typeName(int type) {
        switch (type) {
            case PrinterConfig.TYPE_USB:
                return "USB";
            case PrinterConfig.TYPE_NET:
                return "Net";
            case PrinterConfig.TYPE_CLOUD_PRINTER:
                return "Cloud";
            default:
                return "ThirdParty";
        }
    }

    @Override
    public void notifyPrinterListChanged() {
        runOnMainThread(() -> {
            upperPrinters.clear();
            // The upper table is reloaded from the manager's discovered printers, and then the
            // configured printers are refreshed, which leads to notifyPrintersRefreshed and the
            // showConfiguredPrinter calls.
            upperPrinters.addAll(presenter.getDiscoveredPrinters());
            rebuildUpper();
            presenter.refreshPrinters();
        });
    }

    @Override
    public void notifyDiscoveryRefreshing() {
        // A discovery that is refreshing shows the same completed text as a finished one.
        onDiscoveryFinished();
    }

    @Override
    public void notifyPrintersRefreshed() {
        // The calling thread is captured before posting, so the main thread can tell which refresh
        // cleared the table.
        final Thread refresh = Thread.currentThread();
        runOnMainThread(() -> {
            // This refresh becomes the current one; showConfiguredPrinter drops rows that come
            // from any other worker thread.
            refreshing = refresh;
            lowerTable.removeAllViews();
            lowerCount = 0;
        });
    }

    @Override
    public void showConfiguredPrinter(final BluetoothPrinter printer, final Set<PrintDestination> usages) {
        // Refreshes run on threads of their own and may overlap: an earlier one's rows are dropped.
        final Thread refresh = isMainThread() ? null : Thread.currentThread();
        runOnMainThread(() -> {
            // A call made on the main thread has no refresh thread and is always shown.
            if (refresh != null && refresh != refreshing) {
                return;
            }
            // The position is taken when the post runs, so items are numbered in arrival order;
            // this is the position the click passes to getConfiguredPrinter.
            final int position = lowerCount++;
            View item = inflater.inflate(R.layout.item_printer_selection, null);
            PrinterConfig config = printer.getConfig();
            ((TextView) item.findViewById(R.id.item_tv_1)).setText(usageText(usages));
            ((TextView) item.findViewById(R.id.item_tv_2)).setText(config.getName());
            ((TextView) item.findViewById(R.id.item_tv_3)).setText(config.getTypeName());
            TextView state = item.findViewById(R.id.item_ctv);
            // Both the activated state and the text follow isConnected at the time of the call.
            state.setActivated(config.isConnected());
            state.setText(getString(config.isConnected() ? R.string.printer_connected : R.string.printer_disconnected));
            item.setOnClickListener(v -> onConfiguredPrinterClick(position));
            rowFor(lowerTable, position).addView(item);
        });
    }

    @Override
    public void onProbeStarted(BluetoothPrinter printer) {
        runOnMainThread(() -> ToastUtils.INSTANCE.show(this, getString(R.string.printer_probe_started)));
    }

    @Override
    public void onProbeFailed(BluetoothPrinter printer) {
        runOnMainThread(() -> ToastUtils.INSTANCE.show(this, getString(R.string.printer_probe_failed)));
    }

    @Override
    public void onConnected(final BluetoothPrinter printer) {
        runOnMainThread(() -> {
            // Once connected, the printer is no longer treated as known, and the upper table is
            // rebuilt from upperPrinters.
            knownPrinters.remove(printer);
            rebuildUpper();
        });
    }

    @Override
    public void onConnectFailed(BluetoothPrinter printer) {
        // A failed connect shows the same toast as a failed probe.
        onProbeFailed(printer);
    }
}
