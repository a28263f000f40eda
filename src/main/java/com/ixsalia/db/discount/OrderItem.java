/*
 * Represents one product line of an order. init copies the product's name, price, quantity, sale
 * price, taxes, attributes, discount flags, category and ID from a PosActivityProductEntity.
 * calculationItemPrice then passes this item to its OrderItemPrice, which reads those fields back
 * and stores the line total, the tax split and any service fee. The amount getters here only
 * forward to that OrderItemPrice. Set the fields first, then calculate, then read the amounts.
 * Setters return this so that calls can be chained.
 */
package com.ixsalia.db.discount;

import app.pay.config.AppConfig;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.ProductInfo;
import com.ixsalia.db.entity.TaxRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderItem implements Serializable {

    /**
     * Every amount getter in this class reads from this object. Only setOrderItemPrice replaces
     * it.
     */
    private OrderItemPrice orderItemPrice = new OrderItemPrice();

    private DiscountEntity discountEntity = new DiscountEntity();

    /**
     * 是否不参与打折
     */
    private boolean isNotDiscount;
    /**
     * This is the stored value. isAllowedGiftAmountPay returns true in edition two no matter what
     * is stored here.
     */
    private boolean isAllowedGiftAmountPay;
    /**
     * 整单优惠勾选，比如打折
     */
    private boolean isOrderPromotionDiscount;
    /**
     * 是否赠送
     */
    private boolean isGiftProduct;
    /**
     * 使用会员价
     */
    private boolean isMember;
    /**
     * 是否是称重 条码类型商品
     */
    private boolean isScaleCodeAmountProduct;


    private ProductInfo product;      //商品
    private ArrayList<? extends TaxRecord> taxArrayList;//税
    private ArrayList<? extends ProductAttribute> attributeList;//属性项
    private double salePrice;
    /**
     * The type is boxed so the value can be null, and OrderItemPrice treats null as 100.
     */
    private Double discountAttribute;//属性折扣
    private double quantity;
    private long productType;
    private long productID;
    /**
     * The field is public and also has a getter and setter, so code can change it directly. init
     * does not set it.
     */
    public int priceType;


    /**
     * Runs the whole item calculation in OrderItemPrice. It works out the attribute price and then
     * the line total at 2 decimals, for example quantity 2 × (sale price 10 + attribute price 1.5)
     * = 23. Next comes the tax split, and then the service fee when the is_service_charge_open
     * resource is true. All results are stored in the price object.
     */
    public void calculationItemPrice(boolean isScaleCodeAmountProduct, boolean isMemberChanged) {
        orderItemPrice.getCalculationItemPrice(this, isScaleCodeAmountProduct, isMemberChanged);
    }


    public OrderItemPrice getOrderItemPrice() {
        return orderItemPrice;
    }

    /**
     * These forwarders return whatever the last calculationItemPrice stored. Before any
     * calculation they are 0, except the net amount, which setNetAmount may already have written.
     */
    public double getExcludeTaxAmount() {
        return orderItemPrice.getExcludeTaxAmount();
    }

    public double getIncludeTaxAmount() {
        return orderItemPrice.getIncludeTaxAmount();
    }

    public double getNetAmount() {
        return orderItemPrice.getNetAmount();
    }

    public double getNetPrice() {
        return orderItemPrice.getNetPrice();
    }

    public double getOriginPrice() {
        return orderItemPrice.getOriginPrice();
    }

    public double getSumTaxAmount() {
        return orderItemPrice.getSumTaxAmount();
    }


    public ArrayList<? extends ProductAttribute> getAttributeList() {
        return attributeList;
    }

    public Double getDiscountAttribute() {
        return discountAttribute;
    }

    public OrderItem setDiscountAttribute(Double discountAttribute) {
        this.discountAttribute = discountAttribute;
        return this;
    }

    public int getPriceType() {
        return priceType;
    }

    public OrderItem setPriceType(int priceType) {
        this.priceType = priceType;
        return this;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public long getProductID() {
        return productID;
    }

    public long getProductType() {
        return productType;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getSalePrice() {
        return salePrice;
    }


    public ArrayList<? extends TaxRecord> getTaxArrayList() {
        // Replaces a null list with an empty one and keeps it, so OrderItemPrice always gets a
        // list to read, and later calls return the same list.
        if (null == taxArrayList) {
            taxArrayList = new ArrayList<>();
        }
        return taxArrayList;
    }

    public boolean isAllowedGiftAmountPay() {
        // In edition two every item allows gift-amount payment whatever the stored flag says.
        if (AppConfig.isEditionTwo()) {
            return true;
        }
        return isAllowedGiftAmountPay;
    }

    public boolean isGiftProduct() {
        return isGiftProduct;
    }

    public boolean isNotDiscount() {
        return isNotDiscount;
    }

    public boolean isOrderPromotionDiscount() {
        return isOrderPromotionDiscount;
    }

    public OrderItem setAllowedGiftAmountPay(boolean allowedGiftAmountPay) {
        isAllowedGiftAmountPay = allowedGiftAmountPay;
        return this;
    }

    public OrderItem setAttributeList(ArrayList<? extends ProductAttribute> attributeList) {
        this.attributeList = attributeList;
        return this;
    }

    public OrderItem setGiftProduct(boolean giftProduct) {
        isGiftProduct = giftProduct;
        return this;
    }

    public OrderItem setNotDiscount(boolean notDiscount) {
        isNotDiscount = notDiscount;
        return this;
    }

    public OrderItem setOrderItemPrice(OrderItemPrice orderItemPrice) {
        this.orderItemPrice = orderItemPrice;
        return this;
    }
    public OrderItem setOrderPromotionDiscount(boolean orderPromotionDiscount) {
        isOrderPromotionDiscount = orderPromotionDiscount;
        return this;
    }


    public OrderItem setProduct(ProductInfo product) {
        this.product = product;
        return this;
    }

    public OrderItem setProductType(long productType) {
        this.productType = productType;
        return this;
    }

    public OrderItem setQuantity(double quantity) {
        this.quantity = quantity;
        return this;
    }

    public OrderItem setSalePrice(double salePrice) {
        this.salePrice = salePrice;
        return this;
    }


    public OrderItem setTaxArrayList(ArrayList<? extends TaxRecord> taxArrayList) {
        this.taxArrayList = taxArrayList;
        return this;
    }

    /**
     * Writes straight into the price object. The next calculationItemPrice recomputes the line
     * total and overwrites this value.
     */
    public void setNetAmount(double netAmount) {
        this.orderItemPrice.setNetAmount(netAmount);
    }

    /**
     * Copies the product's data into this item and returns this, so calculationItemPrice can be
     * chained on. Nothing is computed here, and a second call overwrites every copied field.
     */
    public OrderItem init(PosActivityProductEntity posActivityProductEntity) {
        // OrderItemPrice reads its origin price from this product object, so init or setProduct
        // must run before any calculation.
        product = new ProductInfo(posActivityProductEntity.getProductName(), posActivityProductEntity.getPrice());
        double giftSalesVolume = posActivityProductEntity.getJoinProductGiftSalesVolume();
        // In edition one the exclusion is derived. An item is excluded from discounts if it is a
        // product promotion, is a gift, uses member price, or has a nonzero joined gift sales
        // volume, so a plain item with a gift volume of 1 is excluded. Other editions take the
        // product's own flag.
        if (AppConfig.isEditionOne()) {
            isNotDiscount = posActivityProductEntity.isProductPromotion() || posActivityProductEntity.isGiftProduct() || posActivityProductEntity.isUseMemberPrice() || giftSalesVolume != 0;
        } else {
            isNotDiscount = posActivityProductEntity.isNotDiscount();
        }
        quantity = posActivityProductEntity.getSalesVolumes();
        taxArrayList = posActivityProductEntity.getTaxList();
        attributeList = posActivityProductEntity.getProductAttributeRuleEntities();
        salePrice = posActivityProductEntity.getSalesPrice();
        isOrderPromotionDiscount = posActivityProductEntity.isPromotionDiscount();
        isMember = posActivityProductEntity.isUseMemberPrice();
        isGiftProduct = posActivityProductEntity.isGiftProduct();
        discountAttribute = posActivityProductEntity.getDiscountAttribute();
        productType = posActivityProductEntity.getTypeID();
        productID = posActivityProductEntity.getID();
        isAllowedGiftAmountPay = posActivityProductEntity.isAllowedGiftAmountPay();
        return this;
    }
}
