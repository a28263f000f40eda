/*
 * Set-meal product that extends the POS activity product with set-meal detail strings, taste
 * names, taste price and the component item list. One constructor only records a sales volume. The
 * other fills the detail fields and keeps the source entity as a FoodProductEntity when it is one.
 * The remaining data is added afterwards through setters, some of which return this so calls can
 * be chained.
 */
package com.ixsalia.entity;

import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductItem;

import java.util.ArrayList;

/**
 * 套餐Entity
 */

public class MealSetProductEntity extends PosActivityProductEntity{
    /**
     * Starts as "", so getTaxName gives "" rather than null until a value is set.
     */
    private String taxName = "";
    private String mealset;
    private double totalTastePrice;
    private ArrayList<ProductItem> mealSetInfo;
    private String tasteNames;//套餐做法
    private String mealsetAddTastes;//加料做法
    /**
     * This set-meal id is held in its own field and is filled only by the detail constructor;
     * otherwise it stays 0.
     */
    private long id;//mealset的ID
    private String mealsetDetail;//套餐明细
    private String mealsetDetail2;//套餐明细key值
    private FoodProductEntity mealSetEntity;

    /**
     * Only the sales volume is set here; the detail strings, tasteNames, id and mealSetEntity stay
     * null or 0 until the setters run.
     */
    public MealSetProductEntity(ProductEntity entity,double salesVolumes, AttributePriceRuleSetting attributePriceRuleSetting) {
        super(entity, attributePriceRuleSetting);
        this.setSalesVolumes(salesVolumes);
    }

    public MealSetProductEntity(ProductEntity entity, String mealsetDetail,String mealsetDetail2, String mealset, long id, String tasteNames, AttributePriceRuleSetting attributePriceRuleSetting) {
        super(entity, attributePriceRuleSetting);
        this.mealsetDetail = mealsetDetail;
        this.mealsetDetail2 = mealsetDetail2;
        this.mealset = mealset;
        this.id = id;
        this.tasteNames = tasteNames;
        // Stored only when the entity is a FoodProductEntity. Any other subtype leaves
        // mealSetEntity null until setMealSetEntity is called.
        if (entity instanceof  FoodProductEntity){
            mealSetEntity = (FoodProductEntity)entity;
        }
    }

    public FoodProductEntity getMealSetEntity() {
        return mealSetEntity;
    }

    public void setMealSetEntity(FoodProductEntity mealSetEntity) {
        this.mealSetEntity = mealSetEntity;
    }

    public ArrayList<ProductItem> getMealSetInfo() {
        return mealSetInfo;
    }

    /**
     * Returns this so it can be chained with setMealsetAddTastes and setTotalTastePrice. The list
     * is stored by reference, so later changes to it show through the getter.
     */
    public MealSetProductEntity setMealSetInfo(ArrayList<ProductItem> mealSetInfo) {
        this.mealSetInfo = mealSetInfo;
        return this;
    }
    public String getTasteNames(){
        return this.tasteNames;
    }
    public MealSetProductEntity setMealsetAddTastes(String mealsetAddTastes){
        this.mealsetAddTastes = mealsetAddTastes;
        return this;
    }
    public String getMealsetAddTastes(){
        return this.mealsetAddTastes;
    }
    /**
     * totalTastePrice is 0.0 until set; nothing in this class computes it from tasteNames or
     * mealsetAddTastes.
     */
    public MealSetProductEntity setTotalTastePrice(double totalTastePrice){
        this.totalTastePrice = totalTastePrice;
        return this;
    }
    public double getTotalTastePrice(){
        return this.totalTastePrice;
    }
    public String getMealset() {
        return mealset;
    }
    public String getMealsetDetail() {
        return mealsetDetail;
    }
    public String getMealsetDetail2() { return mealsetDetail2;}

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }
}
