package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * Settle receipts (and their reprints) and the member recharge receipt, for the receipt printers.
 */
public class SettlementPrintType extends PrintType {
    public SettlementPrintType(Context context) {
        super(context, types("settle_receipt", "settle_receipt_reprint", "receipt_not_specified", "vip_recharge"));
    }
}
