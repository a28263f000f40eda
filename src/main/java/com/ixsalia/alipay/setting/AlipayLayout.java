/*
 * Holds the Alipay settings view bindings: LAYOUT_ID is the layout set as content, the
 * constructor's id names the container, and one item binds the QR code entry.
 */
package com.ixsalia.alipay.setting;

import android.widget.RelativeLayout;

import com.ixsalia.payment.R;
import com.ixsalia.ui.container.ViewBinder;

public class AlipayLayout extends ViewBinder<RelativeLayout> {
    public static final int LAYOUT_ID = R.layout.pos_alipay_setting_activity;

    public PayTypeItemLayout qrcodeLayout;



    public AlipayLayout(int layoutId) {
        super(layoutId);
        qrcodeLayout = new PayTypeItemLayout(R.id.layout_alipay_qrcode);
    }
}
