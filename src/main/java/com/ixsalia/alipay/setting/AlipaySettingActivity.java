/*
 * Shows the Alipay settings screen with a custom title bar, binds its single QR code item and
 * gives it a rounded background and caption, then has PaySettingPresenter load the saved coupon
 * flags, which it passes back through this class's PaySettingView setters.
 */
package com.ixsalia.alipay.setting;

import android.os.Bundle;
import android.view.Window;

import com.ixsalia.payment.R;
import com.ixsalia.ui.container.AbstractActivity;

/**
 * 支付宝支付设置
 *
 */
public class AlipaySettingActivity extends AbstractActivity implements PaySettingView {

    /**
     * The id passed here is the container that onCreate looks up and binds; the content layout
     * itself comes from LAYOUT_ID.
     */
    private AlipayLayout alipayLayout = new AlipayLayout(R.id.linerlayout_alipay_content);
    /**
     * Only stores this activity as context and view; nothing is read until load is called at the
     * end of onCreate.
     */
    private PaySettingPresenter presenter = new PaySettingPresenter(this, this);

    private void initQrcodeItem() {
        alipayLayout.qrcodeLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle);
        setViewText(alipayLayout.qrcodeLayout.bottomText.getView(), getString(R.string.pos_pay_type_alipay_barcode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and setFeatureInt may only be
        // called after it, as the Window API requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(AlipayLayout.LAYOUT_ID);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        setTitleTextViewHideRightView(R.string.mainmenu_alipay_setting);
        alipayLayout.bindViews(findViewById(alipayLayout.getLayoutId()));
        initQrcodeItem();
        setListeners();
        presenter.load();
    }

    private void setListeners() {


    }

    @Override
    public void setQrcodeSelected(boolean selected) {

    }

    @Override
    public void setBarcodeSelected(boolean selected) {

    }

    @Override
    public void setAccountSelected(boolean selected) {

    }

    @Override
    public void setMeituanSelected(boolean selected) {

    }

    @Override
    public void setDzdpSelected(boolean selected) {

    }

    @Override
    public void setDpSelected(boolean selected) {

    }
}
