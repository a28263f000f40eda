package com.ixsalia.print.usage.receipt.model;

import android.content.Context;

import com.ixsalia.main.PrintTask;
import com.ixsalia.pos.AliPayPreorderDetail;
import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The settle receipt of a sale printed again (not in the first commit; written from its caller SettleReceiptPrinter):
 * the receipt as PrintTask builds it, sent to the receipt printers as a reprint; and the submit-order settlement
 * page's pay code slip.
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

    /**
     * The pay code slip of an online preorder (for the submit-order settlement page): the goods, the amount to
     * pay and the QR code the customer scans.
     */
    public ArrayList<PrintContent> buildPrintContent(AliPayPreorderDetail preorder) {
        PrintContent.Builder b = new PrintContent.Builder();
        for (HashMap<String, Object> product : preorder.productList) {
            b.appendLine(product.get("sProductName") + "  " + product.get("nProductQty") + " x " + product.get("fPrice"));
        }
        b.appendDivider();
        b.appendLine(context.getString(com.ixsalia.diamond.R.string.print_total) + NumberFormatter.formatAmount(preorder.paymentAmount));
        if (preorder.qrBitmap != null) {
            b.appendImage(preorder.qrBitmap, PrintContent.IntAlign.TEXT_ALIGN_CENTER);
        }
        b.appendFeed();
        ArrayList<PrintContent> contents = new ArrayList<>();
        contents.add(b.build());
        return contents;
    }

    public List<PrintJob> createJobs(List<PrintContent> contents) throws Exception {
        return PrintCore.instance.createJobs(contents, "receipt", new String[]{"settle_receipt_reprint"});
    }
}
