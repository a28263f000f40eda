package com.ixsalia.scanorder.settings;

/**
 * Screen callbacks used by PaymentSettingsPresenter: loading and saving indicators, a refresh
 * after saving, message display, and setters for the rate, the two payment switches, their account
 * info and the online-pay switch.
 */
public interface PaymentSettingsView {
    void showLoading();
    void hideProgress();
    void refresh();

    void showSaving();

    void setRate(double discountRate);

    void setAlipayEnabled(boolean discountEnabled);
    void setWechatEnabled(boolean splitEnabled);

    void setAlipayInfo(String footerText, boolean cardEnabled);
    void setWechatInfo(String headerText, boolean cashEnabled);

    void setSwitchEnabled(boolean roundingEnabled);
    void showError(String message);
}
