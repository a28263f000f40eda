/*
 * Holds one set of WeChat shop payment options as a mutable bean: payment-method switches, a fee
 * rate, app id, callback URL and order-handling flags, tied to a source string fixed at
 * construction. Each presenter keeps two instances, a working copy made with clone() and a
 * baseline, and calls equals() to detect unsaved edits. Fields start at the defaults shown here,
 * so a freshly built instance is also what the presenters fall back to when loading fails.
 */
package com.ixsalia.pos.industry.weiorder;

public class PaySettings {
    private boolean alipayEnabled = false;
    private boolean wechatEnabled = false;
    private boolean arrivalPayEnabled = false;
    private boolean cashierEnabled = false;
    /**
     * Default for new instances. equals compares it with !=, so any difference at all counts as a
     * change.
     */
    private double feeRate = 100;
    private boolean wechatPayOn = true;
    private boolean alipayPayOn = true;
    private boolean showArrival = true;
    private boolean showWechat = true;
    private String appId = "";
    private String callbackUrl = "";
    private boolean autoConfirm = true;
    private boolean printOrder = true;

    /**
     * Set only by the constructor. clone passes it on, and equals never reads it.
     */
    private final String source;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public void setPrintOrder(boolean printOrder) {
        this.printOrder = printOrder;
    }

    public void setWechatPayOn(boolean wechatPayOn) {
        this.wechatPayOn = wechatPayOn;
    }

    public void setAlipayPayOn(boolean alipayPayOn) {
        this.alipayPayOn = alipayPayOn;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Returns this so calls can be chained, unlike the void setters.
     */
    public PaySettings setShowArrival(boolean showArrival) {
        this.showArrival = showArrival;
        return this;
    }

    public PaySettings setShowWechat(boolean showWechat) {
        this.showWechat = showWechat;
        return this;
    }

    public boolean isAutoConfirm() {
        return autoConfirm;
    }

    public boolean isPrintOrder() {
        return printOrder;
    }

    public boolean isShowArrival() {
        return showArrival;
    }

    public boolean isShowWechat() {
        return showWechat;
    }

    public boolean isWechatEnabled() {
        return wechatEnabled;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public PaySettings(String source) {
        this.source = source;
    }

    public double getFeeRate() {
        return feeRate;
    }


    /**
     * Builds a new instance with the same source and copies each of the other thirteen fields one
     * by one; the two String fields end up referring to the same String objects. The presenters
     * rely on this to keep the working copy and the baseline independent, so editing one never
     * changes the other.
     */
    @Override
    public PaySettings clone() {
        PaySettings settings = new PaySettings(this.source);
        settings.wechatPayOn = this.wechatPayOn;
        settings.alipayPayOn = this.alipayPayOn;
        settings.alipayEnabled = this.alipayEnabled;
        settings.wechatEnabled = this.wechatEnabled;
        settings.arrivalPayEnabled = this.arrivalPayEnabled;
        settings.feeRate = this.feeRate;
        settings.appId = this.appId;
        settings.callbackUrl = this.callbackUrl;
        settings.autoConfirm = this.autoConfirm;
        settings.printOrder = this.printOrder;
        settings.showArrival = this.showArrival;
        settings.showWechat = this.showWechat;
        settings.cashierEnabled = this.cashierEnabled;
        return settings;
    }

    public boolean isWechatPayOn() {
        return wechatPayOn;
    }

    public boolean isAlipayPayOn() {
        return alipayPayOn;
    }

    public boolean isCashierEnabled() {
        return cashierEnabled;
    }

    public void setCashierEnabled(boolean cashierEnabled) {
        this.cashierEnabled = cashierEnabled;
    }

    public boolean isArrivalPayEnabled() {
        return arrivalPayEnabled;
    }

    public boolean isAlipayEnabled() {
        return alipayEnabled;
    }

    public void setArrivalPayEnabled(boolean arrivalPayEnabled) {
        this.arrivalPayEnabled = arrivalPayEnabled;
    }

    public void setWechatEnabled(boolean wechatEnabled) {
        this.wechatEnabled = wechatEnabled;
    }


    /**
     * Package-private, so only code in this package can mark Alipay as enabled.
     */
    void setAlipayEnabled(boolean alipayEnabled) {
        this.alipayEnabled = alipayEnabled;

    }

    public void setFeeRate(double feeRate) {
        this.feeRate = feeRate;

    }


    /**
     * Compares eight fields: wechatEnabled, wechatPayOn, alipayPayOn, arrivalPayEnabled, feeRate,
     * autoConfirm, printOrder and cashierEnabled. Two instances that differ only in source, appId,
     * callbackUrl, alipayEnabled, showArrival or showWechat are equal, so the presenters'
     * hasChanges reports no change. Example: a clone whose appId is then changed still equals its
     * original.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PaySettings)) {
            return false;
        }

        PaySettings that = (PaySettings) obj;
        if (this.wechatEnabled != (that.wechatEnabled))
            return false;
        if (this.wechatPayOn != (that.wechatPayOn))
            return false;
        if (this.alipayPayOn != that.alipayPayOn)
            return false;
        if (this.arrivalPayEnabled != that.arrivalPayEnabled)
            return false;
        if (this.feeRate != that.feeRate)
            return false;
        if (this.autoConfirm != that.autoConfirm) return false;
        if (this.printOrder != that.printOrder) return false;
        if (this.cashierEnabled != that.cashierEnabled) return false;

        return true;
    }
}
