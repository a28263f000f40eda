/*
 * Holds the shared state of a print task: an int state code, one optional listener, and a map of
 * Bluetooth printers keyed by config identifier. Subclasses call notifyStarted, notifyCancelled
 * and finish, which set the state to 2, 3 and 5 before telling the listener. As a result,
 * isRunning already reads true inside onStarted, and it reads true only while the last code set is
 * 2.
 */
package com.ixsalia.print.model;

import com.ixsalia.print.model.PrintController.PrintListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasePrintTask implements PrintController {
	private int state;
	private PrintListener listener;
	private Map<String, BluetoothPrinter> devices = new ConcurrentHashMap<>();

	@Override
	public void setListener(PrintListener printListener) {
		this.listener = printListener;
	}

	public PrintListener getListener() {
		return listener;
	}

	protected void finish() {
		this.setState(5);
		PrintListener listener = this.getListener();
		if (listener != null) {
			listener.onFinished();
		}

	}

	protected void notifyCancelled() {
		this.setState(3);
		PrintListener listener = this.getListener();
		if (listener != null) {
			listener.onCancelled();
		}

	}

	protected void notifyStarted() {
		this.setState(2);
		PrintListener listener = this.getListener();
		if (listener != null) {
			listener.onStarted();
		}

	}

	protected void setState(int state) {
		this.state = state;
	}

	protected void registerDevice(BluetoothPrinter bluetoothPrinter) {
		// A second printer with the same identifier replaces the first but still triggers
		// onDeviceAdded; a null identifier throws, because ConcurrentHashMap rejects null keys.
		this.devices.put(bluetoothPrinter.getConfig().getIdentifier(), bluetoothPrinter);
		PrintListener listener = this.getListener();
		if (listener != null) {
			listener.onDeviceAdded(bluetoothPrinter);
		}

	}

	@Override
	public boolean isRunning() {
		return this.state == 2;
	}
}
