/*
 * Holds everything one checkout carries: sale or return flag, products, payments, member, order
 * numbers and the many amount and tax totals. The constructors copy the product list and stamp the
 * checkout time. initDefaultValue fills the record ID and order time from that timestamp.
 * getRecordID then hands out consecutive IDs from that seed. addTaxToEntity merges per-rate tax
 * lines into taxOfSettement. reductionInfoAfterFail undoes the balance and points changes on the
 * member object.
 */
package com.ixsalia.main;

import android.util.Pair;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.product.models.TaxInSettementEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 结算单：一次结账（销售或退货）的商品、支付方式、会员和各项金额，
 * 由结算界面填写，交给 SettlementDocBuilder 生成单据。
 */
public class PosActivitySettementEntity implements Serializable {

    /** true: 销售单；false: 退货单 */
    public boolean isSaleOrder;
    /**
     * Never null after construction: a null argument becomes an empty list.
     */
    public ArrayList<PosActivityProductEntity> productList;
    /** 订单总金额 */
    public double sumAmont;
    /** 整单折扣率（100 = 不打折） */
    public double discount = 100.0;
    /**
     * Starts empty and is not filled by this class.
     */
    public ArrayList<PosActivityPayTypeItem> payTypeList = new ArrayList<>();
    /** 实收金额 */
    public double receivedAmount;

    /** 单据ID：每次读取（getRecordID）给出当前ID，之后ID加一，单据的每条记录各得一个ID */
    private long recordID;
    public String orderNo;
    public String tOrderNo;
    public String billNumber;
    public int numDecimal;
    public long dateTime;
    public long orderCreateTime;
    public long orderSource;
    /** 0 正常结算，2 退货，3 禁用结算时的结算 */
    public int returnType;

    public VipEntity vipEntity;
    public long memberID;
    public boolean isNeedUpdateVip = true;
    public boolean isNeedDownVipData;
    public boolean isNeedUpdateStockPrice = true;
    public double balanceChange;
    public int pointsChange;
    public double pointsDeduction;

    public String tableNumbers;
    public Long openTableNumbers;
    public String openTableName;
    public String openTableOrderNo;
    public String actualPerson;
    public long deliveryPersonID;
    public String sRefNo;
    public String headerText;
    public String orderRemark;
    public String associatedReceiptNo;
    public Pair<String, String> guiderUser;
    public ReturnInfo returnedInfoEntity;
    public String onlinePayRecords;

    public boolean isPack;
    public boolean isOrderReceipts;
    public boolean isKitchenReceipts;
    public boolean isCanceled;
    public boolean isHasAliPay;
    public boolean isHasWeChatPay;

    public double amountRounding;
    public double neglectSmallChanges;
    public double amountGroup;
    public double amountDouYinGroup;
    public String hyCouponInfo;
    public double hyCouponAmount;
    public double discountAmount;
    public String discountMessage;
    public double preferentialAmount;

    public double orderDiscountAmount;
    public double oldSumAmountNoTax;
    public double oldSumAmountContainTaxOfAddPriceAndProductPromotion;
    public double unJoinProductPromotionAmount;
    public double orderPromotionAmount;
    public PromotionEntity orderPromotionEntity;
    public List<PromotionEntity> promotionEntities = new ArrayList<>();
    public double productPromotionAmount;
    public double productSumSalesVolume;
    public double productSumExtraCoupon;
    public double productPartInMemberPointRatio;

    public double amountServiceCharge;
    public String serviceChargeTaxName;
    public double deliverAmount;
    public double deliverBaseAmount;
    public String deliverTaxName;
    public double dishwareAndDeliverAmount;
    public double dishwareAmount;
    public double dishwareBaseAmount;
    public String dishwareTaxName;

    /** 税率ID → 该税率的合计 */
    public HashMap<Long, TaxInSettementEntity> taxOfSettement;
    public HashMap<Long, TaxInSettementEntity> taxOfSettlementTakeaway;
    public HashMap<Long, TaxInSettementEntity> taxOfServiceChargeSettlement;
    public HashMap<Long, TaxInSettementEntity> taxOfDeliverTaxSettlement;
    public HashMap<Long, TaxInSettementEntity> taxOfDishwareTaxSettlement;

    /**
     * Same as the four-argument constructor with discount 100.0, the no-discount value.
     */
    public PosActivitySettementEntity(boolean isSaleOrder, List<PosActivityProductEntity> productList, double sumAmont) {
        this(isSaleOrder, productList, sumAmont, 100.0);
    }

