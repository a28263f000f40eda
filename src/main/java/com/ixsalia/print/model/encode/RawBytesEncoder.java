/*
 * Joins the item payloads in order into one array, ignoring the config and the copy count. A
 * byte-array payload is added as it is; any other payload is written as its toString in the
 * platform default charset, and a null payload throws.
 */
package com.ixsalia.print.model.encode;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.util.ByteArrayBuilder;

import java.util.ArrayList;

public class RawBytesEncoder implements PrintFormatter {

    @Override
    public byte[] format(PrintContent printContent, PrinterConfig config) {
        ArrayList<PrintContent.Item> items = printContent.getItems();
        ByteArrayBuilder byteArrayBuilder = new ByteArrayBuilder(0);
        for (PrintContent.Item item : items) {
            Object payload = item.payload;
            if (payload instanceof byte[])
                byteArrayBuilder.append((byte[]) payload);
            else
                byteArrayBuilder.append(payload.toString().getBytes());
        }
        return byteArrayBuilder.toByteArray();
    }
}
