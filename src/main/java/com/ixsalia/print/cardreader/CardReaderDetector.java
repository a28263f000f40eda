/*
 * Finds card readers among attached USB devices. scan runs synchronously: it reports start, lists
 * UsbManager devices, skips the vendor/product pairs in excludedDevices and keeps only devices
 * UsbReaderManager.toReaderInfo accepts. For each reader it fills in protocol and name from a
 * matching UsbPrinterManager entry, reports the reader, then reports the end. State is 1 after
 * construction, 2 while scanning and 3 after a scan.
 */
package com.ixsalia.print.cardreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixsalia.print.model.type.usb.PrinterBase;
import com.ixsalia.print.model.type.usb.UsbPrinterManager;
import com.ixsalia.print.model.type.usb.UsbProtocolType;
import com.ixsalia.print.model.type.usb.device.DeviceInfo;
import com.ixsalia.util.log.Logger2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *    刷卡器
 */
public class CardReaderDetector {

    // 扫描时跳过的设备 (vendorId, productId)
    private static final ArrayList<Map.Entry<Integer, Integer>> excludedDevices = new ArrayList<>();

    static {
        excludedDevices.add(new AbstractMap.SimpleImmutableEntry<>(0x29bd, 0x0bbc));
        excludedDevices.add(new AbstractMap.SimpleImmutableEntry<>(0x4f3, 0x03eb));
        excludedDevices.add(new AbstractMap.SimpleImmutableEntry<>(0x4f3, 0x0732));
    }

    private ReaderSearchListener listener;
    /**
     * Result of the last scan, keyed by UsbManager's device-list key. Each scan replaces it as a
     * whole.
     */
    private HashMap<String, DeviceInfo> readersByKey = new HashMap<String, DeviceInfo>();
    private Context context;

    public CardReaderDetector(Context context) {
        this.context = context;
        setState(1);
    }

    /**
     * 获取全部USB设备信息
     *
     * @return 识别出的刷卡器
     */
    private HashMap<String, DeviceInfo> scanUsbDevices() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbReaderManager readerManager = UsbReaderManager.getInstance(context);

        // 获取到设备列表
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        HashMap<String, DeviceInfo> results = new HashMap<>();

        for (Map.Entry<String, UsbDevice> item : usbDevices.entrySet()) {

            UsbDevice device = item.getValue();

            // Map.Entry equality compares key and value across implementations, so this mutable
            // SimpleEntry matches an immutable entry in excludedDevices, and a device with vendor
            // 0x4f3 and product 0x0732 is skipped.
            Map.Entry<Integer, Integer> deviceEntry = new AbstractMap.SimpleEntry<>(device.getVendorId(), device.getProductId());
            if (excludedDevices.contains(deviceEntry)) {
                continue;
            }
            Logger2.log("tag", (Object) String.format("device: %s, %d, %d", device.getDeviceName(), device.getVendorId(), device.getProductId()));

            String reader_key = item.getKey();
            // Devices without a HID-class interface come back null and are left out.
            DeviceInfo reader = readerManager.toReaderInfo(device);
            if (reader != null) {
                results.put(reader_key, reader);
            }

        }
        return results;
    }

    public void onDetached() {
    }

    /**
     * 绑定刷卡器列表
     *
     * @param listener 回调接口
     */
    public void setListener(ReaderSearchListener listener) {
        this.listener = listener;
    }

    /**
     * 获取绑定接口
     */
    public ReaderSearchListener getListener() {
        return listener;
    }

    /**
     * 是否正在扫描
     *
     * @return 正在扫描时返回true
     */
    public boolean isConnected() {
        // True only while state is 2, which is between notifyScanStarted and notifyScanEnded. scan
        // does not return until that span is over.
        return state == 2;
    }

    /**
     * 扫描结束
     */
    protected void notifyScanEnded() {
        setState(3);
        ReaderSearchListener listener = getListener();
        if (listener != null) {
            listener.onSearchFinished();
        }
    }

    /**
     * 开始扫描
     */
    protected void notifyScanStarted() {
        setState(2);
        ReaderSearchListener listener = getListener();
        if (listener != null) {
            listener.onSearchStarted();
        }
    }

    /**
     * 匹配USB设备
     */
    public void scan() {
        notifyScanStarted();
        // Found callbacks run while this lock is held.
        synchronized (readersByKey) {
            readersByKey = scanUsbDevices();
            for (Map.Entry<String, DeviceInfo> reader : readersByKey
                    .entrySet())
                notifyReaderFound(reader.getValue());
        }
        notifyScanEnded();
    }


    /**
     * Values used: 1 idle after construction, 2 scanning, 3 scan finished.
     */
    private int state;

    protected void setState(int state) {
        this.state = state;
    }

    /**
     * 绑定USB设备协议
     *
     * @param reader 刷卡器对象
     */
    protected void notifyReaderFound(DeviceInfo reader) {
        // The printer key is the decimal vendor and product ids joined by a comma, so vendor 10
        // and product 20 give "10,20".
        final PrinterBase printer = UsbPrinterManager.getInstance(context).getPrinter(reader.getVendorId() + "," + reader.getProductId());
        if (printer != null) {
            // The protocol is copied only when the printer implements UsbProtocolType. The name is
            // replaced whenever any printer matches, overwriting the default name set by
            // toReaderInfo.
            if (printer instanceof UsbProtocolType) {
                reader.setProtocol(((UsbProtocolType) printer).getProtocol());
            }
            reader.setName(printer.getName());
        }
        ReaderSearchListener listener = getListener();
        if (listener != null) {
            listener.onReaderFound(reader);
        }
    }

}
