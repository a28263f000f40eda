/*
 * Screen callbacks driven by WeiOrderPresenter: setters mirroring PaymentSettings and PaySettings
 * values, binding-row visibility and Alipay state, a progress pair, showError for any message, and
 * four warnings raised by the presenter's checks.
 */
package com.ixsalia.pos.industry.weiorder;

public interface WeiOrderView {

    abstract void showNoPaymentWarning();

    abstract void setAlipayEnabled(boolean alipayEnabled);

    abstract void setWechatBindingVisible(boolean visible);

    abstract void setArrivalPay(boolean arrivalPay);

    abstract void showArrivalWarning();

    abstract void showProgress();

    abstract void hideProgress();

    abstract void showError(String text);

    abstract void showArrivalDisabledWarning();

    abstract void setWechatEnabled(boolean wechatEnabled);

    abstract void showWechatDisabledWarning();

    abstract void setWechatPay(boolean wechatPay);

    abstract void setArrivalPayEnabled(boolean arrivalPayEnabled);
}
