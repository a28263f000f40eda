/*
 * Computes the service charge on an amount and the tax on that charge. calculateServiceFeeTax is
 * the public method that does the computing. It first sets amountServiceCharge from the amount,
 * the given tax list and the configured rate. It then loads the selected service-charge taxes and
 * applies each tax's percent to that charge, so the two private steps must run in this order.
 * Results stay in the fields until the next call, and getServiceChargeAndTax returns the charge
 * plus its tax.
 */
package com.ixsalia.db.discount;

import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.db.calc.DiscountConfig;
import com.ixsalia.db.calc.TaxEntityLoader;
import com.ixsalia.db.calc.TaxUtils;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceFeeItem implements Serializable {
    /**
     * 服务费
     */
    private double amountServiceCharge;
    /**
     * 服务费 对应的税额
     */
    private double amountTaxServiceCharge;
    /**
     * 服务费对应的 税名称
     */
    private String serviceChargeTaxName;
    private ArrayList<TaxRecord> serviceChargeTaxList;


    /**
     * Starts with an empty tax list, so getServiceChargeTaxList returns a list even before any
     * calculation.
     */
    public ServiceFeeItem() {
        serviceChargeTaxList = new ArrayList<>();
    }

    /**
     * 计算 服务费 金额
     * @param tax 对应的 税清单
     * @param salesPrice 需要计算服务费的 金额
     */
    private void calculateServerCharge(ArrayList<? extends TaxRecord> tax, double salesPrice){
        // When the amount is zero or there are no taxes, the charge is amount × rate / 100. For
        // example, 200 at a rate of 10 gives 20.
        if (salesPrice == 0 || null == tax || tax.isEmpty()) {
            amountServiceCharge = salesPrice * DiscountConfig.getDiscountRate() / 100;
        } else {
            double rate = 0;// 类型为 1 的税 总税率
            String serviceChargeTaxName = "";
            for (int i = 0, length = tax.size(); i < length; i++) {
                TaxRecord record = tax.get(i);
                if (record.getTaxType() != 1) {
                    continue;
                }
                serviceChargeTaxName = serviceChargeTaxName + (StringUtils.isBlank(serviceChargeTaxName) ? "" : "/") + record.getTaxName();
                rate += record.getTaxPercent();
            }
            // Only included taxes (type 1) count here, and the amount is first divided by 1 plus
            // their total rate. For example, 110 with a 10% included tax and a rate of 10 gives
            // 110 / 1.1 × 0.1 = 10. With no type-1 taxes this is amount × rate / 100.
            amountServiceCharge = salesPrice / (rate / 100D + 1) * (DiscountConfig.getDiscountRate() / 100D);
        }
    }
    private void calculateServerChargeTax(){
        // The tax records come from TaxEntityLoader, not from the list passed to
        // calculateServiceFeeTax. Only records whose IDs parseSelectedTaxIds returns are used, in
        // the order of that ID array.
        ArrayList<TaxRecord> taxList = TaxEntityLoader.loadTaxList(true);
        // The total and the list are reset on each call, so repeated calculations do not add up.
        amountTaxServiceCharge = 0;
        long[] idArray = TaxUtils.parseSelectedTaxIds(taxList);
        serviceChargeTaxList.clear();
        int count = 0;
        StringBuilder serviceChargeTaxName = new StringBuilder();
        for (int i = 0; i < idArray.length; i++) {
            for (int i1 = 0; i1 < taxList.size(); i1++) {
                TaxRecord record = taxList.get(i1);
                if (record.getId() != idArray[i]) {
                    continue;
                }
                if (count != 0) {
                    serviceChargeTaxName.append(",");
                } else {
                    count = 1;
                }
                serviceChargeTaxName.append(record.getTaxName());
                serviceChargeTaxList.add(taxList.get(i1));
                // Each matched tax adds its percent of the charge. A charge of 20 with taxes of 5%
                // and 8% gives 1 + 1.6 = 2.6.
                amountTaxServiceCharge = amountTaxServiceCharge + amountServiceCharge * record.getTaxPercent() / 100D;
                // Stops at the first record with this ID. An ID that appears twice in the ID array
                // is therefore counted twice.
                break;
            }
        }
        // If no tax matched, the name is an empty string. Otherwise the matched names are joined
        // with commas.
        this.serviceChargeTaxName = count == 0 ? "" : serviceChargeTaxName.toString();
    }

    public void getDishwareFeeTax() {

    }


    public double getAmountServiceCharge() {
        return amountServiceCharge;
    }

    public double getAmountTaxServiceCharge() {
        return amountTaxServiceCharge;
    }

    public double getServiceChargeAndTax() {
        return amountServiceCharge + amountTaxServiceCharge;
    }

    public ArrayList<TaxRecord> getServiceChargeTaxList() {
        return serviceChargeTaxList;
    }

    public String getServiceChargeTaxName() {
        return serviceChargeTaxName;
    }

    public void getServiceFeeTax() {

    }

    public void setServiceChargeTaxName(String serviceChargeTaxName) {
        this.serviceChargeTaxName = serviceChargeTaxName;
    }

    /**
     * 根据所输入的 金额，重新计算相应的 费用
     * @param tax 税清单
     * @param salesPrice 总共 需要计算的 金额
     */
    public void calculateServiceFeeTax(ArrayList<? extends TaxRecord> tax, double salesPrice){
        calculateServerCharge(tax, salesPrice);
        calculateServerChargeTax();
    }
}
