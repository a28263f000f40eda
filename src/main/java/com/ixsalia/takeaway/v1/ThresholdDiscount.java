/*
 * Holds a threshold and a discount as a serializable pair that is compared by value. equals checks
 * both doubles with primitive comparison, and hashCode combines them with the factor 31 after
 * mapping -0.0 to 0.0, so equal objects get equal hashes.
 */
package com.ixsalia.takeaway.v1;

import java.io.Serializable;

/**
 * 阀值折扣，类似9折，9.5折等的数据结构
 */
public class ThresholdDiscount implements Serializable{
    /**
     * 	二维数据的第一个分量
     */
    double threshold;
    /**
     * 二维数据的第二个分量
     */
    double discount;

    public ThresholdDiscount(double threshold , double discount ){
        this.threshold = threshold;
        this.discount   = discount;
    }



    @Override
    public boolean equals(Object o){
        if(o == null){
            return false;
        }
        if(!(o instanceof ThresholdDiscount)){
            return false;
        }
        ThresholdDiscount lO = (ThresholdDiscount) o;
        if(this.threshold != lO.threshold)
            return false;
        if(this.discount != lO.discount){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        // 0.0 and -0.0 are equal above, so both must hash alike.
        int h = Double.valueOf(threshold == 0.0 ? 0.0 : threshold).hashCode();
        return 31 * h + Double.valueOf(discount == 0.0 ? 0.0 : discount).hashCode();
    }


    public double getDiscount() {
        return discount;
    }


    public double getThreshold() {
        return threshold;
    }


    /**
     * The setters change fields that equals and hashCode read, so an object should not be changed
     * while it is a key in a hash-based collection.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }


    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }




}
