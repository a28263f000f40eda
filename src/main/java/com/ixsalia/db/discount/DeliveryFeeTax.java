/*
 * Holds a delivery fee's amount without tax and its amount with tax, both serializable.
 */
package com.ixsalia.db.discount;

import java.io.Serializable;

public class DeliveryFeeTax implements Serializable {

    /**
     * 不含税金额
     */
    private  double excludeTaxAmount;
    /**
     *  含税金额
     */
    private  double includeTaxAmount;


    public void  getDeliveryFeeTax(){

    }
}
