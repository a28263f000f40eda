package com.ixsalia.report.models;

import android.content.Context;

import com.ixsalia.db.entity.BpartnerDocEntity;

import app.jaldevia.TrackLogger;

/**
 * Reports a whole-order delete or return under the number of the reversing order written for it:
 * the sale's number and time, the amount, the member and whether the money went back in cash
 * (reportFlag) go to the order's track log, beside the sync result that the caller logs there.
 */
public class TransactionDetailReport {
    private final Context context;
    private final OrderSettlementReport order;
    private final String settlementNo;
    private final BpartnerDocEntity member;
    private final String orderTime;
    /** True when the money went back in cash. */
    public boolean reportFlag;

    public TransactionDetailReport(Context context, OrderSettlementReport order, String settlementNo,
                                   BpartnerDocEntity member, String orderTime) {
        this.context = context;
        this.order = order;
        this.settlementNo = settlementNo;
        this.member = member;
        this.orderTime = orderTime;
    }

    public void submit() {
        if (settlementNo == null) return;
        TrackLogger.INSTANCE.trackSettlementOrderNo(settlementNo,
                "return of " + order.orderNo + " (" + orderTime + "): " + order.amountReceivable
                        + (member != null ? ", member " + member.ID : "") + (reportFlag ? ", cash" : ""));
    }
}
