/*
 * Keeps one identifier's bill options as mutable fields: seven on/off flags, a discount rate, and
 * header and footer text, each read and written through its own accessor. clone returns an
 * independent instance with the same identifier and field values. equals treats two settings as
 * equal when the seven flags and the rate match, so text and identifier play no part in equality.
 */
package com.ixsalia.entity;

public class BillSettingsEntity {
    /**
     * A fresh instance starts with discount, split and rounding off, and with tax-included, auto
     * print, cash and card on; clone copies whatever these hold at the time.
     */
    private boolean discountEnabled = false;
    private boolean splitEnabled = false;
    private boolean roundingEnabled = false;
    /**
     * Starts at 100; setDiscountRate stores any double as given, with no range check.
     */
    private double discountRate = 100;

    private boolean taxIncluded = true;
    private boolean autoPrint = true;
    private String headerText = "";
    private String footerText = "";
    private boolean cashEnabled = true;
    private boolean cardEnabled = true;
    /**
     * Set once by the constructor and never exposed by a getter; clone hands it to the copy's
     * constructor so both share it.
     */
    private final String identifier;

    public BillSettingsEntity(String identifier) {
        this.identifier = identifier;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void setCashEnabled(boolean cashEnabled) {
        this.cashEnabled = cashEnabled;
    }

    public void setCardEnabled(boolean cardEnabled) {
        this.cardEnabled = cardEnabled;
    }

    public void setTaxIncluded(boolean includedTaxInProductPrice) {
        this.taxIncluded = includedTaxInProductPrice;
    }

    /**
     * Null or non-BillSettingsEntity arguments give false. Otherwise the rate is compared with ==,
     * so 100 and 100.0 match, and headerText, footerText and identifier are never compared, so two
     * settings that differ only in their texts still come out equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BillSettingsEntity)) {
            return false;
        }
        BillSettingsEntity another = (BillSettingsEntity) obj;
        return this.discountEnabled == another.discountEnabled
                && this.taxIncluded == another.taxIncluded
                && this.autoPrint == another.autoPrint
                && this.splitEnabled == another.splitEnabled
                && this.roundingEnabled == another.roundingEnabled
                && this.discountRate == another.discountRate
                && this.cashEnabled == another.cashEnabled
                && this.cardEnabled == another.cardEnabled;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setRoundingEnabled(boolean roundingEnabled) {
        this.roundingEnabled = roundingEnabled;
    }

    public boolean getCashEnabled() {
        return this.cashEnabled;
    }

    public boolean getCardEnabled() {
        return this.cardEnabled;
    }

    /**
     * 是否有四舍五入
     */
    public boolean getRoundingEnabled() {
        return roundingEnabled;
    }

    /**
     * 是否展示整单折扣
     */
    public boolean getDiscountEnabled() {
        return discountEnabled;
    }

    public void ignore(boolean isIgnoreDelivery) {
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    /**
     * Builds the copy through the constructor instead of Object.clone, then copies the remaining
     * ten fields one by one. The String fields are shared references, but String is immutable, so
     * a later setHeaderText or setFooterText on either object replaces only that object's
     * reference.
     */
    @Override
    public BillSettingsEntity clone() {
        BillSettingsEntity newSettings = new BillSettingsEntity(identifier);
        newSettings.taxIncluded = this.taxIncluded;
        newSettings.autoPrint = this.autoPrint;
        newSettings.discountEnabled = this.discountEnabled;
        newSettings.splitEnabled = this.splitEnabled;
        newSettings.discountRate = this.discountRate;
        newSettings.headerText = this.headerText;
        newSettings.footerText = this.footerText;
        newSettings.cashEnabled = this.cashEnabled;
        newSettings.cardEnabled = this.cardEnabled;
        newSettings.roundingEnabled = this.roundingEnabled;
        return newSettings;
    }

    public boolean getTaxIncluded() {
        return this.taxIncluded;
    }

    public boolean getAutoPrint() {
        return autoPrint;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    public boolean getSplitEnabled() {
        return splitEnabled;
    }

    public void setSplitEnabled(boolean splitEnabled) {
        this.splitEnabled = splitEnabled;
    }

    public void setDiscountEnabled(boolean discountEnabled) {
        this.discountEnabled = discountEnabled;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

}
