package com.ixsalia.pos;

import android.graphics.Bitmap;

import com.ixsalia.db.entity.PosActivityPayTypeItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * An order paid by scanning before it is settled (pre-order): what the customer pays, the pay
 * types, the products (name, quantity, price, amount) and the QR code printed with it. NONE stands
 * for "no pre-order".
 */
public class AliPayPreorderDetail {
    public static final AliPayPreorderDetail NONE = new AliPayPreorderDetail();

    public Date orderDate;
    public double paymentAmount;
    public double amountAfterDeduction;
    public double discountAmount;
    /** Which scan payment the pre-order is for. */
    public int state;
    public long holdOrderID;
    public long operatorID;
    public String remark;
    public Bitmap qrBitmap;
    public final ArrayList<PosActivityPayTypeItem> payTypeItems = new ArrayList<>();
    public final ArrayList<HashMap<String, Object>> productList = new ArrayList<>();

    public static boolean isEmpty(AliPayPreorderDetail detail) {
        return detail == null || detail == NONE;
    }
}
