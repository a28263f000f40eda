/*
 * Pairs a chosen payment type with a selected flag and offers two ways to compare selections.
 * equals and hashCode rely on the payment item's own equality, while isSameSelection looks only at
 * the flag and payTypeID. A null selection and a selection without a payment both count as empty.
 */
package com.ixsalia.main.module.settlement.pay;

import com.ixsalia.main.paytype.ExtendedPayTypeItem;

/**
 * 支付选择。
 * 主要是选择使用哪种支付方式，以及选择的状态。
 */
public class PaySelection {
    /**
     * Its payment is non-null, so isEmpty(EMPTY) returns false, and its selected flag is false.
     */
    public static final PaySelection EMPTY = new PaySelection(
            new ExtendedPayTypeItem(10001, 0.0d, app.pay.PayTypeProvider.getPayType1().name, 0L), false
    );

    /**
     * 用户选择的支付方式。
     */
    private ExtendedPayTypeItem payment;

    /**
     * 该支付方式是否被选中。
     */
    private boolean selected;


    public PaySelection(ExtendedPayTypeItem payment, boolean selected) {
        this.payment = payment;
        this.selected = selected;
    }

    /**
     * Only a selection whose payment is null counts as empty. A null reference returns true.
     */
    public static boolean isEmpty(PaySelection paySelection) {
        if (paySelection == null) {
            return true;
        }
        return paySelection.payment == null;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PaySelection)) {
            return false;
        }
        PaySelection paySelection = (PaySelection) other;
        if (isSelected() != paySelection.isSelected()) {
            return false;
        }
        return getPayment() == null ? paySelection.getPayment() == null
                : getPayment().equals(paySelection.getPayment());
    }

    /**
     * Combines the payment's hash h with the flag as 31 * h + 1 or 31 * h, using the same two
     * fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = getPayment() != null ? getPayment().hashCode() : 0;
        result = 31 * result + (isSelected() ? 1 : 0);
        return result;
    }

    public ExtendedPayTypeItem getPayment() {
        return payment;
    }

    /**
     * Unlike equals, two non-empty selections match when their flags agree and their payTypeID
     * values are equal, even if the items differ otherwise. Two empty ones always match, and one
     * empty with one non-empty never match.
     */
    public static boolean isSameSelection(PaySelection a, PaySelection b) {
        if (isEmpty(a) && !isEmpty(b)) {
            return false;
        } else if (!isEmpty(a) && isEmpty(b)) {
            return false;
        } else if (isEmpty(a) && isEmpty(b)) {
            return true;
        } else {
            return a.isSelected() == b.isSelected()
                    && a.getPayment().payTypeID == b.getPayment().payTypeID;
        }
    }
}
