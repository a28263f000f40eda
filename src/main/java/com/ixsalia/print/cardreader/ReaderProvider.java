package com.ixsalia.print.cardreader;

import android.hardware.usb.UsbDevice;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public interface ReaderProvider {

	/**
	 * Each call returns a new detector. Its results come through ReaderSearchListener, not the
	 * state listener.
	 */
	public abstract CardReaderDetector createScanner();

	/**
	 * convert usb device to model
	 */
	public abstract DeviceInfo toReaderInfo(UsbDevice mUsbDevice);

	/**
	 * The listener receives connection state changes for readers.
	 */
	public abstract void setListener(ReaderStateListener connectionListener);

	/**
	 * request usb permission
	 * 
	 */
	public abstract void requestPermission2(DeviceInfo reader);

	/**
	 * is usb permitted
	 */
	public abstract boolean isAvailable(DeviceInfo reader);

	/**
	 * get card no
	 */
	public abstract String readCardInfo(DeviceInfo reader);

}
