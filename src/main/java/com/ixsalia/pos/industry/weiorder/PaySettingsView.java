/*
 * Callbacks PaySettingsPresenter uses to drive the payment settings screen: one progress pair for
 * loading and one for saving, setters that mirror PaySettings fields (two of them paired with a
 * second flag), and showError for messages, including success notices.
 */
package com.ixsalia.pos.industry.weiorder;

public interface PaySettingsView {
    abstract void showProgress();

    abstract void setFeeRate(double feeRate);

    abstract void hideSaveProgress();

    abstract void setCallbackUrl(String callbackUrl, boolean isPrintOrder);

    abstract void setAppId(String appId, boolean isAutoConfirm);

    abstract void setCashierEnabled(boolean cashierEnabled);

    abstract void showSaveProgress();

    abstract void setArrivalPayEnabled(boolean arrivalPayEnabled);

    abstract void hideProgress();

    abstract void setWechatEnabled(boolean wechatEnabled);

    abstract void setShowWechat(boolean show);

    abstract void setWechatPayOn(boolean wechatPayOn);

    abstract void setAlipayPayOn(boolean alipayPayOn);

    abstract void setShowArrival(boolean show);

    abstract void showError(String text);
}
