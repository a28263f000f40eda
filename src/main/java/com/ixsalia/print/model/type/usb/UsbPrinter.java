/*
 * Holds a USB printer's vendor id, product id and device path on top of the shared printer
 * configuration. It also carries a runtime permission flag and a verification flag, which
 * UsbPrintTask fills from a property record.
 */
package com.ixsalia.print.model.type.usb;

import com.ixsalia.print.model.PrinterConfig;
import java.io.Serializable;

public class UsbPrinter extends PrinterConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private int vendorId;
	private int productId;
	private String path;
	/**
	 * Transient, so Java serialization skips it and a deserialized copy reads false until
	 * setPermission is called.
	 */
	private transient boolean mPermission;
	private boolean verifyRequired = false;

	public UsbPrinter(int vendorId, int productId, String path) {
		// The superclass gets an identifier such as "1155,22304" for vendor 1155 and product
		// 22304. The vendor and product setters do not rebuild this string.
		super(vendorId + "," + productId, 1);
		this.vendorId = vendorId;
		this.productId = productId;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public int getProductId() {
		return productId;
	}

	public int getVendorId() {
		return vendorId;
	}

	public boolean hasPermission() {
		return mPermission;
	}

	public boolean isRequireVerify() {
		return verifyRequired;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPermission(boolean mPermission) {
		this.mPermission = mPermission;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setRequireVerify(boolean requireVerify) {
		this.verifyRequired = requireVerify;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

}
