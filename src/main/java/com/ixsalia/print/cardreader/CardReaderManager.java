/*
 * Keeps two lists: readers found by scanning and not yet bound, and bindings loaded from
 * CardReaderBindingStore. A scan creates a new CardReaderDetector through the provider, and its
 * found callback adds only readers that are not already bound. bindReader moves a found reader
 * into bindings, saves them and requests USB permission. Provider connection events update the
 * matching binding's DeviceInfo and redraw the bound list on the UI thread. USB attach and detach
 * hooks either recheck the bindings or start a new scan.
 */
package com.ixsalia.print.cardreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;
import com.ixsalia.print.util.ThreadUtil;

import java.util.ArrayList;

public class CardReaderManager {

    /**
     * Replaced on each startScan. It stays null until the first scan on SDK levels above 12.
     */
    CardReaderDetector scanner = null;
    private CardReaderListener view;
    /**
     * Found but unbound readers. The positions taken by bindReader and getReader index this list.
     */
    private ArrayList<DeviceInfo> readers = new ArrayList<DeviceInfo>();
    private ArrayList<ReaderBinding> bindings = new ArrayList<ReaderBinding>();
    private Context context;

    private CardReaderBindingStore store;

    private ReaderProvider provider;

    public CardReaderManager(Context context, CardReaderListener view) {
        this.context = context;
        this.view = view;

        this.provider = UsbReaderManager.getInstance(context);

        store = CardReaderBindingStore.getInstance(context);
    }

    private void clearReaders() {
        readers.clear();
        view.onListCleared();
    }

    private void loadBindings() {
        // Replaces the in-memory list with the stored one, then refreshes each reader's cached
        // connected flag.
        bindings = store.getBindings();
        // 读取绑定后，去检查绑定是否正常有效
        for (ReaderBinding binding : bindings) {
            DeviceInfo reader = binding.getReader();
            boolean connection = provider.isAvailable(reader);
            reader.setConnected(connection);
        }
    }

    private void startScanning() {
        clearReaders();
        // On SDK 12 or lower no scanner is created, and the view only gets onScanUnsupported.
        if (Build.VERSION.SDK_INT > 12) {
            scanner = this.provider.createScanner();
            scanner.setListener(scanListener);
        } else {
            view.onScanUnsupported();
        }
    }

    private void saveBindings() {
        store.saveBindings(bindings);
    }

    public boolean isScanning() {
        // The detector scans synchronously, so this is true only inside its callbacks. toggleScan
        // called from outside therefore starts a scan.
        return scanner != null && scanner.isConnected();
    }

    public void startScan() {
        startScanning();
        if (scanner != null)
            scanner.scan();
    }

    public void stopScan() {
        try {
            scanner.onDetached();
        } catch (NullPointerException e) {}
    }

    public void toggleScan() {
        if (isScanning()) {
            stopScan();
        } else {
            startScan();
        }
    }

