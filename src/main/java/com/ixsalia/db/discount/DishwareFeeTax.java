/*
 * Holds a dishware fee's amount without tax and its amount with tax, both serializable.
 */
package com.ixsalia.db.discount;

import java.io.Serializable;

public class DishwareFeeTax implements Serializable {

    /**
     * 不含税金额
     */
    private  double excludeTaxAmount;
    /**
     *  含税金额
     */
    private  double includeTaxAmount;
    public void  getDishwareFeeTax(){

    }

}
