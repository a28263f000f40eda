/*
 * Builds a PrinterBase from a name, address and uuid, always passing 3 as the third argument.
 */
package com.ixsalia.print.model.type.usb;

public class UsbPrinterBase extends PrinterBase {

	public UsbPrinterBase(String name, String address, String uuid) {
		super(name, address, 3, uuid);
	}

}
