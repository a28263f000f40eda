/*
 * Collects the view bindings for the other-pay settings screen: six pay-type items, each a
 * PayTypeItemLayout with an image, a caption and a selection marker, plus three note views and a
 * button to buy a scanner. Everything is created from resource ids in the constructor, and the
 * activity binds them later by passing the container to bindViews.
 */
package com.ixsalia.alipay.setting;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.payment.R;
import com.ixsalia.ui.container.ViewBinder;

public class OtherPayLayout extends ViewBinder<RelativeLayout> {
    public PayTypeItemLayout meituanLayout;

    public PayTypeItemLayout dzdpLayout;

    public PayTypeItemLayout dpLayout;

    public PayTypeItemLayout barcodeLayout;

    public PayTypeItemLayout qrcodeLayout;

    public PayTypeItemLayout accountLayout;

    /**
     * A LinearLayout, unlike the two TextView notes; the activity shows it together with the
     * barcode marker when barcode is selected.
     */
    public ViewBinder<LinearLayout> barcodeNote;

    public ViewBinder<Button> buyScannerButton;

    public ViewBinder<TextView> qrcodeNote;

    public ViewBinder<TextView> accountNote;

    public OtherPayLayout(int layoutId) {
        super(layoutId);

        meituanLayout = new PayTypeItemLayout(R.id.layout_alipay_meituan_coupons);

        dzdpLayout = new PayTypeItemLayout(R.id.layout_alipay_dzdp_coupons);

        dpLayout = new PayTypeItemLayout(R.id.layout_alipay_dp_coupons);

        barcodeLayout = new PayTypeItemLayout(R.id.layout_alipay_barcode);

        qrcodeLayout = new PayTypeItemLayout(R.id.layout_alipay_qrcode);

        accountLayout = new PayTypeItemLayout(R.id.layout_alipay_account);

        barcodeNote = new ViewBinder<>(R.id.tv_barcode_note);

        buyScannerButton = new ViewBinder<>(R.id.btn_buy_scanner);

        qrcodeNote = new ViewBinder<>(R.id.tv_qrcode_note);

        accountNote = new ViewBinder<>(R.id.tv_account_note);
    }

}
