package com.ixsalia.opentable;

import android.content.Context;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.hold.PendingOrderModifyDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.failed.FailedJobStore;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;

import java.util.List;

/**
 * Prints a table's order as the open-table screens send it: a new order or an added/edited part
 * of one goes to the kitchen printers (and to the dish printers when the shop prints dish lists);
 * the receipt variants go to the receipt printers. The print types registered on PrintCore build
 * the slips; printType is the order header's PRINT_* value.
 */
public final class OrderPrint {
    private static final String[] KITCHEN_TYPES = {"kitchen_total", "kitchen_port", "kitchen_slip_by_category"};

    private OrderPrint() {
    }

    /** A new order: every product of it. */
    public static void createOrderToPrint(Context context, PendingFullOrderDetail order, boolean isReprint, int printType) {
        PendingFullOrderDetail copy = withPrintType(order, printType);
        print(context, copy.coverPendingOrder(), copy, isReprint, false);
    }

    /** An added or edited part of an order: only the products of that modify entry. */
    public static void editOrderToPrint(Context context, PendingFullOrderDetail order, PendingFullOrderDetail.ModifyEntry modifyEntry,
                                        boolean isReprint, boolean kitchenOnly, int printType) {
        PendingOrderModifyDetail detail = new PendingOrderModifyDetail(withPrintType(order, printType).header, modifyEntry);
        print(context, detail, detail, isReprint, kitchenOnly);
    }

    /** A new order on the receipt printers. */
    public static void createOrderToReceiptPrint(Context context, PendingFullOrderDetail order) {
        submit(context, withPrintType(order, PendingFullOrderDetail.PRINT_ALL), "receipt_not_specified");
    }

    /** An edited part of an order on the receipt printers. */
    public static void editOrderToReceiptPrint(Context context, PendingFullOrderDetail order, PendingFullOrderDetail.ModifyEntry modifyEntry,
                                               boolean isReprint, int printType) {
        submit(context, new PendingOrderModifyDetail(withPrintType(order, printType).header, modifyEntry),
                isReprint ? "settle_receipt_reprint" : "receipt_not_specified");
    }

    /** A table opened with products already on it: the whole order, base products and additions. */
    public static void emptyTablePrint(PendingFullOrderDetail order) {
        createOrderToPrint(null, order, false, PendingFullOrderDetail.PRINT_ALL);
    }

    private static PendingFullOrderDetail withPrintType(PendingFullOrderDetail order, int printType) {
        PendingFullOrderDetail copy = order.copy();
        copy.header.printType = printType;
        return copy;
    }

    private static void print(Context context, Object kitchenData, Object dishData, boolean isReprint, boolean kitchenOnly) {
        String[] kitchen = new String[KITCHEN_TYPES.length];
        for (int i = 0; i < kitchen.length; i++) {
            kitchen[i] = isReprint ? KITCHEN_TYPES[i] + "_reprint" : KITCHEN_TYPES[i];
        }
        submit(context, kitchenData, kitchen);
        if (!kitchenOnly && AppConfiguration.ShopSettingsHolder().isDishPrintEnabled()) {
            submit(context, dishData, isReprint ? "dish_reprint" : "dish");
        }
    }

    /** Failed jobs are kept for reprinting (when a context is given); a print that can't be built is only logged. */
    private static void submit(Context context, Object data, String... types) {
        try {
            List<PrintJob> jobs = PrintCore.instance.createJobs(data, types);
            if (context != null) {
                FailedJobStore.getInstance(context).attachPrinters(jobs);
            }
            PrinterManager.INSTANCE.print(jobs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
