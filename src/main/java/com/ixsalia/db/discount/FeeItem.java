/*
 * Groups the data for one fee: its name and amount, its base amount, and a list of tax records
 * that gives each tax's name, rate and money. It also holds the service fee, delivery fee and
 * dishware fee holders from this package.
 */
package com.ixsalia.db.discount;

import com.ixsalia.db.entity.TaxRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class FeeItem implements Serializable {

    /**
     * 成本类型的 名称
     */
    private  String name;
    /**
     * 成本类型 对应金额
     */
    private  double feeAmount;

    /**
     * 税的名字、相应的税率、对应的税钱
     */
    private ArrayList<TaxRecord> itemTaxList;


    /**
     * 原金额
     */
    private  double baseAmount;

    /**
     * 服务费用
     */
    private  ServiceFeeItem serviceFree;

    /**
     * 配送费用
     */
    private  DeliveryFeeTax deliverFeeItem;

    /**
     * 餐具费用
     */
    private  DishwareFeeTax dishwareFeeItem;


    public void getFeeName(){

    }

    public void getItemTaxList(){

    }
    public void getFeeAmount(){

    }

}
