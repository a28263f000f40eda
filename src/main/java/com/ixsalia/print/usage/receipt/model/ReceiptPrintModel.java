package com.ixsalia.print.usage.receipt.model;

import android.content.Context;

import com.ixsalia.main.PrintTask;
import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;

import java.util.ArrayList;
import java.util.List;

/**
 * The settle receipt of a sale printed again (not in the first commit; written from its caller SettleReceiptPrinter):
 * the receipt as PrintTask builds it, sent to the receipt printers as a reprint.
 */
public class ReceiptPrintModel {
    private final Context context;

    private ReceiptPrintModel(Context context) {
        this.context = context;
    }

    public static ReceiptPrintModel getInstance(Context context) {
        return new ReceiptPrintModel(context.getApplicationContext());
    }

    public ArrayList<PrintContent> buildContents(SettleOrderDetail detail) {
        ArrayList<PrintContent> contents = new ArrayList<>();
        contents.add(new PrintTask(context, detail.settlement, true).buildReceipt());
        return contents;
    }

    public List<PrintJob> createJobs(List<PrintContent> contents) throws Exception {
        return PrintCore.instance.createJobs(contents, "receipt", new String[]{"settle_receipt_reprint"});
    }
}
