/*
 * Splits an amount into its tax-free part and its added tax. calculationPriceTaxCharge treats
 * type-1 taxes as already included in the amount and type-0 taxes as added on top of the tax-free
 * part, and stores both results in fields. getValueRemoveTax removes only the included taxes and
 * returns the result without changing any field.
 */
package com.ixsalia.db.discount;

import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxItem implements Serializable {
    /**
     * 订单项 的 商品项 目 对应 增值税 费用
     */
    private double taxAmount;
    /**
     * 计算的附加的 税额
     */
    private double amountOfAddPrice;
    /**
     * 单品或总计的 去 税的 金额
     */
    private double amountOfNoTax;
    private double baseAmount;


    /**
     * 计算 涉及 税的相应的值项
     *
     * @param taxList    该项 需要计算的 税清单
     * @param netPrice 该项 需要计算的 金额项
     */
    public void calculationPriceTaxCharge(ArrayList<? extends TaxRecord> taxList, double netPrice) {
        // With rate at 100 the divisor below becomes 1 plus the included rate.
        double rate = 100;
        // When the amount is zero or there are no taxes, nothing is added and the whole amount
        // counts as tax-free.
        if (netPrice == 0 || null == taxList || taxList.isEmpty()) {
            amountOfAddPrice = 0;
            amountOfNoTax = netPrice;
        } else {
            String taxName = "";
            double sumAddTaxRate = 0D;// 加的 税的比例 百分数（类型 0）
            double sumNoTaxRate = 0D;// 已含的 税的 比例 百分数（类型 1）
            for (int i = 0; i < taxList.size(); i++) {
                TaxRecord record = taxList.get(i);
                // The switch has no default, so tax types other than 0 and 1 are ignored.
                switch (record.getTaxType()) {
                    case 0:
                        taxName = taxName + (StringUtils.isBlank(taxName) ? "" : "/") + record.getTaxName();
                        sumAddTaxRate += record.getTaxPercent();
                        break;
                    case 1:
                        taxName = taxName + (StringUtils.isBlank(taxName) ? "" : "/") + record.getTaxName();
                        sumNoTaxRate += record.getTaxPercent();
                        break;
                }
            }
            // For example, 220 with a 10% included tax and a 5% added tax gives 220 / 1.1 = 200
            // tax-free and 200 × 0.05 = 10 added.
            amountOfNoTax = netPrice / (sumNoTaxRate / 100D + rate / 100D);
            amountOfAddPrice = amountOfNoTax * sumAddTaxRate / 100D;
        }
    }

    public TaxItem setAmountOfAddPrice(double amountOfAddPrice) {
        this.amountOfAddPrice = amountOfAddPrice;
        return this;
    }

    public double getAmountOfAddPrice() {
        return amountOfAddPrice;
    }

    public double getAmountOfNoTax() {
        return amountOfNoTax;
    }

    /**
     * 抽出计算去除 税的 相 关金额 方法
     *
     * @param tax 税清单
     * @param salesPrice 需要去除税的 金额
     * @return
     */
    public double getValueRemoveTax(ArrayList<? extends TaxRecord> tax, double salesPrice) {

        // When the amount is zero or there are no taxes, the amount is returned as given.
        if (salesPrice == 0 || null == tax || tax.isEmpty()) {

        } else {
            double rate = 0;// 类型为 1 的税 总税率
            for (int i = 0, length = tax.size(); i < length; i++) {
                TaxRecord record = tax.get(i);
                if (record.getTaxType() != 1) {
                    continue;
                }
                rate += record.getTaxPercent();
            }
            // Only included taxes (type 1) are removed, so 106 with a 6% included tax returns 100.
            salesPrice /= (rate / 100D + 1);
        }
        return salesPrice;
    }

    public TaxItem setAmountOfNoTax(double amountOfNoTax) {
        this.amountOfNoTax = amountOfNoTax;
        return this;
    }

    public void getTaxAmount() {

    }
}