    public void notifyViewChanged() {
        // The view first gets onRefreshStart, then every binding again in list order, all on the
        // UI thread.
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.onRefreshStart();

                if (bindings != null) {

                    for (ReaderBinding binding : bindings) {
                        view.onBindingAdded(binding);
                    }
                }
            }
        });

    }

    public ArrayList<DeviceInfo> getReaders() {
        return readers;
    }

    /**
     * Order: load bindings and their flags, redraw, then register and request permission. Already
     * permitted devices fire connectionListener at once, which redraws again.
     */
    public void refreshAll() {
        loadBindings();
        notifyViewChanged();
        registerListeners();
    }

    public ReaderBinding getBinding(int position) {
        if (position < 0 || position >= bindings.size())
            return null;

        return bindings.get(position);
    }

    /**
     * Linear search of bindings by identifier. Returns the bound DeviceInfo instance, or null if
     * no binding has that identifier.
     */
    private DeviceInfo findReader(String identifier) {

        for (ReaderBinding binding : bindings) {
            if (identifier.equals(binding.getReader().getIdentifier())) {
                return binding.getReader();
            }
        }

        return null;
    }

    /**
     * A null device only rechecks the bindings, and a device without a HID interface is ignored. A
     * bound reader triggers re-registration, and a new reader starts a scan unless one is running.
     */
    private void onUsbAttached(UsbDevice device) {
        if (device == null) {
            registerListeners();
            return;
        }

        this.provider = UsbReaderManager.getInstance(context);
        DeviceInfo reader = provider.toReaderInfo(device);

        if (reader == null) {
            return;
        }

        if (containsReader(reader)) {
            registerListeners();
        } else {
            // 如果有新设备插入，就更新设备列表
            if (isScanning() == false) {
                startScan();
            }
        }
    }

    public void onUsbDetached(UsbDevice device) {
        // Builds a DeviceInfo only to get an identifier comparable with the bound readers. Only a
        // bound reader is marked disconnected, and the found list is left as is.
        final DeviceInfo base = new DeviceInfo(device.getDeviceName(), device.getVendorId(), device.getProductId());
        final String id = base.getIdentifier();

        final DeviceInfo reader = findReader(id);
        if (reader != null) {
            reader.setConnected(false);
            notifyViewChanged();
        }
    }

    public void registerListeners() {
        provider.setListener(connectionListener);
        for (ReaderBinding binding : bindings) {
            DeviceInfo reader = binding.getReader();
            // Each binding's cached flag is refreshed before its permission request, whose
            // callback may set it again.
            boolean connected = provider.isAvailable(reader);

            reader.setConnected(connected);
            // 请求权限
            provider.requestPermission2(binding.getReader());
        }
    }

    private ReaderStateListener connectionListener = new ReaderStateListener() {

        @Override
        public void onReaderStateChanged(DeviceInfo reader, boolean connected) {
            String id = reader.getIdentifier();
            // Updates the bound instance found by identifier, not the DeviceInfo carried by the
            // event.
            findReader(id).setConnected(connected);
            notifyViewChanged();
        }

    };
    private ReaderSearchListener scanListener = new ReaderSearchListener() {

        @Override
        public void onSearchStarted() {
            view.onScanStarted();
        }

        @Override
        public void onReaderFound(DeviceInfo reader) {
            // Checked against bindings only, so a reader that is already bound never reappears in
            // the found list.
            if (!containsReader(reader)) {
                readers.add(reader);
                view.onReaderFound(reader);
            }
        }

        @Override
        public void onSearchFinished() {
            // notifyScanEnded sets state 3 before this runs, so the check passes for a completed
            // scan.
            if (isScanning()) {
                return;
            }
            view.onScanEnded();
        }

    };

    /**
     * 通过比较标示来判断有没有匹配的刷卡器
     */
    private boolean containsReader(DeviceInfo reader) {
        for (ReaderBinding binding : bindings) {
            DeviceInfo boundReader = binding.getReader();

            if (reader.getIdentifier().equals(boundReader.getIdentifier()))
                return true;
        }
        return false;
    }

    /**
     * The usage code goes through CardUsage.getUsage, and an unknown code gives a null usage.
     * bindReader(0, 2) binds the first found reader for magnetic cards.
     */
    public void bindReader(int position, int usage) {
        if (position < 0 || position >= readers.size())
            return;

        DeviceInfo reader = readers.get(position);
        CardUsage cardusage = CardUsage.getUsage(usage);

        boolean connected = provider.isAvailable(reader);
        reader.setConnected(connected);

        // Removed from the found list so it cannot be bound twice. Later positions shift down by
        // one.
        readers.remove(position);

        ReaderBinding binding = new ReaderBinding(reader, cardusage);
        bindings.add(binding);
        view.onBindingAdded(binding);

        saveBindings();

        // The listener is set before the request so that an already permitted device reports
        // connected immediately.
        provider.setListener(connectionListener);
        provider.requestPermission2(reader);
        view.onListCleared();

    }

    public DeviceInfo getReader(int position) {
        if (position < 0 || position >= readers.size())
            return null;

        return readers.get(position);
    }

    public void onUsbChanged(UsbDevice device) {
        // 检查是否已经绑定
        onUsbAttached(device);
    }

}
