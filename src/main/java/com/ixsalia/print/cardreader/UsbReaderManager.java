/*
 * Process-wide singleton that implements ReaderProvider over Android's UsbManager. Each call finds
 * the device again by matching DeviceInfo identifiers against the current device list, so a stored
 * DeviceInfo works while an attached device yields the same identifier. Available means the app
 * holds USB permission for the device. Permission is requested through a broadcast PendingIntent,
 * while an already granted device is reported straight to the one registered ReaderStateListener.
 * Card numbers are read through the HID connector library.
 */
package com.ixsalia.print.cardreader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

import hid.cardreader.core.CardReaderException;
import hid.cardreader.core.HidCardReader;
import hid.cardreader.core.HidDeviceConnector;

import java.util.HashMap;
import java.util.Map;

public class UsbReaderManager implements ReaderProvider {

    private static UsbReaderManager instance;

    public static UsbReaderManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the long-lived instance keeps no reference to the
            // caller's context.
            instance = new UsbReaderManager(context.getApplicationContext());
        }

        return instance;
    }

    private Context context;

    /**
     * Fetched lazily on first use by getUsbManager.
     */
    private UsbManager usbManager = null;
    private ReaderStateListener listener;
    private HashMap<String, DeviceInfo> readerList = new HashMap<>();

    private UsbReaderManager(Context context) {
        this.context = context;
    }

    private UsbManager getUsbManager() {
        if (this.usbManager == null) {
            this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return this.usbManager;
    }

    /**
     * Builds a DeviceInfo per attached device only to compare identifiers. Returns null when no
     * attached device matches, for example after unplugging.
     */
    private UsbDevice findUsbDevice(DeviceInfo id) {

        // 获取到设备列表
        HashMap<String, UsbDevice> deviceList = getUsbManager().getDeviceList();
        String identifier = id.getIdentifier();

        for (Map.Entry<String, UsbDevice> item : deviceList.entrySet()) {
            UsbDevice device = item.getValue();
            DeviceInfo info = new DeviceInfo(device.getDeviceName(), device.getVendorId(), device.getProductId());
            if (info.getIdentifier().equals(identifier)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void requestPermission2(DeviceInfo id) {
        UsbDevice device = findUsbDevice(id);
        // A reader that is not attached gets no request and no callback.
        if (device == null) {
            return;
        }

        // With permission already granted, no dialog is shown and the listener is called
        // synchronously with connected true. Otherwise the result comes later as a broadcast with
        // the intent action below.
        if (hasPermission2(device)) {
            if (listener != null) {
                listener.onReaderStateChanged(id, true);
            }
            return;
        }

        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.ixsalia.USB_PERMISSION"), 0);
        // 请求权限
        getUsbManager().requestPermission(device, mPermissionIntent);
    }

    /**
     * 是否有该usb设备的权限
     *
     * @param device usb设备
     * @return 成功: true  失败: false
     */
    private boolean hasPermission2(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return getUsbManager().hasPermission(device);
    }

    @Override
    public DeviceInfo toReaderInfo(UsbDevice device) {
        if (device == null) {
            return null;
        }

        // 只保留带HID接口的设备
        UsbInterface iface = null;
        // The first HID-class interface is enough, and the interface is only used for this check.
        final int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            final UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == 3) {//3是HIDclass
                iface = intf;
                break;
            }
        }
        if (iface == null) {
            return null;
        }

        DeviceInfo reader = new DeviceInfo(device.getDeviceName(), device.getVendorId(), device.getProductId());
        // Default type and name for every accepted device. CardReaderDetector may later replace
        // the name with a printer entry's name.
        reader.setType(1);
        reader.setName("USB HID");
        return reader;
    }

    @Override
    public String readCardInfo(DeviceInfo id) {
        HidDeviceConnector readerManager = new HidDeviceConnector(getUsbManager());
        UsbDevice device = findUsbDevice(id);
        if (device == null) {
            return null;
        }

        // A device that cannot be opened returns null before any reader object is made.
        if (!readerManager.open(device)) {
            return null;
        }

        HidCardReader reader = new HidCardReader(readerManager);
        String cardno = null;
        try {
            reader.init();
            // A CardReaderException is printed and null is returned, so callers see every failure
            // as a null card number.
            cardno = reader.readCardNumber(HidCardReader.CardFormat.STD);
        } catch (CardReaderException e) {
            e.printStackTrace();
        }
        return cardno;
    }

    @Override
    public CardReaderDetector createScanner() {
        return new CardReaderDetector(context);
    }

    @Override
    public boolean isAvailable(DeviceInfo reader) {

        UsbDevice device = findUsbDevice(reader);

        // hasPermission2 returns false for a null device, so a reader that is not attached reads
        // as unavailable.
        return hasPermission2(device);
    }

    @Override
    public void setListener(ReaderStateListener connectionListener) {
        // Only one listener is held. A new one replaces the old one, and null clears it.
        this.listener = connectionListener;

    }

}
