package com.ixsalia.print.model.type.usb;

import java.io.Serializable;

/**
 * What is kept of a printer-like device: its name, its address (USB device path or MAC), its
 * type (1 USB printer, 3 other USB device) and the identifier it is stored under.
 */
public class PrinterBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private final String address;
    private final int type;
    private final String identifier;

    public PrinterBase(String name, String address, int type, String identifier) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public int getPrinterType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }
}
