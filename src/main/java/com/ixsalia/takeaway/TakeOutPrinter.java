package com.ixsalia.takeaway;

import android.content.Context;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.failed.FailedJobStore;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;

import java.util.List;
import java.util.Locale;

/**
 * Prints a takeaway order on the takeaway printers: its platform and serial number, when and for
 * whom, the address and note, each line with its quantity and amount, and what was received. An
 * order that the platform handed back to the shop's own delivery says so. Jobs that fail are kept
 * for reprinting; an order that can't be printed is only logged.
 */
public class TakeOutPrinter {
    private final Context context;

    public TakeOutPrinter(Context context) {
        this.context = context;
    }

    public void printOrder(TakeOrderEntity order) {
        PrintContent.Builder content = new PrintContent.Builder()
                .appendText(order.getType() + " #" + order.getSerialNumber(), PrintContent.IntFontSize.FONT_SIZE_LARGE)
                .appendLine(order.getCreateTime())
                .appendLine(order.getName() + " " + order.getMobile())
                .appendLine(order.getAddress());
        if (order.isDeliveryDowngrade) {
            content.appendLine(context.getString(R.string.takeout_self_delivery));
        }
        if (order.getNote() != null && !order.getNote().isEmpty()) {
            content.appendLine(order.getNote());
        }
        content.appendDivider();
        if (order.productList != null) {
            for (PosActivityProductEntity line : order.productList) {
                content.appendLine(String.format(Locale.US, "%s x%s  %.2f", line.getName(), line.getSalesVolumesString(),
                        line.getSalesPrice() * line.getSalesVolumes()));
            }
        }
        content.appendDivider()
                .appendLine(String.format(Locale.US, "%.2f / %.2f", order.getAmount(), order.getReceived()))
                .putProperty("log_serial_number", order.getSerialNumber())
                .putProperty("log_number", order.getId());
        try {
            List<PrintJob> jobs = PrintCore.instance.createJobs(content.build(), "takeout");
            FailedJobStore.getInstance(context).attachPrinters(jobs);
            PrinterManager.INSTANCE.print(jobs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
