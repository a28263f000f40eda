/*
 * Finds Bluetooth printers as a print task. start first registers every bonded device the
 * converter accepts, then listens for discovery broadcasts and registers newly found devices. Each
 * accepted device goes through the printer manager's getPrinter before registerDevice. The
 * receiver is unregistered when discovery finishes or the scan is cancelled. The bonded set read
 * in start is reused to skip devices that were already registered.
 */
package com.ixsalia.print.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixsalia.print.model.BasePrintTask;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.util.ThreadUtil;

import java.util.Set;

public class BluetoothPrinterScanner extends BasePrintTask {
    private static final String TAG = BluetoothPrinterScanner.class.getSimpleName();

    BluetoothAdapter adapter = null;
    private Set<BluetoothDevice> bondedDevices = null;
    private PrinterManager printerManager;
    private Context context;
    public BluetoothPrinterScanner(PrinterManager printerManager, Context context) {
        this.printerManager = printerManager;
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void finish() {
        try {
            // Android throws when unregistering a receiver that is not registered, for example
            // when start returned early, so the error is only logged.
            context.unregisterReceiver(discoveryReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * 停止扫描
     */
    @Override
    public void cancel() {
        // Stops discovery on the adapter before unregistering, so no further results arrive for
        // this task.
        adapter.cancelDiscovery();
        this.finish();
    }

    @Override
    protected void notifyCancelled() {
        try {
            context.unregisterReceiver(discoveryReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.notifyCancelled();
    }

    /**
     * 开始扫描
     */
    @Override
    public void start() {
        // With Bluetooth off the scan does nothing, and no receiver is registered.
        if(!adapter.isEnabled()){
            return;
        }
        bondedDevices = adapter.getBondedDevices();
        //遍历本地的蓝牙配对设备
        for (BluetoothDevice bondedDevice : bondedDevices) {
            BluetoothPrinter printer = DevicePrinterConverter.convertToPrinter(bondedDevice);
            if (printer != null) {
                registerDevice(printerManager.getPrinter(printer));
            }
        }
        //注册扫描相关的Broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered before startDiscovery so that the discovery-started broadcast
        // is not missed.
        context.registerReceiver(discoveryReceiver, filter);
        adapter.startDiscovery();
    }


    private boolean isBondedDevice(BluetoothDevice device) {
        // Before start runs, no device counts as bonded, and matching is done by address string.
        if (bondedDevices == null) {
            return false;
        }
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (device.getAddress().equals(bondedDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 扫描状态监听
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    notifyStarted();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // The end of discovery is reported as a cancellation, which also unregisters
                    // this receiver.
                    notifyCancelled();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG, ThreadUtil.describe(device));
                    BluetoothPrinter printer = DevicePrinterConverter.convertToPrinter(device);
                    // Bonded devices were already registered in start, so they are skipped here to
                    // avoid registering them twice.
                    if (printer != null && !isBondedDevice(device)) {
                        registerDevice(printerManager.getPrinter(printer));
                    }
                    break;
            }
        }
    };
}
