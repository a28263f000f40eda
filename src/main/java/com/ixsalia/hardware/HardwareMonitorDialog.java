/*
 * Shows a full-screen list of attached peripherals and configured printers, backed by a USB device
 * table that the code keeps in step with the USB manager. Each refresh runs three steps in order:
 * it syncs attached USB devices into the table, rebuilds DeviceItem rows from the printer usage
 * configs and the table, and then starts asynchronous connection checks for network and Bluetooth
 * printers. Check results go into an in-memory map and a SharedPreferences file named after the
 * shop id, and each result triggers another rebuild. A fresh checker replaces the old one on start
 * and when focus returns from a settings screen, and callbacks from a replaced checker are
 * ignored. Static helpers let other screens load the same items, update rows on attach and detach
 * broadcasts, and ask whether any device needs attention.
 */
package com.ixsalia.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.UsbDeviceDao;
import com.ixsalia.db.entity.UsbDeviceEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.PosActivity;
import com.ixsalia.pos.hardware.CustomerDisplaySettingActivity;
import com.ixsalia.print.PrinterSettingsActivity;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.cardreader.CardReaderSearchActivity;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.bluetooth.BluetoothPrinter;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.type.PrinterEditActivity;
import com.ixsalia.setting.ScaleSettingActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.usbdevice.UsbDeviceFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HardwareMonitorDialog extends BaseDialog2 {

    private final Context appContext;
    private final PeripheralDeviceAdapter adapter;
    private final SharedPreferences prefs;
    /**
     * Last known connection result for each network or Bluetooth printer key during this showing.
     * A missing key means no answer has come back yet, and buildItems shows that printer as still
     * being checked.
     */
    private final Map<String, Boolean> printerStates = new HashMap<>();
    /**
     * Printer keys that already have a check running or finished for the current checker, so
     * repeated refreshes do not start duplicate checks. The set is cleared whenever a new checker
     * is created.
     */
    private final Set<String> queriedKeys = new HashSet<>();
    /**
     * Current connection checker. Callbacks compare themselves against this field, so replacing or
     * closing it drops their results.
     */
    private PrinterConnectionChecker query;
    /**
     * Guards register and unregister so the receiver is registered at most once and is never
     * unregistered twice.
     */
    private boolean receiverRegistered;
    /**
     * Set when a settings screen is opened from this dialog. The next focus gain then restarts
     * checks and refreshes the list.
     */
    private boolean resumeRefresh;

    /**
     * Any action in createFilter reaches this receiver. Only attach and detach change the table
     * first, but every action ends in a full refresh.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // May be null for the non-USB actions in the filter. updateUsbRecord returns early on
            // a null device.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                updateUsbRecord(context, usbDevice, true);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                updateUsbRecord(context, usbDevice, false);
            }
            refresh();
        }
    };

    private HardwareMonitorDialog(Context context) {
        super(context, R.style.dialog_fullscreenTranslucent);
        appContext = context;
        prefs = openPrefs(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.dialog_hardware_monitor);
        setCanceledOnTouchOutside(true);

        ListView listView = (ListView) findViewById(com.ixsalia.diamond.R.id.hardware_monitor_list);
        TextView emptyView = (TextView) findViewById(com.ixsalia.diamond.R.id.hardware_monitor_empty);
        // The true flag and the listener are passed to PeripheralDeviceAdapter. Its rows call back
        // here to open a settings screen, to clear a record, or to ask whether a row can be
        // viewed.
        adapter = new PeripheralDeviceAdapter(context, true,
                new PeripheralDeviceAdapter.DeviceActionListener() {
                    @Override
                    public void onView(DeviceItem item) {
                        onItemAction(item);
                    }

                    @Override
                    public void onClear(DeviceItem item) {
                        // deleteById writes nothing for supported types. The row is still removed
                        // from the adapter here and only comes back on the next rebuild.
                        deleteById(context, item);
                        adapter.removeDevice(item);
                    }

                    @Override
                    public boolean canView(DeviceItem item) {
                        return isSupportedType(item.type);
                    }
                });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        findViewById(com.ixsalia.diamond.R.id.hardware_monitor_close).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            dismiss();
        });
        findViewById(com.ixsalia.diamond.R.id.hardware_monitor_printer_settings)
                .setOnClickListener(view -> {
                    TrackViewHelper.trackViewOnClick(view);
                    startScreen(new Intent(context, PrinterSettingsActivity.class));
                });
    }

    /**
     * Builds a dialog that is never shown, only to reuse the sync and build code. No receiver is
     * registered and printerStates is empty, so every network or Bluetooth printer comes back
     * flagged as checking and not connected.
     */
    public static ArrayList<DeviceItem> loadItems(Context context) {
        HardwareMonitorDialog dialog = new HardwareMonitorDialog(context);
        dialog.syncUsbDevices();
        return dialog.buildItems();
    }

    /**
     * The shop id is read before the PreferenceManager2 is closed in the finally block. Each shop
     * therefore keeps its own file of printer check results.
     */
    private static SharedPreferences openPrefs(Context context) {
        PreferenceManager2 prefs = new PreferenceManager2(context);
        try {
            return context.getApplicationContext()
                    .getSharedPreferences(prefs.getShopId() + "_hardware_printer_query_states",
                            Context.MODE_PRIVATE);
        } finally {
            prefs.close();
        }
    }

    public static void showDialog(Context context) {
        if (context == null) {
            return;
        }
        HardwareMonitorDialog dialog = new HardwareMonitorDialog(context);
        // The dismiss callback notifies the POS activity only when the dialog was opened from one.
        // Other contexts just close.
        dialog.setOnDismissListener(d -> {
            if (context instanceof PosActivity) {
                ((PosActivity) context).onHardwareMonitorClosed();
            }
        });
        dialog.show();
    }

    /**
     * Covers the USB attach and detach actions plus app-level actions for permission results, card
     * reader and printer changes, explicit refresh requests and input device changes.
     */
    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.ixsalia.USB_PERMISSION");
        filter.addAction("com.ixsalia.USB_PERMISSION");
        filter.addAction("pos_activity_change_data_cardreader");
        filter.addAction("pos_activity_change_data_printer");
        filter.addAction("com.ixsalia.hardware.ACTION_REFRESH");
        filter.addAction("com.ixsalia.usbdevice.action.INPUT_DEVICE_CHANGED");
        return filter;
    }

    /**
     * The order of the match rules matters. A deleted record only marks the device as seen and the
     * search continues, while the first active record with the same vendor and product ids is
     * reactivated and ends the search. A device with only deleted records is not re-added, and a
     * device with no record at all is queued for insertion.
     */
    private void syncUsbDevices() {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        UsbDeviceDao dao = new UsbDeviceDao(appContext.getApplicationContext());
        try {
            List<UsbDeviceEntity> existing = dao.listAll();
            ArrayList<UsbDeviceEntity> newDevices = new ArrayList<>();
            // Devices that UsbDeviceFilter excludes never reach the table from this path.
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                if (UsbDeviceFilter.isExcluded(usbDevice.getVendorId(), usbDevice.getProductId())) {
                    continue;
                }
                String serial = usbDevice.getVendorId() + "," + usbDevice.getProductId();
                boolean activeSeen = false;
                boolean deletedSeen = false;
                for (UsbDeviceEntity item : existing) {
                    if (item.getVendorId() != usbDevice.getVendorId()
                            || item.getProductId() != usbDevice.getProductId()) {
                        continue;
                    }
                    if (item.getNDeletionFlag() == 1) {
                        deletedSeen = true;
                        continue;
                    }
                    activeSeen = true;
                    // An active record whose device type is 0 has its type cleared through the DAO
                    // before it is activated.
                    if (item.getDeviceType() == 0) {
                        dao.clearDeviceType(usbDevice.getVendorId(), usbDevice.getProductId());
                    }
                    dao.activateByVendorProduct(usbDevice.getVendorId(), usbDevice.getProductId());
                    break;
                }
                if (!activeSeen && !deletedSeen) {
                    newDevices.add(new UsbDeviceEntity(
                            -1L,
                            usbDevice.getDeviceId(),
                            usbDevice.getDeviceName(),
                            usbDevice.getVendorId(),
                            usbDevice.getProductId(),
                            usbDevice.getDeviceClass(),
                            usbDevice.getDeviceProtocol(),
                            getManufacturer(usbDevice),
                            getDisplayName(usbDevice),
                            serial,
                            7,
                            1));
                }
            }
            // New rows are inserted in a single batch after the scan. The existing list was read
            // before the loop, so it does not see them.
            if (!newDevices.isEmpty()) {
                dao.insertAll(newDevices);
            }
            // Runs after the batch insert so that its own fresh listAll includes the rows added
            // above.
            addUnknownUsbDevices(dao);
        } finally {
            dao.close();
        }
    }

    /**
     * Printers are listed first, from the usage configs, and then every remaining USB record.
     * Records with device type 3 are skipped in the second pass, so a USB printer appears only
     * once, as its printer row.
     */
    private ArrayList<DeviceItem> buildItems() {
        ArrayList<DeviceItem> items = new ArrayList<>();
        UsbDeviceDao dao = new UsbDeviceDao(appContext.getApplicationContext());
        try {
            List<UsbDeviceEntity> records = dao.listAll();
            Set<String> printerKeys = new HashSet<>();
            for (PrinterUsageConfig item : PrinterManager.getInstance(appContext).getUsageConfigs()) {
                PrinterConfig printer = item.getPrinter();
                // Keeps printer type 1, which takes its state from the USB table, and the network
                // and Bluetooth types 2 and 3.
                if (printer.getType() != 1
                        && !isNetworkOrBluetooth(printer)) {
                    continue;
                }
                String key = printerKey(printer);
                // Several usage configs can share one printer. The key dedupes them, so only the
                // first config per key produces a row.
                if (!printerKeys.add(key)) {
                    continue;
                }
                // The first non-deleted record with the printer's identifier decides the USB state
                boolean connected = false;
                for (UsbDeviceEntity record : records) {
                    if (record.getNDeletionFlag() == 1
                            || !TextUtils.equals(printer.getIdentifier(), record.getSerialNumber())) {
                        continue;
                    }
                    connected = record.getNState() == 1;
                    break;
                }
                // For example, the identifier "1234,5678" gives the title "USB VID:1234 PID:5678".
                String title = "USB " + formatIdentifier(printer.getIdentifier());
                boolean checking = false;
                // Network and Bluetooth printers ignore the USB table result and take their state
                // from printerStates instead. With no answer yet, checking is true and connected
                // is false.
                if (isNetworkOrBluetooth(printer)) {
                    Boolean current = printerStates.get(key);
                    checking = current == null;
                    connected = Boolean.TRUE.equals(current);
                    title = printer instanceof NetworkPrinter
                            ? "\u7f51\u53e3 " + ((NetworkPrinter) printer).getAddress()
                            + ":" + ((NetworkPrinter) printer).getPort()
                            : "\u84dd\u7259 " + (printer instanceof BluetoothPrinter
                            ? ((BluetoothPrinter) printer).getMacAddress()
                            : printer.getIdentifier());
                }
                // By position, the description is passed as the title argument, the built title as
                // detail, and checking lands in the field named hidden. Printers still being
                // checked are therefore hidden in the list.
                items.add(new DeviceItem(
                        3,
                        typeLabel(3),
                        printer.getName(),
                        PrinterManager.getInstance(appContext).getUsageDescription(item),
                        title,
                        connected,
                        printer.getIdentifier(),
                        null,
                        checking));
            }

            for (UsbDeviceEntity record : records) {
                if (record.getNDeletionFlag() == 1
                        || UsbDeviceFilter.isExcluded(record.getVendorId(), record.getProductId())) {
                    continue;
                }
                if (record.getDeviceType() == 3) {
                    continue;
                }
                // A record without a serial falls back to "vendor,product", which formatIdentifier
                // then turns into the VID/PID form.
                String identifier = TextUtils.isEmpty(record.getSerialNumber())
                        ? record.getVendorId() + "," + record.getProductId()
                        : record.getSerialNumber();
                boolean active = record.getNState() == 1;
                int type = record.getDeviceType();
                String typeLabel = typeLabel(type);
                // An unnamed record shows its type label as the name. The name argument is empty,
                // so DeviceItem stores "-".
                String name = TextUtils.isEmpty(record.getProductName())
                        ? typeLabel
                        : record.getProductName();
                String title = formatIdentifier(identifier);
                items.add(new DeviceItem(
                        type, typeLabel, "", name, title, active,
                        identifier, String.valueOf(record.get_id())));
            }
        } finally {
            dao.close();
        }
        return items;
    }

    /**
     * The field is copied into a final local so each callback can tell whether its own checker has
     * since been replaced.
     */
    private void queryPrinterStates() {
        PrinterConnectionChecker currentQuery = query;
        if (currentQuery == null || currentQuery.isClosed()) {
            return;
        }
        final PrinterConnectionChecker query = currentQuery;
        for (PrinterUsageConfig item : PrinterManager.getInstance(appContext).getUsageConfigs()) {
            PrinterConfig printer = item.getPrinter();
            if (!isNetworkOrBluetooth(printer)) {
                continue;
            }
            String printerKey = printerKey(printer);
            // Set.add returns false for a key already queued under this checker, so each printer
            // is checked at most once per checker.
            if (!queriedKeys.add(printerKey)) {
                continue;
            }
            query.checkPrinterAsync(printer, connected -> {
                // Results are dropped after dismissal, after the checker is replaced on a focus
                // refresh, or after it is closed in onStop.
                if (!isShowing() || query != this.query || query.isClosed()) {
                    return;
                }
                printerStates.put(printerKey, connected);
                // Persisting the result lets cleanStaleStates and hasAttachedDevices see the last
                // outcome after the dialog is gone.
                prefs.edit().putBoolean(printerKey, connected).apply();
                adapter.updateDevices(buildItems());
            });
        }
    }

    /**
     * The table must be synced before building so the rows reflect attached devices. Checks start
     * last, so printers show as checking until they answer.
     */
    private void refresh() {
        syncUsbDevices();
        adapter.updateDevices(buildItems());
        queryPrinterStates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing both collections makes every printer be checked again on each showing, rather
        // than reusing earlier results.
        queriedKeys.clear();
        printerStates.clear();
        query = new PrinterConnectionChecker();
        refresh();
        if (!receiverRegistered) {
            appContext.registerReceiver(usbReceiver, createFilter());
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        // Closing the checker here makes any pending callback fail its isClosed test and do
        // nothing.
        resumeRefresh = false;
        if (query != null) {
            query.close();
        }
        if (receiverRegistered) {
            appContext.unregisterReceiver(usbReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain after startScreen. The flag is reset first so later
        // focus changes do not refresh again.
        if (hasFocus && isShowing() && resumeRefresh) {
            resumeRefresh = false;
            if (query != null) {
                query.close();
            }
            queriedKeys.clear();
            printerStates.clear();
            query = new PrinterConnectionChecker();
            refresh();
        }
    }

    /**
     * Collects the keys of the current network and Bluetooth printers and reports whether any of
     * them has a stored false result. It also deletes stored results for printers that no longer
     * exist. A key that was never stored does not count as disconnected.
     */
    private static boolean cleanStaleStates(Context context) {
        SharedPreferences prefs = openPrefs(context);
        Set<String> currentKeys = new HashSet<>();
        boolean hasDisconnectedPrinter = false;
        for (PrinterUsageConfig item : PrinterManager.getInstance(context).getUsageConfigs()) {
            PrinterConfig printer = item.getPrinter();
            if (!isNetworkOrBluetooth(printer)) {
                continue;
            }
            String key = printerKey(printer);
            currentKeys.add(key);
            if (prefs.contains(key) && !prefs.getBoolean(key, true)) {
                hasDisconnectedPrinter = true;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The keys are read from a getAll snapshot. Removals only take effect when apply runs
        // after the loop.
        for (String storedKey : prefs.getAll().keySet()) {
            if (!currentKeys.contains(storedKey)) {
                editor.remove(storedKey);
            }
        }
        editor.apply();
        return hasDisconnectedPrinter;
    }

    public static void setDeviceEnabled(Context context, String key, boolean enabled) {
        saveState(context, key, enabled);
    }

    /**
     * getManufacturerName exists only from API 21. Older devices and null names both give an empty
     * string.
     */
    private static String getManufacturer(UsbDevice device) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && device.getManufacturerName() != null
                ? device.getManufacturerName() : "";
    }

    /**
     * Before API 21 there is no product name, so the device name is used instead.
     */
    private static String getProductName(UsbDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return device.getProductName();
        }
        return device.getDeviceName();
    }

    /**
     * Returns true if any listed item is not hidden, is not type 11, and is not marked selected,
     * that is, inactive or disconnected. Otherwise it returns whether a stored printer check
     * failed. Because loadItems leaves every network and Bluetooth printer hidden, only the stored
     * results from cleanStaleStates count for them.
     */
    public static boolean hasAttachedDevices(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasDisconnectedPrinter = cleanStaleStates(context);
        for (DeviceItem item : loadItems(context)) {
            if (!item.hidden && item.type != 11
                    && !item.selected) {
                return true;
            }
        }
        return hasDisconnectedPrinter;
    }

    public interface DeviceEventListener {
        void onDeviceEvent(String action, UsbDevice device);
    }

    /**
     * Does the same table update as the dialog receiver, then forwards every received action to
     * the listener. The context captured at creation is used for the update, not the one delivered
     * with the broadcast.
     */
    public static BroadcastReceiver createReceiver(Context context, DeviceEventListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    updateUsbRecord(context, usbDevice, true);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    updateUsbRecord(context, usbDevice, false);
                }
                if (listener != null) {
                    listener.onDeviceEvent(action, usbDevice);
                }
            }
        };
    }

    /**
     * The flag is set after launching, so the refresh happens when this dialog regains focus on
     * return.
     */
    private void startScreen(Intent intent) {
        appContext.startActivity(intent);
        resumeRefresh = true;
    }

    /**
     * Keys combine the printer type with its address. For example, type 2 with address A and port
     * 9100 gives "2:A:9100". A Bluetooth printer uses its MAC address, and any other printer uses
     * its identifier.
     */
    private static String printerKey(PrinterConfig printer) {
        if (printer instanceof NetworkPrinter) {
            NetworkPrinter networkPrinter = (NetworkPrinter) printer;
            return printer.getType() + ":" + networkPrinter.getAddress()
                    + ":" + networkPrinter.getPort();
        }
        if (printer instanceof BluetoothPrinter) {
            return printer.getType() + ":" + ((BluetoothPrinter) printer).getMacAddress();
        }
        return printer.getType() + ":" + printer.getIdentifier();
    }

    private static boolean isNetworkOrBluetooth(PrinterConfig printer) {
        return printer.getType() == 2
                || printer.getType() == 3;
    }

    /**
     * Type 11 passes this test, but onItemAction maps no screen to it, so viewing it opens
     * nothing.
     */
    public static boolean isSupportedType(int type) {
        return type == 3
                || type == 5
                || type == 11
                || type == 10
                || type == 6;
    }

    public static final class DeviceItem {
        public final int type;
        public final String label;
        public final String name;
        public final String title;
        public final String detail;
        public final boolean selected;
        public final String identifier;
        public final String recordId;
        public final boolean hidden;

        DeviceItem(int type, String label, String name, String title, String detail,
                   boolean selected, String identifier, String recordId) {
            this(type, label, name, title, detail, selected, identifier, recordId, false);
        }

        DeviceItem(int type, String label, String name, String title, String detail,
                   boolean selected, String identifier, String recordId, boolean hidden) {
            this.type = type;
            this.label = label;
            // An empty or null name is stored as "-", so rows always have something to display.
            this.name = TextUtils.isEmpty(name) ? "-" : name;
            this.title = title;
            this.detail = detail;
            this.selected = selected;
            this.identifier = identifier;
            this.recordId = recordId;
            this.hidden = hidden;
        }
    }

    /**
     * Only records of types outside isSupportedType can be deleted, and only rows that came from
     * the table, since printer rows have a null recordId. The record is found by comparing its id
     * as a string, and the first match is deleted.
     */
    public static void deleteById(Context context, DeviceItem item) {
        if (isSupportedType(item.type)) {
            return;
        }
        if (item.recordId == null) {
            return;
        }
        UsbDeviceDao dao = new UsbDeviceDao(context.getApplicationContext());
        try {
            for (UsbDeviceEntity record : dao.listAll()) {
                if (String.valueOf(record.get_id()).equals(item.recordId)) {
                    dao.deleteDevice(record);
                    break;
                }
            }
        } finally {
            dao.close();
        }
    }

    public static void deleteBySerial(Context context, String serialNumber) {
        if (context == null || TextUtils.isEmpty(serialNumber)) {
            return;
        }
        UsbDeviceDao dao = new UsbDeviceDao(context.getApplicationContext());
        try {
            // Whatever resetBySerialNumber does is applied to every row the DAO matches by serial
            // number.
            dao.resetBySerialNumber(serialNumber);
        } finally {
            dao.close();
        }
    }

    private static void saveState(Context context, String serialNumber, boolean active) {
        if (context == null || TextUtils.isEmpty(serialNumber)) {
            return;
        }
        UsbDeviceDao dao = new UsbDeviceDao(context.getApplicationContext());
        try {
            dao.setActiveBySerialNumber(serialNumber, active);
        } finally {
            dao.close();
        }
    }

    /**
     * Printers open their edit screen through findPrinterIntent. Scales, customer displays and
     * card readers open their settings screens. Any other type does nothing.
     */
    private void onItemAction(DeviceItem item) {
        if (item.type == 3) {
            startScreen(findPrinterIntent(appContext, item.identifier));
            return;
        }
        Class<?> targetClass = null;
        if (item.type == 5) {
            targetClass = ScaleSettingActivity.class;
        } else if (item.type == 6) {
            targetClass = CustomerDisplaySettingActivity.class;
        } else if (item.type == 10) {
            targetClass = CardReaderSearchActivity.class;
        }
        if (targetClass != null) {
            startScreen(new Intent(appContext, targetClass));
        }
    }

    private static String getDisplayName(UsbDevice device) {
        String productName = getProductName(device);
        return TextUtils.isEmpty(productName) ? device.getDeviceName() : productName;
    }

    /**
     * A value without a comma is returned as is, and null becomes an empty string. For example,
     * "1234," splits to one part, so it gives "VID:1234 PID:-".
     */
    private static String formatIdentifier(String identifier) {
        if (identifier == null || !identifier.contains(",")) {
            return nullToEmpty(identifier);
        }
        return "VID:" + getIdPart(identifier, 0)
                + " PID:" + getIdPart(identifier, 1);
    }

    /**
     * The first usage config whose printer identifier matches opens that config's edit screen.
     * With no match, the general printer settings list opens.
     */
    public static Intent findPrinterIntent(Context context, String identifier) {
        for (PrinterUsageConfig item : PrinterManager.getInstance(context).getUsageConfigs()) {
            if (TextUtils.equals(identifier, item.getPrinter().getIdentifier())) {
                return PrinterEditActivity.newIntent(context, item);
            }
        }
        return new Intent(context, PrinterSettingsActivity.class);
    }

    /**
     * Adds HID devices that syncUsbDevices may have given a generic type. Input devices are saved
     * as type 8 and everything else as type 9, with the type also passed to saveDevice.
     */
    private void addUnknownUsbDevices(UsbDeviceDao dao) {
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        // Read again here so the rows just inserted by syncUsbDevices are included.
        List<UsbDeviceEntity> existing = dao.listAll();
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (UsbDeviceFilter.isExcluded(usbDevice.getVendorId(), usbDevice.getProductId())
                    || !isHidDevice(usbDevice)) {
                continue;
            }
            boolean activeSeen = false;
            boolean deletedSeen = false;
            // Unlike syncUsbDevices, this loop scans every matching record, so both flags reflect
            // all rows for the vendor and product pair.
            for (UsbDeviceEntity item : existing) {
                if (item.getVendorId() != usbDevice.getVendorId()
                        || item.getProductId() != usbDevice.getProductId()) {
                    continue;
                }
                if (item.getNDeletionFlag() == 1) {
                    deletedSeen = true;
                } else {
                    activeSeen = true;
                }
            }
            // Devices the user removed stay removed unless another record is still active
            if (deletedSeen && !activeSeen) {
                continue;
            }
            String productName = getDisplayName(usbDevice);
            if (TextUtils.isEmpty(productName)) {
                productName = usbDevice.getDeviceName();
            }
            // For example, "USB Keyboard" gives 8, while a name containing "Scanner" or matching
            // none of the patterns gives 9.
            int unknownType = isInputDevice(productName)
                    ? 8
                    : 9;
            dao.saveDevice(new UsbDeviceEntity(
                    -1L,
                    usbDevice.getDeviceId(),
                    usbDevice.getDeviceName(),
                    usbDevice.getVendorId(),
                    usbDevice.getProductId(),
                    usbDevice.getDeviceClass(),
                    usbDevice.getDeviceProtocol(),
                    getManufacturer(usbDevice),
                    productName,
                    usbDevice.getVendorId() + "," + usbDevice.getProductId(),
                    unknownType,
                    1,
                    0
            ), unknownType);
        }
    }

    /**
     * Composite devices can report class 0 at device level and declare HID only on an interface,
     * so each interface is checked as well.
     */
    private boolean isHidDevice(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return false;
        }
        if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_HID) {
            return true;
        }
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface != null
                    && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any name containing "Scanner" is rejected before the positive patterns are tried, so a
     * scanner never counts as an input device even if it also matches one of them.
     */
    private boolean isInputDevice(String productName) {
        return !productName.contains("BarCode Scanner")
                && !productName.contains("Barcode Scanner")
                && !productName.contains("Scanner")
                && (UsbDeviceFilter.matchesInputDeviceName(productName)
                || productName.contains("Keyboard")
                || productName.contains("Mouse")
                || productName.contains("Receiver")
                || productName.contains("HID 040b:6543")
                || productName.contains("HID 1018:1007")
                || productName.contains("zkb_input")
                || productName.contains("2.4G Mouse")
                || productName.contains("Virtual PRN"));
    }

    /**
     * Attach saves a full entity built from the device. Detach only deactivates by vendor and
     * product id, so every row for that pair is affected the same way.
     */
    public static void updateUsbRecord(Context context, UsbDevice usbDevice, boolean attached) {
        if (context == null || usbDevice == null) {
            return;
        }
        if (UsbDeviceFilter.isExcluded(usbDevice.getVendorId(), usbDevice.getProductId())) {
            return;
        }
        UsbDeviceDao dao = new UsbDeviceDao(context.getApplicationContext());
        try {
            if (attached) {
                dao.saveDevice(new UsbDeviceEntity(
                        -1L,
                        usbDevice.getDeviceId(),
                        usbDevice.getDeviceName(),
                        usbDevice.getVendorId(),
                        usbDevice.getProductId(),
                        usbDevice.getDeviceClass(),
                        usbDevice.getDeviceProtocol(),
                        getManufacturer(usbDevice),
                        getDisplayName(usbDevice),
                        usbDevice.getVendorId() + "," + usbDevice.getProductId(),
                        7,
                        1,
                        0));
            } else {
                dao.deactivateByVendorProduct(usbDevice.getVendorId(),
                        usbDevice.getProductId());
            }
        } finally {
            dao.close();
        }
    }

    public static void setDeviceState(Context context, String serialNumber, boolean active) {
        saveState(context, serialNumber, active);
    }

    /**
     * An index beyond the split parts gives "-". For example, index 1 of "1234" is "-".
     */
    private static String getIdPart(String identifier, int index) {
        String[] parts = identifier == null ? new String[0] : identifier.split(",");
        return parts.length > index ? parts[index] : "-";
    }

    /**
     * Fixed display labels for the known device types. Any other type gets the generic label.
     */
    private static String typeLabel(int type) {
        if (type == 3) return "打印机";
        if (type == 5) return "电子秤";
        if (type == 11) return "条码秤";
        if (type == 6) return "客显";
        if (type == 10) return "读卡器";
        if (type == 9) return "扫码枪";
        if (type == 8) return "键鼠";
        return "其他";
    }

    /**
     * Types 5 and 11 share the scale icon. Unknown types get the generic USB icon.
     */
    public static int typeIcon(int type) {
        if (type == 3) {
            return com.ixsalia.diamond.R.drawable.hardware_monitor_printer;
        }
        if (type == 5
                || type == 11) {
            return com.ixsalia.diamond.R.drawable.hardware_monitor_scale;
        }
        if (type == 9) {
            return com.ixsalia.diamond.R.drawable.hardware_monitor_scanner;
        }
        if (type == 8) {
            return com.ixsalia.diamond.R.drawable.hardware_monitor_keyboard_mouse;
        }
        if (type == 10) {
            return com.ixsalia.diamond.R.drawable.hardware_monitor_card_reader;
        }
        if (type == 6) {
            return com.ixsalia.diamond.R.drawable.printer_and_display;
        }
        return com.ixsalia.diamond.R.drawable.hardware_monitor_other_usb;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