    public PosActivitySettementEntity(boolean isSaleOrder, List<PosActivityProductEntity> productList, double sumAmont, double discount) {
        this.isSaleOrder = isSaleOrder;
        // Copies the list, so later adds or removes on the caller's list do not reach this entity;
        // the product objects themselves are shared.
        this.productList = productList == null ? new ArrayList<>() : new ArrayList<>(productList);
        this.sumAmont = sumAmont;
        this.discount = discount;
        // Stamped here, so initDefaultValue only replaces it if it was later set to zero or below.
        this.dateTime = System.currentTimeMillis();
    }

    /**
     * 生成单据前补齐缺省值：单据ID、结账时间、下单时间。
     */
    public void initDefaultValue() {
        // dateTime is fixed first because recordID and orderCreateTime below are derived from it.
        if (dateTime <= 0) {
            dateTime = System.currentTimeMillis();
        }
        if (recordID == 0) {
            // Seeds the ID counter with the checkout time in milliseconds. For example, dateTime
            // 1000 gives recordID 1000, and getRecordID then returns 1000, 1001, and so on. A
            // recordID set earlier through setRecordID is kept.
            recordID = dateTime;
        }
        if (orderCreateTime <= 0) {
            orderCreateTime = dateTime;
        }
        // Reset on every call, unlike the fields above, which are only filled when still unset.
        preferentialAmount = 0;
    }

    /**
     * 同步失败时，撤回生成单据时记到会员身上的余额和积分变动。
     */
    public void reductionInfoAfterFail() {
        // Subtracts exactly what was recorded. For example, balance 100 with balanceChange 30
        // becomes 70.
        if (vipEntity != null) {
            vipEntity.balance -= balanceChange;
            vipEntity.point -= pointsChange;
        }
        // Zeroed even without a member, so a second call cannot subtract the same change twice.
        balanceChange = 0;
        pointsChange = 0;
    }

    /**
     * 按税率累计税金；同一税率的金额相加。
     */
    public void addTaxToEntity(long taxID, String taxName, double taxValue, double amountOfTax, double amountOfProductList, double spareField1) {
        // Created lazily, so the map stays null until the first tax line is added.
        if (taxOfSettement == null) {
            taxOfSettement = new HashMap<>();
        }
        TaxInSettementEntity tax = taxOfSettement.get(taxID);
        if (tax == null) {
            // The first line for a tax ID fixes its name and rate. Later calls with the same ID
            // only add to the amounts, and their taxName and taxValue are ignored.
            taxOfSettement.put(taxID, new TaxInSettementEntity(taxID, taxName, taxValue, amountOfTax, amountOfProductList, spareField1));
        } else {
            tax.addAmount(amountOfTax, amountOfProductList, spareField1);
        }
    }

    /**
     * Post-increment: it returns the current value and then advances it, so every call yields a
     * new ID. For example, 1000 is returned and 1001 is next.
     */
    public long getRecordID() {
        return recordID++;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getAmountServiceCharge() {
        return amountServiceCharge;
    }

    public void setAmountServiceCharge(double amountServiceCharge) {
        this.amountServiceCharge = amountServiceCharge;
    }

    public void setServiceChargeTaxName(String serviceChargeTaxName) {
        this.serviceChargeTaxName = serviceChargeTaxName;
    }

    public void setNeglectSmallChanges(double neglectSmallChanges) {
        this.neglectSmallChanges = neglectSmallChanges;
    }

    public HashMap<Long, TaxInSettementEntity> getTaxOfSettement() {
        return taxOfSettement;
    }

    public void setTaxOfSettement(HashMap<Long, TaxInSettementEntity> taxOfSettement) {
        this.taxOfSettement = taxOfSettement;
    }

    @Override
    public String toString() {
        // payTypes is printed through the list's own toString, while products shows only a count
        // (0 when the list is null).
        return "PosActivitySettementEntity{orderNo=" + orderNo
                + ", isSaleOrder=" + isSaleOrder
                + ", sumAmont=" + sumAmont
                + ", discount=" + discount
                + ", receivedAmount=" + receivedAmount
                + ", orderSource=" + orderSource
                + ", products=" + (productList == null ? 0 : productList.size())
                + ", payTypes=" + payTypeList
                + "}";
    }
}
