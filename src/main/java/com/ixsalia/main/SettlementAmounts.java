/*
 * Holds the figures of one settlement: total, discount and paid amounts, item count, and discount
 * and coupon pay-type details.
 */
package com.ixsalia.main;

import com.ixsalia.main.paytype.ExtendedPayTypeItem;
import com.ixsalia.main.paytype.PayTypeInfo;

public class SettlementAmounts {
    public double totalAmount;
    ExtendedPayTypeItem discountInfo;
    PayTypeInfo couponInfo;
    public double discountAmount;
    public double paidAmount;
    public int itemCount;
}
