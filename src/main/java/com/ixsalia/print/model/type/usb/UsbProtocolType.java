package com.ixsalia.print.model.type.usb;

/** A known device that carries the protocol it speaks (printers: 1 ESC/POS, 2 TSPL; card readers: 1 IC, 2 magnetic). */
public interface UsbProtocolType {
    int getProtocol();
}
