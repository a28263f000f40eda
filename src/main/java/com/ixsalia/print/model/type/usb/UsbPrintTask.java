/*
 * Registers each USB printer that the USB manager lists as a device of this print task, first
 * filling each printer's configuration from a matching property record. start() signals the start,
 * collects the printers keyed by path, resolves each one through the PrinterManager, registers it,
 * then signals cancellation. cancel() does nothing.
 */
package com.ixsalia.print.model.type.usb;

import com.ixsalia.print.model.BasePrintTask;
import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class UsbPrintTask extends BasePrintTask {

	private PrinterManager printerManager;

	/**
	 * The PrinterManager maps each USB printer configuration to the BluetoothPrinter object that
	 * registerDevice takes.
	 */
	public UsbPrintTask(PrinterManager printerManager) {
		this.printerManager = printerManager;
		this.setState(1);
	}

	/**
	 * Keys the current USB printer list by path. When two printers share a path, the later one in
	 * list order replaces the earlier, so each path is registered at most once per start().
	 */
	private HashMap<String, PrinterConfig> getPrinterMap() {
		HashMap<String, PrinterConfig> printerMap = new HashMap<String, PrinterConfig>();
		List<UsbPrinter> printerList = UsbPrintManager.INSTANCE.getPrinterList();
		for(UsbPrinter usbPrinter : printerList) {
			printerMap.put(usbPrinter.getPath(), usbPrinter);
		}
		return printerMap;
	}

	@Override
	protected void registerDevice(BluetoothPrinter device) {
		UsbPrinter usbPrinter = (UsbPrinter) device.getPrinterConfig();
		UsbPrinterProperty propery = UsbPrintManager.INSTANCE.findPrinterProperty(usbPrinter);
		if (propery != null) {
			// 设置USBPrinter信息
			usbPrinter.setProtocol(propery.getProtocol());
			usbPrinter.setName(propery.getName());
			usbPrinter.setRequireVerify(propery.isRequireVerify());

			if (propery.getHeight() != 0) {
				usbPrinter.setHeight(propery.getHeight());
			}
			if (propery.getWidth() != 0) {
				usbPrinter.setWidth(propery.getWidth());
			}
			if (propery.getPrintOneSleepMillis() > 0) {
				usbPrinter.setPrintOneSleepMillis(propery.getPrintOneSleepMillis());
			}
			if (propery.getArabicStartCodeTable() != null) {
				usbPrinter.setArabicStartCodeTable(propery.getArabicStartCodeTable());
			}
			if (propery.getArabicEndCodeTable() != null) {
				usbPrinter.setArabicEndCodeTable(propery.getArabicEndCodeTable());
			}

			if (propery.getPrintType() > 0) {
				usbPrinter.setPrintType(propery.getPrintType());
			}

			if (propery.getSendBulkSize() > 0) {
				usbPrinter.setSendBulkSize(propery.getSendBulkSize());
			}

			usbPrinter.setSupportRaster(propery.isSupportRaster());
		}
		super.registerDevice(device);
	}

	@Override
	public void start() {
		notifyStarted();
		// Two start() calls on the same task run this loop one at a time.
		synchronized (this) {
			HashMap<String, PrinterConfig> Printers = getPrinterMap();
			Iterator<Entry<String, PrinterConfig>> iterator = Printers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, PrinterConfig> entry = iterator.next();
				BluetoothPrinter btPrinter = printerManager.getPrinter(entry.getValue());
				this.registerDevice(btPrinter);
			}
		}
		notifyCancelled();
	}

	@Override
	public void cancel() {

	}
}
