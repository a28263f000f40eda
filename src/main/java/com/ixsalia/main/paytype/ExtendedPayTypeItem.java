/*
 * Extends a pay-type entity with QR-code and barcode flags and a submit-button string, and serves
 * it as a dialog item: the dialog list shows the plain name, the text view shows it underlined
 * through HTML, and the item's id comes from getIdOfItem. A shared sentinel with payTypeID -1
 * stands for no second pay type.
 */
package com.ixsalia.main.paytype;

import android.text.Html;

import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.db.entity.PosActivityPayTypeItem;

public class ExtendedPayTypeItem extends PosActivityPayTypeItem implements DialogItem {
    public boolean isQRCodePay;
    public boolean isBarcodePay;
    public int submitButtonStringID = R.string.pos_main_pay_finish;
    public static final ExtendedPayTypeItem PAID_SECOND_TYPE_ITEM_NONE = new ExtendedPayTypeItem(-1, 0D, "", 0);
    public ExtendedPayTypeItem(int payTypeID, double payTypeValue, String name, long sPayTypeFormID) {
        super(payTypeID, payTypeValue, name, sPayTypeFormID);
    }

    /**
     * True for null or for any item sharing the sentinel's payTypeID, whatever its other fields
     * hold.
     */
    public static boolean isNull(ExtendedPayTypeItem paidSecondTypeItem) {
        return paidSecondTypeItem == null || paidSecondTypeItem.payTypeID == PAID_SECOND_TYPE_ITEM_NONE.payTypeID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ExtendedPayTypeItem)) return false;
        if (!super.equals(o)) return false;

        ExtendedPayTypeItem that = (ExtendedPayTypeItem) o;

        if (isBarcodePay != that.isBarcodePay) return false;
        if (isQRCodePay != that.isQRCodePay) return false;
        return submitButtonStringID == that.submitButtonStringID;

    }

    @Override
    public int hashCode() {
        // Hashes only this class's three fields; equals also requires them to be equal, so equal
        // items hash alike.
        int result = isBarcodePay ? 1 : 0;
        result = 31 * result + (isQRCodePay ? 1 : 0);
        result = 31 * result + submitButtonStringID;
        return result;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return Html.fromHtml("<u>" + name + "</u>");
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return name;
    }

    @Override
    public long getIdOfItem() {
        // For this payTypeID the id is taken from nSpareField1 instead.
        if (payTypeID == 10013) {
            return nSpareField1;
        } else {
            return payTypeID;
        }
    }
}
