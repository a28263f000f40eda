/*
 * Describes one attached device by its path, vendor id and product id. Callers set the name,
 * protocol code, type code and connection flag after construction. The identifier is fixed when
 * the object is built, so later path or name changes never affect it.
 */
package com.ixsalia.print.model.type.usb.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Protocol codes for setProtocol; a new instance starts at PROTOCOL_UNKOWN.
	 */
	public static final int PROTOCOL_UNKOWN = 0;
	public static final int PROTOCOL_IC = 1;
	public static final int PROTOCOL_MAGNETIC = 2;

	/**
	 * Type codes for setType; a new instance starts at TYPE_UNKOWN.
	 */
	public static final int TYPE_UNKOWN = 0;
	public static final int TYPE_USB = 1;

	private String name;
	private final int vendorId;
	private final int productId;

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * vendorId+","+productId
	 */
	private final String identifier;
	private String path;
	private int protocol = PROTOCOL_UNKOWN;

	private int type = TYPE_UNKOWN;
	private boolean connected = false;

	public DeviceInfo(String path, int vendorId, int productId) {
		this.path = path;
		this.vendorId = vendorId;
		this.productId = productId;
		// The name starts as the path until setName replaces it.
		this.name = path;
		// Built once from the final ids: vendor 1155 and product 22304 give "1155,22304", the same
		// form UsbPrinter passes to its superclass.
		this.identifier = vendorId + "," + productId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getProductId() {
		return productId;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getType() {
		return type;
	}

	public int getVendorId() {
		return vendorId;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setType(int type) {
		this.type = type;
	}

}
