/*
 * Builds a text settlement receipt and sends it to PrinterManager on its own thread. Constructors
 * decide whether a pending order supplies a table number and whether the job is a reprint. Callers
 * may set autoPrint and prePrint before start(). run() reads those flags to choose the print type,
 * and buildReceipt() lays out the header, product lines, total, payments, received amount and
 * change. Any exception while building or printing is logged rather than thrown out of the thread.
 */
package com.ixsalia.main;

import android.content.Context;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.util.helpers.NumberFormatter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.jaldevia.TrackLogger;

/**
 * 打印一张结算小票：商品、合计、各支付方式和找零，交给小票打印机。在自己的线程里运行（start()）。
 * 带挂单（桌台单）时小票上印桌号；printOnly 为 true 时只打印、不是结账后的自动打印（补打）。
 */
public class PrintTask extends Thread {
    private final Context context;
    private final PosActivitySettementEntity settlement;
    private final PendingFullOrderDetail pendingOrder;
    private final boolean printOnly;
    /**
     * These flags are neither final nor volatile, so set them before start(); Thread.start() makes
     * earlier writes visible to run().
     */
    private boolean autoPrint;
    private boolean prePrint;

    public PrintTask(Context context, PosActivitySettementEntity settlement) {
        this(context, settlement, null, false);
    }

    public PrintTask(Context context, PosActivitySettementEntity settlement, boolean printOnly) {
        this(context, settlement, null, printOnly);
    }

    public PrintTask(Context context, PosActivitySettementEntity settlement, PendingFullOrderDetail pendingOrder) {
        this(context, settlement, pendingOrder, false);
    }

    public PrintTask(Context context, PosActivitySettementEntity settlement, PendingFullOrderDetail pendingOrder, boolean printOnly) {
        this.context = context;
        this.settlement = settlement;
        this.pendingOrder = pendingOrder;
        this.printOnly = printOnly;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    public void setPrePrint(boolean prePrint) {
        this.prePrint = prePrint;
    }

    @Override
    public void run() {
        try {
            // 结账后的第一次打印按 settle_receipt 计延时与份数；补打、预打按补打类型
            String type = printOnly && !autoPrint || prePrint ? "settle_receipt_reprint" : "settle_receipt";
            // && binds before ||, so settle_receipt_reprint is used for a reprint (printOnly
            // without autoPrint) or for any pre-print. For example, printOnly true with autoPrint
            // true and prePrint false still prints as settle_receipt.
            PrinterManager.INSTANCE.print(PrintCore.instance.createJobs(Collections.singletonList(buildReceipt()), "receipt", new String[]{type}));
        } catch (Exception e) {
            // Exceptions are only logged; nothing reports the failure back to whoever created the
            // task.
            TrackLogger.INSTANCE.logThrowable(e);
        }
    }

    public PrintContent buildReceipt() {
        // Preferences are opened only to read the shop name and are closed before layout starts.
        PreferenceManager2 preferences = new PreferenceManager2(context);
        String shopName = preferences.getShopName();
        preferences.close();
        PrintContent.Builder b = new PrintContent.Builder();
        b.appendAlignedText(shopName, PrintContent.IntFontSize.FONT_SIZE_LARGE, PrintContent.IntAlign.TEXT_ALIGN_CENTER);
        // A pre-print adds a centered pre-settlement label under the shop name.
        if (prePrint) {
            b.appendAlignedText(context.getString(com.ixsalia.diamond.R.string.print_pre_settlement), PrintContent.IntFontSize.FONT_SIZE_NORMAL, PrintContent.IntAlign.TEXT_ALIGN_CENTER);
        }
        b.appendLine(context.getString(com.ixsalia.diamond.R.string.print_order_no) + settlement.orderNo);
        // The settlement time is formatted in the device's default locale and time zone.
        b.appendLine(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(settlement.getDateTime())));
        // The table line needs pendingOrder, its header and tableNumber all non-null. Constructors
        // without a pendingOrder argument pass null, so their receipts have no table line.
        if (pendingOrder != null && pendingOrder.header != null && pendingOrder.header.tableNumber != null) {
            b.appendLine(context.getString(com.ixsalia.diamond.R.string.print_table_no) + pendingOrder.header.tableNumber);
        }
        b.appendDivider();
        for (PosActivityProductEntity product : settlement.productList) {
            b.appendLine(product.name);
            // Each product prints as quantity x price = amount, using the entity's own amount
            // rather than recomputing it. For example, 2 at 3.5 prints the stored amount 7.
            b.appendLine("  " + NumberFormatter.formatValueGrouped(product.getSalesVolumes(), false, false)
                    + " x " + NumberFormatter.formatAmount(product.getSalesPrice())
                    + " = " + NumberFormatter.formatAmount(product.getAmount()));
        }
        b.appendDivider();
        b.appendLine(context.getString(com.ixsalia.diamond.R.string.print_total) + NumberFormatter.formatAmount(settlement.sumAmont));
        // Change is summed over all payment items, so change on two methods prints as their total.
        // An empty payment list prints zero change.
        double change = 0;
        for (PosActivityPayTypeItem pay : settlement.payTypeList) {
            b.appendLine(pay.name + ": " + NumberFormatter.formatAmount(pay.amount));
            change += pay.change;
        }
        b.appendLine(context.getString(com.ixsalia.diamond.R.string.print_received) + NumberFormatter.formatAmount(settlement.receivedAmount));
        b.appendLine(context.getString(com.ixsalia.diamond.R.string.pos_pay_odd_change_title) + ": " + NumberFormatter.formatAmount(change));
        b.appendFeed();
        PrintContent content = b.build();
        // The order number is attached as a property of the content, separate from its printed
        // text.
        content.putProperty("orderNo", settlement.orderNo);
        return content;
    }
}
