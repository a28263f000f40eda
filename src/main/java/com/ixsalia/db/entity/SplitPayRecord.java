/*
 * Payment entry of a split order that adds order number, operator, timing and a positive flag to
 * the inherited pay-type fields. The full constructor also formats operationTime once into
 * operationTimeShow. The shorter constructors delegate with dateTime 0. The four-argument one also
 * uses empty strings, false and an operationTime of 0.
 */
package com.ixsalia.db.entity;

import android.text.format.Time;

//分单支付记录实体
public class SplitPayRecord extends PosActivityPayTypeItem {
    public final boolean isPositive;
    public final String orderNo;
    public final String operatorName;
    public final long operationTime;
    public final String operationTimeShow;
    public final long dateTime;
    /**
     * Only mutable field; no constructor sets it, so it starts at 0.
     */
    public int splitPayIndex;

    public SplitPayRecord(int payMode, double cost, String name, long accountId,
                          boolean isPositive, String orderNo, String operatorName, long operationTime, String sSpareField1, long dateTime) {
        super(payMode, cost, name, accountId);
        this.isPositive = isPositive;
        this.orderNo = orderNo;
        this.operatorName = operatorName;
        this.operationTime = operationTime;
        // sSpareField1 is an inherited field, assigned here after the super call.
        this.sSpareField1 = sSpareField1;
        Time time = new Time();
        // Time.set takes milliseconds, and new Time() uses the default time zone, so the shown
        // text depends on device zone settings.
        time.set(operationTime);
        // Produces year.month.day, two spaces, then hour:minute:second.
        operationTimeShow = time.format("%Y.%m.%d  %H:%M:%S");
        this.dateTime = dateTime;
    }


    public SplitPayRecord(int payMode, double cost, String name, long accountId,
                          boolean isPositive, String orderNo, String operatorName, long operationTime, String sSpareField1) {
        this(payMode, cost, name, accountId, isPositive, orderNo, operatorName, operationTime, sSpareField1, 0);
    }

    public SplitPayRecord(int payMode, double cost, String name, long accountId) {
        // An operationTime of 0 makes operationTimeShow the epoch instant in the local zone.
        this(payMode, cost, name, accountId, false, "", "", 0, "", 0);
    }
}
