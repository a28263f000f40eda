/*
 * Holds one tax's identity and rate together with running totals of the tax amount, the
 * product-list amount and a spare value, so that several contributions can be summed into one
 * settlement line. The first constructor fills the tax type with 0, and addAmount then grows the
 * three totals in place.
 */
package com.ixsalia.product.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TaxInSettementEntity implements Serializable {

    public TaxInSettementEntity(long mTaxID, String mTaxName, double mTaxValue, double mAmountOfTax, double mAmountOfProductList, double mSpareField1) {
        // Delegates to the full constructor with tax type 0.
        this(mTaxID, mTaxName, mTaxValue, mAmountOfTax, mAmountOfProductList, mSpareField1, 0);
    }

    /**
     * Adds each argument to its total, so totals of 10.0 and 2.5 become 12.5; negative arguments
     * subtract, and ID, name, rate and type stay unchanged.
     */
    public void addAmount(double amountOfTax, double amountOfProductList, double spareField1) {
        this.amountOfTax = this.amountOfTax + amountOfTax;
        this.amountOfProductList = this.amountOfProductList + amountOfProductList;
        this.spareField1 = this.spareField1 + spareField1;
    }

    public double getAmountOfProductList() {
        return amountOfProductList;
    }

    public double getAmountOfTax() {
        return amountOfTax;
    }

    public double getSpareField1() {
        return spareField1;
    }

    public long getTaxID() {
        return taxID;
    }

    public String getTaxName() {
        return taxName;
    }

    public int getTaxType() {
        return taxType;
    }

    public double getTaxValue() {
        return taxValue;
    }

    private long taxID;
    private String taxName;
    private int taxType;
    private double taxValue;
    private double amountOfTax;
    private double amountOfProductList;
    private double spareField1;


    /**
     * Copies every argument as given, with no checks, so a null name is stored.
     */
    public TaxInSettementEntity(long mTaxID, String mTaxName, double mTaxValue, double mAmountOfTax, double mAmountOfProductList, double mSpareField1, int mTaxType) {
        super();
        this.taxID = mTaxID;
        this.taxName = mTaxName;
        this.taxValue = mTaxValue;
        this.amountOfTax = mAmountOfTax;
        this.amountOfProductList = mAmountOfProductList;
        this.spareField1 = mSpareField1;
        this.taxType = mTaxType;
    }
}
