/*
 * Pairs a payment type setting with the button view that shows its name, on top of the base item;
 * NONE, with ID -1, empty name and no setting or view, stands for no selection and is also
 * DEFAULT.
 */
package com.ixsalia.main.paytype;

import android.widget.TextView;

import com.ixsalia.db.entity.PayType;

/**
 * 结算面板上的一个支付方式按钮：支付方式本身、显示名称的视图，以及扫码类型标记。
 */
public class PayTypeInfo extends ExtendedPayTypeItem {

    /** 尚未选择支付方式 */
    public static final PayTypeInfo NONE = new PayTypeInfo(-1, "", 0, null, null);
    public static final PayTypeInfo DEFAULT = NONE;

    /** 对应的支付方式设置 */
    public PayType payType;
    /** 显示支付方式名称的视图，结算时取其文字作为支付名称 */
    public TextView nameView;
    /** 支付方式说明（为空时该按钮不参与切换） */
    public String detail;

    public PayTypeInfo(int payTypeID, String name, long nSpareField1, PayType payType, TextView nameView) {
        super(payTypeID, 0.0, name, nSpareField1);
        this.payType = payType;
        this.nameView = nameView;
    }

    /**
     * True for null or for any info whose ID equals NONE's -1, so a separately built info with ID
     * -1 also counts as empty.
     */
    public static boolean isEmpty(PayTypeInfo info) {
        return info == null || info.payTypeID == NONE.payTypeID;
    }
}
