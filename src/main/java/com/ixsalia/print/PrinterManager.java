/*
 * Coordinates printer discovery and the list of configured printers for the app, sitting between
 * the UI callback and the shared model-level PrinterManager singleton. Discovery sessions for USB,
 * network, Bluetooth, cloud and third-party printers are opened by bit flags, and they all report
 * through discoveryListener. That listener either turns a found printer straight into a configured
 * entry or adds it to the discovered map. Configured entries are persisted through
 * PrinterUsageStore, guarded by locking on the list object, and connected through the model, whose
 * results come back via connectionObserver. initialize must run before discovery so the USB
 * property store and the configured list are loaded.
 */
package com.ixsalia.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.PrintController;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.network.lan.NetPrinterDiscoverySession;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.model.type.usb.UsbPrinter;
import com.ixsalia.print.model.type.usb.UsbPrinterManager;
import com.ixsalia.print.model.type.usb.UsbPrinterProperty;
import com.ixsalia.print.type.net.NetworkPrinterProbe;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.print.util.IpAddressUtil;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.log.Logger;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * <p>
 *     此类相当于贸易公司的总经理，由这位总经理去操作具体的不同功能部门（即USB，NET，BT，Cloud...不同的扫描方式）
 * </p>
 *
 */
public class PrinterManager {
    /**
     * Static, so every PrinterManager instance shares the same set; it holds one fixed address,
     * parsed to a long by IpAddressUtil, and is handed to the network session and used to split
     * known network printers from ordinary discoveries.
     */
    private static final LinkedHashSet<Long> knownNetAddresses = new LinkedHashSet<>();
    static {
        knownNetAddresses.add(IpAddressUtil.parseIp("192.168.1.200"));
    }
    /**
     * Used for the USB property store, the print service starter, Wi-Fi checks and network probes.
     */
    private Context context;
    /**
     * 此回调是一个总回调，只有发现打印机列表，刷新列表等步骤的进度
     */
    PrinterManagerCallback callback;
    /**
     * 打印控制, 即打印机的驱动
     */
    private com.ixsalia.print.model.PrinterManager printerModel;
    /**
     * USB打印机存储模型
     */
    UsbPrinterManager printerConfigs = null;
    /**
     * 已配置打印机的存储
     */
    private PrinterUsageStore printerStore;
    /*
    USB网络等多种扫描的方式，之前发现打印机都会将其收集到同一个数据结构中
     */
    private LinkedHashMap<String, BluetoothPrinter> discoveredPrinters = new LinkedHashMap<>();
    /**
     * Overwritten by connectFirstKnown with the known network printers found in the latest
     * discovery.
     */
    private ArrayList<NetworkPrinter> knownPrinters = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list object itself, but loadConfiguredPrinters replaces the
     * reference, so later locks use the new list.
     */
    private ArrayList<PrinterUsageConfig> configuredPrinters = new ArrayList<>();
    /**
     * 各种扫描方式的发现会话
     */
    PrintController usbSession, bluetoothSession,
            cloudSession, thirdPartySession;
    /**
     * Kept as its own type, unlike the other sessions, because it also takes the known address
     * set.
     */
    NetPrinterDiscoverySession netSession;
    /**
     * 各扫描会话共用的发现回调
     */
    private PrintController.PrintListener discoveryListener = new PrintController.PrintListener() {
        // Handles a printer reported by any session; printers whose identifier is already
        // configured are ignored entirely.
        @Override
        public void onDeviceAdded(BluetoothPrinter printer) {
            if (!containsPrinter(printer.getConfig())) {
                // For source 0 printers, settings saved in the USB property store override the
                // reported ones.
                if (printerConfigs!=null && printer.getSource() == 0) {
                    UsbPrinterProperty existedConfig = printerConfigs.findProperty(printer.getIdentifier());
                    if (existedConfig != null) {
                        // The stored name is applied to every type except 5 and 6.
                        if (printer.getType() != 5
                                && printer.getType() != 6) {
                            printer.getConfig().setName(existedConfig.getName());
                        }
                        // Zero width or height means unset, so the reported value is kept.
                        if (existedConfig.getWidth() != 0) {
                            printer.getConfig().setWidth(existedConfig.getWidth());
                        }
                        if (existedConfig.getHeight() != 0) {
                            printer.getConfig().setHeight(existedConfig.getHeight());
                        }
                        // Sleep time and bulk size only override when positive, so zero or
                        // negative stored values keep the reported ones.
                        if (existedConfig.getPrintOneSleepMillis() > 0) {
                            printer.getConfig().setPrintOneSleepMillis(existedConfig.getPrintOneSleepMillis());
                        }
                        if (existedConfig.getSendBulkSize() > 0) {
                            printer.getConfig().setSendBulkSize(existedConfig.getSendBulkSize());
                        }
                    }
                }


                // && binds tighter than ||, so a name is generated for any type other than 3, 5 or
                // 6, and for those three only when the name is empty; for example, type 3 named
                // "A" keeps "A", while type 3 with an empty name gets a generated one.
                if (printer.getType() != 3
                        && printer.getType() != 5
                        && printer.getType() != 6
                || TextUtils.isEmpty(printer.getConfig().getName())) {
                    printer.getConfig().setName(printerStore.generateName(printer.getConfig()));
                }

                PrinterUsageConfig config = null;
                // Source 1 gets a receipt format and source 2 a label format, and both are
                // configured at once; any other source leaves config null and the printer only
                // goes to the discovered list.
                if (printer.getSource() == 1) {
                    config = new PrinterUsageConfig(printer.getConfig(),
                            PrintFormatFactory.createReceiptFormat());
                } else if (printer.getSource() == 2) {
                    config = new PrinterUsageConfig(printer.getConfig(),
                            PrintFormatFactory.createLabelFormat());
                }

                if (config != null) {
                    addConfiguredPrinter(config);
                } else {
                    // put returns null only for a new identifier, so a repeated report replaces
                    // the stored printer without firing a second callback.
                    if (discoveredPrinters.put(printer.getIdentifier(), printer) == null) {
                        // For type 2 printers the config is cast to NetworkPrinter; an address in
                        // knownNetAddresses routes the printer to onKnownPrinterAdded instead of
                        // the discovered list.
                        if (printer.getType() == 2
                                && knownNetAddresses.contains(NetworkUtils.ipToLong(((NetworkPrinter)printer.getConfig()).getAddress()))) {
                            callback.onKnownPrinterAdded(printer);
                        } else  {
                            // 这里就是看到的发现打印机列表了
                            callback.onPrinterDiscovered(printer);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            // Sessions share this listener, so nothing happens until the last session has stopped;
            // only then is the first known network printer probed.
            if (isDiscovering()) {
                // 如果还在搜寻中
            } else {
                connectFirstKnown();
            }
        }

        @Override
        public void onFinished() {
            // As with cancellation, the combined finish is reported only when no session is still
            // running.
            if (isDiscovering()) {
            } else {
                callback.onDiscoveryFinished();
            }
        }

        @Override
        public void onStarted() {
            callback.onDiscoveryStarted();
        }
    };
    // 是否正在探测网络打印机的地址
    boolean scanning = false;
    /**
     * Network-session listener that forwards everything to discoveryListener, except that on
     * cancellation it chains the Bluetooth scan that startSessions held back.
     */
    private PrintController.PrintListener netListener = new PrintController.PrintListener() {
        @Override
        public void onDeviceAdded(BluetoothPrinter printer) {
            discoveryListener.onDeviceAdded(printer);
        }

        @Override
        public void onCancelled() {
            Logger.INSTANCE.log("tag","net session complete");
            // discoveryFlags is the value saved by the last startSessions call; with flag 4 set
            // and a Bluetooth session open, Bluetooth starts now and the combined cancel is left
            // to that session.
            if ((discoveryFlags & 4) != 0 && bluetoothSession !=null ) {
                Logger.INSTANCE.log("tag","starting bluetooth session");
                bluetoothSession.start();
            } else {
                discoveryListener.onCancelled();
            }
        }

        @Override
        public void onFinished() {
            discoveryListener.onFinished();
        }

        @Override
        public void onStarted() {
            discoveryListener.onStarted();
        }
    };
    /**
     * Receives connection results from the model; only configured printers are matched, so results
     * for unconfigured identifiers are dropped.
     */
    private com.ixsalia.print.model.PrinterManager.ConnectionResultObserver connectionObserver = new com.ixsalia.print.model.PrinterManager.ConnectionResultObserver() {
        @Override
        public void onConnectionResult(String identifier, boolean success) {
            BluetoothPrinter printer = findPrinterByIdentifier(identifier);
            if (printer != null) {
                printer.getConfig().setConnected(success);
                refreshPrinters();
            }
        }
    };
    /**
     * Last flag set passed to startSessions, read later by netListener.
     */
    private int discoveryFlags=0;

    /**
     * Only stores references; initialize must be called before discovery or connection work.
     */
    public PrinterManager(Context context, PrinterManagerCallback callback) {
        this.context = context;
        this.callback = callback;
        printerModel = com.ixsalia.print.model.PrinterManager.INSTANCE;
        printerStore = PrinterUsageStore.getInstance(context);
    }

    /**
     * Empties the discovered map and asks the UI to redraw.
     */
    private void clearDiscovered() {
        discoveredPrinters.clear();
        callback.notifyPrinterListChanged();
    }

    /**
     * Returns, in discovery order, the configs of type 2 discovered printers whose address is in
     * knownNetAddresses; the local list shadows the field of the same name.
     */
    private ArrayList<NetworkPrinter> getKnownPrinters() {
        ArrayList<NetworkPrinter> knownPrinters = new ArrayList<>();
        for (BluetoothPrinter printer : this.discoveredPrinters.values()) {
            if (printer.getType() != 2) {
                continue;
            }
            NetworkPrinter config = (NetworkPrinter) printer.getConfig();
            if (!knownNetAddresses.contains(NetworkUtils.ipToLong(config.getAddress()))) {
                continue;
            }
            knownPrinters.add(config);
        }
        return knownPrinters;
    }

    /**
     * Replaces the configured list with what the store holds, then sets each entry's connected
     * flag from the model's current state.
     */
    private void loadConfiguredPrinters() {
        configuredPrinters = printerStore.loadConfigs();
        for (PrinterUsageConfig config : configuredPrinters) {
            PrinterConfig printerConfig = config.getPrinter();
            printerConfig.setConnected(printerModel.isConnected(printerConfig));
        }
    }

    /**
     * Only the first known printer is probed; with none, only the refreshing notice is sent.
     */
    private void connectFirstKnown() {
        callback.notifyDiscoveryRefreshing();
        knownPrinters = getKnownPrinters();
        if (knownPrinters.size() > 0) {
            NetworkPrinter printerConfig = knownPrinters.get(0);
            probeNetworkPrinter(com.ixsalia.print.model.PrinterManager.INSTANCE.getPrinter(printerConfig));
        }
    }

    /**
     * Locks the list so no add, set or remove runs while the store writes it.
     */
    private void saveConfiguredPrinters() {
        synchronized (configuredPrinters) {
            printerStore.saveConfigs(configuredPrinters);
        }
    }

    /**
     * Runs on a background thread, so the callback's methods are called off the caller's thread.
     */
    public void refreshPrinters() {
        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {
                callback.notifyPrintersRefreshed();
                // Reads the field once, so a concurrent reload cannot switch lists between the
                // null check and the copy.
                ArrayList<PrinterUsageConfig> current = configuredPrinters;
                if (current != null) {
                    ArrayList<PrinterUsageConfig> snapshot;
                    synchronized (current) {
                        // Copied under the lock so adds and removes during the callback loop
                        // cannot disturb iteration.
                        snapshot = new ArrayList<>(current);
                    }
                    for (PrinterUsageConfig config : snapshot) {
                        PrinterConfig printerConfig = config.getPrinter();
                        // Only type 1 entries have their connected flag re-read here; others keep
                        // the value set elsewhere.
                        if (printerConfig.getType() == 1) {
                            printerConfig.setConnected(printerModel.isConnected(printerConfig));
                        }
                        callback.showConfiguredPrinter(com.ixsalia.print.model.PrinterManager.INSTANCE.getPrinter(printerConfig), config.getUsages());
                    }
                }
            }


        });
    }

    /**
     * The observer is registered first so that results of the connect calls below reach
     * connectionObserver.
     */
    public void connectConfiguredPrinters() {
        printerModel.setPrinterConnectionResultObserver(connectionObserver);
        for (PrinterUsageConfig config : configuredPrinters) {
            PrinterConfig printerConfig = config.getPrinter();
            printerConfig.setConnected(printerModel.isConnected(printerConfig));
            printerModel.connect(config.getPrinter());
        }
    }

    /**
     * Returns a copy in insertion order, so callers cannot change the map through it.
     */
    public ArrayList<BluetoothPrinter> getDiscoveredPrinters() {
        return new ArrayList<>(discoveredPrinters.values());
    }

    /**
     * Order matters: the USB property store is needed by discoveryListener, and the configured
     * list must be loaded before it is shown and connected.
     */
    public void initialize() {
        printerConfigs = UsbPrinterManager.getInstance(context);
        new PrintServiceStarter(context);
        loadConfiguredPrinters();
        refreshPrinters();
        connectConfiguredPrinters();
    }

    /**
     * 判断状态，有任意一种扫描即返回true
     */
    public boolean isDiscovering() {
        // Null sessions count as not running, so this is false before any session has been opened.
        boolean netIsRunning = netSession != null && netSession.isRunning(),
                usbIsRunning = usbSession != null && usbSession.isRunning(),
                bluetoothIsRunning = bluetoothSession != null && bluetoothSession.isRunning(),
                cloudIsRunning = cloudSession != null && cloudSession.isRunning(),
                thirdPartyIsRunning = thirdPartySession != null && thirdPartySession.isRunning();
        return netIsRunning
                || usbIsRunning
                || bluetoothIsRunning
                || cloudIsRunning
                || thirdPartyIsRunning;
    }

    /**
     * Unlike toggleDiscovery, starts only the sessions selected by the given flags.
     */
    public void switchDiscovery(int discoveryFlags) {
        if (isDiscovering()) {
            cancelSessions();
        } else {
            startSessions(discoveryFlags);
        }
    }

    /**
     * Stops every open session; sessions stay assigned, so isDiscovering asks them again
     * afterwards.
     */
    public void cancelSessions() {
        try {
            if (usbSession != null) usbSession.cancel();
            if (netSession != null) netSession.cancel();
            if (bluetoothSession != null) bluetoothSession.cancel();
            if (cloudSession != null) cloudSession.cancel();
            if (thirdPartySession != null) thirdPartySession.cancel();
        } catch (NullPointerException e) {

        }
    }

    /**
     * 正在搜索则取消，否则以所有搜索模式开始搜索
     */
    public void toggleDiscovery() {
        if (isDiscovering()) {
            cancelSessions();
        } else {
            startDiscovery();
        }
    }

    /**
     * Out-of-range positions are ignored; a position maps to the map's insertion order, for
     * example position 1 of three entries removes the second printer added.
     */
    public void removeDiscovered(int checkedItemPosition) {
        if (checkedItemPosition >= discoveredPrinters.size() || checkedItemPosition < 0) {
            return;
        }
        discoveredPrinters.remove(discoveredPrinters.values().toArray(new BluetoothPrinter[0])[checkedItemPosition].getIdentifier());
        callback.notifyPrinterListChanged();
    }

    /**
     * Non-network printers and calls made while a probe is already running are ignored; scanning
     * is set before any probe work so a second call returns early.
     */
    public void probeNetworkPrinter(BluetoothPrinter printer) {
        if (printer.getType() != 2) {
            return;
        }
        NetworkPrinter printerConfig = (NetworkPrinter) printer.getConfig();
        if (scanning) {
            return;
        }
        scanning = true;
        callback.onProbeStarted(printer);
        // 在本机所在网段内依次尝试 .201-.254，再 .2-.199
        int[] segments = NetworkUtils.splitAddress(NetworkUtils.getLocalIp());
        // A LinkedHashSet keeps the order, .201 to .254 first (54 addresses) then .2 to .199 (198
        // addresses), and drops repeats.
        LinkedHashSet<Long> addressList = new LinkedHashSet<>();
        addressList.addAll(NetworkUtils.buildAddressRange(201, 254, segments[0], segments[1], segments[2]));
        addressList.addAll(NetworkUtils.buildAddressRange(2, 199, segments[0], segments[1], segments[2]));
        final AddressCursor cursor = new AddressCursor(addressList);
        // Runs on the RxJava io scheduler and takes one address from the cursor; the probe
        // callback receives the manager, that address, the printer's config and the printer.
        Schedulers.io().scheduleDirect(() -> {
            Long nextAddr = cursor.next();
            if (nextAddr != null) {
                NetworkPrinterProbe probe = new NetworkPrinterProbe(context, printerConfig.getAddress(), NetworkUtils.longToIp(nextAddr.longValue()));
                probe.setCallback(new PrinterConnectCallback(this, nextAddr, printerConfig, printer));
                probe.start();
            } else {
                // With no address left, scanning is cleared so a new probe can start, and the
                // failure is reported.
                scanning = false;
                callback.onProbeFailed(printer);
            }
        });
    }

    public void startDiscovery() {
        // 65535 sets every low bit, so all five flag tests pass.
        openSessions(65535);
        startSessions(65535);
    }

    private void openSessions(final int discoveryFlags) {
        // Each call starts with an empty discovered list.
        clearDiscovered();
        // USB
        if ((discoveryFlags & 1) != 0) {
            // Each flag opens its session only when the model reports that kind of printing
            // available; sessions are assigned to fields and wired to a listener but not started.
            if (com.ixsalia.print.model.PrinterManager.INSTANCE.isUsbPrintAvailable()) {
                usbSession = printerModel.openUsbPrinterDiscoverySession();
                if (usbSession != null) {
                    usbSession.setListener(discoveryListener);
                }
            } else {
                callback.notifySessionUnavailable(1);
            }
        }
        // 网络
        if ((discoveryFlags & 2) != 0) {
            // Network discovery also requires Wi-Fi to be connected.
            if (NetworkUtils.isWifiConnected(context) && com.ixsalia.print.model.PrinterManager.INSTANCE.isNetPrintAvailable()) {
                netSession = printerModel.openNetPrinterDiscoverySession();
                if (netSession != null) {
                    // The network session gets the known address set and netListener so that
                    // Bluetooth can be chained after it.
                    netSession.setKnownAddresses(knownNetAddresses);
                    netSession.setListener(netListener);
                }
            } else {
                callback.notifySessionUnavailable(2);
            }
        }
        // 蓝牙
        if ((discoveryFlags & 4) != 0) {
            // Bluetooth also requires the default adapter to be enabled.
            if (com.ixsalia.print.model.PrinterManager.INSTANCE.isBluetoothPrintAvailable() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                bluetoothSession = printerModel.openBluetoothPrinterDiscoverySession();
                if (bluetoothSession != null) {
                    bluetoothSession.setListener(discoveryListener);
                }
            }
        }
        // 云打印
        if ((discoveryFlags & 0x10) != 0) {
            if (com.ixsalia.print.model.PrinterManager.INSTANCE.isCloudPrintAvailable()) {
                cloudSession = printerModel.openCloudPrinterDiscoverySession();
                if (cloudSession != null) {
                    cloudSession.setListener(discoveryListener);
                }
            } else {
                callback.notifySessionUnavailable(5);
            }
        }
        // 第三方
        if ((discoveryFlags & 0x20) != 0) {
            if (com.ixsalia.print.model.PrinterManager.INSTANCE.isThirdPartyPrintAvailable()) {
                thirdPartySession = printerModel.openThirdPartyPrinterDiscoverySession();
                if (thirdPartySession != null) {
                    thirdPartySession.setListener(discoveryListener);
                }
            } else {
                callback.notifySessionUnavailable(6);
            }
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public PrinterUsageConfig getConfiguredPrinter(int index) {
        if (index < 0 || index >= configuredPrinters.size()) {
            return null;
        }
        return configuredPrinters.get(index);
    }

    /**
     * Removal happens under the lock, then the list is persisted and the UI told.
     */
    public void removeConfigured(int position) {
        synchronized (configuredPrinters) {
            configuredPrinters.remove(position);
        }
        saveConfiguredPrinters();
        callback.notifyPrinterListChanged();
    }

    /**
     * Saves the flags for netListener, then reopens sessions and starts those that were opened.
     */
    public void startSessions(final int discoveryFlags) {
        this.discoveryFlags = discoveryFlags;
        openSessions(discoveryFlags);

        if ((discoveryFlags & 1) != 0 && usbSession != null) {
            usbSession.start();
        }
        if ((discoveryFlags & 2) != 0 && netSession != null) {
            netSession.start();
        }
        // When the network session starts, Bluetooth is deferred until netListener sees it
        // cancelled; for example, flags 6 start only the network session now, while flags 4 start
        // Bluetooth at once.
        if ((discoveryFlags & 2) == 0
                || netSession == null) {
            // scan bluetooth printers only when no network printer is denoted
            if ((discoveryFlags & 4) != 0 && bluetoothSession != null) {
                bluetoothSession.start();
            }
        }
        if ((discoveryFlags & 0x10) != 0 && cloudSession != null) {
            cloudSession.start();
        }
        if ((discoveryFlags & 0x20) != 0 && thirdPartySession!= null) {
            thirdPartySession.start();
        }
    }

    /**
     * USB设备拔出时，将对应的已配置打印机标记为未连接
     */
    public void onUsbDeviceDetached(UsbDevice usbDevice) {
        // Builds a UsbPrinter from vendor, product and device name only to derive the identifier
        // used to find the configured entry.
        UsbPrinter usbPrinter = new UsbPrinter(usbDevice.getVendorId(), usbDevice.getProductId(), usbDevice.getDeviceName());
        BluetoothPrinter printer = findPrinterByIdentifier(usbPrinter.getIdentifier());
        if (printer != null) {
            printer.getConfig().setConnected(false);
            refreshPrinters();
        }
    }

    /**
     * Searches configured printers only and returns the model's printer object for the first
     * matching identifier; identifier must not be null.
     */
    private BluetoothPrinter findPrinterByIdentifier(String identifier) {
        for (PrinterUsageConfig config : configuredPrinters) {
            if (identifier.equals(config.getPrinter().getIdentifier())) {
                return com.ixsalia.print.model.PrinterManager.INSTANCE.getPrinter(config.getPrinter());
            }
        }
        return null;
    }

    /**
     * Matches by identifier under the list lock.
     */
    private boolean containsPrinter(PrinterConfig printerConfig) {
        synchronized (configuredPrinters) {
            for (PrinterUsageConfig usageConfig : configuredPrinters) {
                PrinterConfig config = usageConfig.getPrinter();
                if (printerConfig.getIdentifier().equals(config.getIdentifier())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * A printer with protocol 0 and a TAG usage is switched to protocol 2 before storing, the same
     * rule addConfiguredPrinter applies.
     */
    public void replaceConfiguredPrinter(int position, PrinterUsageConfig usagePrinter) {
        if (usagePrinter.getPrinter().getProtocol() == 0
                && usagePrinter.getUsages().contains(PrintDestination.TAG)) {
            usagePrinter.getPrinter().setProtocol(2);
        }
        synchronized (configuredPrinters) {
            configuredPrinters.set(position, usagePrinter);
        }

        saveConfiguredPrinters();
        callback.notifyPrinterListChanged();
    }

    /**
     * Adds under the lock, shows the entry, persists the list, then connects; the observer is
     * registered before connect so the result is reported.
     */
    public void addConfiguredPrinter(PrinterUsageConfig usagePrinter) {
        if (usagePrinter.getPrinter().getProtocol() == 0
                && usagePrinter.getUsages().contains(PrintDestination.TAG)) {
            usagePrinter.getPrinter().setProtocol(2);
        }
        synchronized (configuredPrinters) {
            configuredPrinters.add(usagePrinter);
        }
        callback.showConfiguredPrinter(com.ixsalia.print.model.PrinterManager.INSTANCE.getPrinter(usagePrinter.getPrinter()), usagePrinter.getUsages());

        saveConfiguredPrinters();
        printerModel.setPrinterConnectionResultObserver(connectionObserver);
        printerModel.connect(usagePrinter.getPrinter());
        callback.notifyPrinterListChanged();
    }

    /**
     * 获取一个发现的打印机
     */
    public BluetoothPrinter getDiscoveredPrinter(int position) {
        // Returns null for out-of-range positions; positions follow insertion order as in
        // removeDiscovered.
        if (position < 0 || position >= discoveredPrinters.size()) {
            return null;
        }
        return discoveredPrinters.values().toArray(new BluetoothPrinter[0])[position];
    }

    /**
     * Reloads the configured list from the store, so entries get fresh objects and connection
     * flags before refresh and reconnect.
     */
    public void onUsbDeviceAttached(UsbDevice usbDevice) {
        loadConfiguredPrinters();
        refreshPrinters();
        connectConfiguredPrinters();
    }

    /**
     * Detaches the connection observer from the shared model so its results no longer reach this
     * instance.
     */
    public void release() {
        if (printerModel != null) {
            printerModel.setPrinterConnectionResultObserver(null);
        }
    }
}
