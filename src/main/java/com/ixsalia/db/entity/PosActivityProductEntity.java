/*
 * Represents one sold line of a POS order. It wraps a ProductEntity and adds quantity, selling and
 * original prices, attribute surcharges and promotion data, plus derived totals: amount, pre-tax
 * amount, add-on tax, service charge and the service charge's tax. Each constructor copies product
 * fields and fixes the quantity, then fills the totals through ItemPriceCalculator or the
 * attribute recalculation, so the totals are valid once construction ends. Later price, quantity,
 * attribute or tax changes need another calculation call. getAmountTaxServiceCharge(list) reads
 * the service charge those calls leave behind. Several tax and attribute paths work only in
 * edition two and throw otherwise.
 */
package com.ixsalia.db.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.R;
import com.ixsalia.db.calc.ItemPriceCalculator;
import com.ixsalia.db.calc.ProductPriceResolver;
import com.ixsalia.db.calc.TaxUtils;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionProduct;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@Keep
public class PosActivityProductEntity extends ProductEntity implements Cloneable, Serializable, DialogItem {
    private double amountTaxServiceCharge;              //服务费的税额
    private int mode;
    private int must;
    private int mustType;
    private long oid;
    private long relatedId;
    private int deleteNo;
    private long deleteRelatedId;
    /**
     * 多种属性的选择
     */
    private ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = new ArrayList<>();
    private StringBuilder attributeRuleNames = new StringBuilder();   //属性名字列表
    /**
     * 商品数量
     */
    private double salesVolumes;
    /**
     * 售价，可以是优惠价
     */
    private double salesPrice;
    /**
     * 原价，不是优惠价
     */
    private double oldSalesPrice;
    /**
     * 金额（含税 含特价 不含服务费的税）
     */
    private double amount;
    /**
     * 不含税金额 （含特价）
     */
    private double amountOfNoTax;
    /**
     * 服务费金额 （含特价）
     */
    private double amountServiceCharge;
    /**
     * Price that getContainProductPromotionSalesPrice returns in place of any other price when the
     * attached promotion marks this line as a gift.
     */
    private double giftPrice;
    /**
     * 金额对应的显示用字符串
     */
    private String amountString;
    /**
     * 数量对应的显示用字符串
     */
    private String salesVolumesString;
    /**
     * 属性合计
     */
    private double attributeAmount;
    private double attributeAmountTax;
    /**
     * 称重后返回的重量
     */
    private double productScalesWeight;
    private int orderStatus;
    /**
     * 订单生成时间
     */
    private long createDateTime;
    private long batchId;
    private boolean isOpenTable = false;
    public int itemNo = -1;
    /**
     * 自定义备注
     */
    @Nullable
    private String customModifier = null;

    /**
     * Starts as an empty string rather than null, so getsOrderNo returns non-null text until a
     * caller stores null.
     */
    private String sOrderNo = "";
    private long sItemNo;
    private long weightBatchID;
    private boolean isNotDiscount;
    /**
     * Null until a builder is handed in. The setter keeps the caller's builder itself, so
     * setSumSalesVolumes writes through to every holder of that same builder. clone gives the copy
     * its own builder.
     */
    private StringBuilder selectedSalesVolumes;
    /**
     * Shared the same way as selectedSalesVolumes: setSumSalesAmount edits the caller's builder in
     * place, and getSumSalesAmount reads 0 while it is null.
     */
    private StringBuilder selectedSalesAmount;
    /**
     * Shared builder like the two above. It is read as 0 when null or empty.
     */
    private StringBuilder joinProductGiftSalesVolumes;
    /**
     * 加价（含税）
     */
    private double amountOfAddPrice;
    /**
     * 商品促销加价（含税）
     */
    private double amountOfAddProductPromotion;
    /**
     * 子套餐的金额
     */
    private double childMealSetAmount;
    /**
     * 属性加价
     */
    private double productAttributeAmount;
    private double productDiscount;
    /**
     * Null means no discount was set, and getDiscount then reports 100.
     */
    private Double discount;//折扣（0-100）
    private Double discountAttribute;//属性特价
    /**
     * Null until set. getPromotionDiscount reports null as 100.
     */
    private Double promotionDiscount;
    /**
     * Kept as JSON text. getMealsetProductItemList parses it anew on every call.
     */
    private String mealsetProductItemList;
    private boolean isFromPendingOrder = false;
    private boolean isDeleteAll = false;
    /**
     * 标示是否改变过价格(开台端)
     */
    private boolean isChangePrice;
    /**
     * 标示是否改变过产品
     */
    private boolean isChangeProductPrice;
    /**
     * 扫码点餐的itemId
     */
    private long scanorderItemId;
    /**
     * 保存套餐包含商品的名称
     */
    private String strMealsetProductNameList;
    /**
     * Null or empty means the line carries no tax: the attribute recalculation and
     * getValueRemoveTax then leave the amount untaxed. emptyMealSetProductOtherAmount sets it back
     * to null.
     */
    @Nullable
    private ArrayList<ProductTaxEntity> taxList;
    private boolean isChangePromotion;
    private boolean isPack;
    /**
     * 服务费的税信息
     */
    private ArrayList<ProductTaxEntity> serviceChargeTaxList = new ArrayList<>();
    private boolean isPendingChangePrice;
    /**
     * Starts true, and only setProductStockSufficient changes it.
     */
    private boolean isProductStockSufficient = true;
    /**
     * Constructors that take no setting keep this default. The attribute recalculation passes the
     * setting to ProductAttribute.calculationValue.
     */
    @NonNull
    private AttributePriceRuleSetting attributePriceRuleSetting = new AttributePriceRuleSetting(-1);
    /**
     * 是否特价商品
     */
    private boolean isPromotionDiscount;
    /**
     * 是否更改过金额
     */
    private boolean isReCalculationValueAmount;
    /**
     * 是否是称重计量码
     */
    private boolean isScaleCodeAmountProduct;
    /**
     * 单品/订单促销信息
     */
    @Nullable
    private ProductPromotionEntity posActivityProductPromotionentity;
    /**
     * 是否使用会员价
     */
    private boolean isUseMemberPrice;
    private boolean isUseMemberDiscount;

    /**
     * One unit, with both selling and original price set to the product price. Edition two copies
     * the attribute group, and other editions copy the unit and weight flag instead.
     */
    public PosActivityProductEntity(ProductEntity product) {
        super(product);
        setPriceType(product.priceType);
        setSalesPrice(product.getPrice());
        if (DbQueryHelper.instance.isEditionTwo()) {
            setAttributeGroupID(product.getAttributeGroupID());
        } else {
            setProductUnitEntity(product.getProductUnitEntity());
            setWeightFlag(product.isWeightFlag());
        }
        setOldSalesPrice(product.getPrice());
        setSalesVolumes(1);
        // Totals come from ItemPriceCalculator.calculateItemPrice with the scale-code flag this
        // entity holds at this point.
        calculationValueAmount();
    }

    /**
     * Selling and original price are the product price passed through formatValueWithDecimals with
     * product.numberDecimal, then read back with Double.parseDouble. Both therefore hold the
     * formatted value rather than the raw double.
     */
    public PosActivityProductEntity(ProductEntity product, @NonNull AttributePriceRuleSetting attributePriceRuleSetting,
                                    boolean recalculate) {
        super(product);
        this.attributePriceRuleSetting = attributePriceRuleSetting;
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        setPriceType(product.priceType);
        setSalesPrice(Double.parseDouble(NumberFormatter.instance.formatValueWithDecimals(product.getPrice(), true, false,
                product.numberDecimal)));
        setOldSalesPrice(Double.parseDouble(NumberFormatter.instance.formatValueWithDecimals(product.getPrice(), true, false,
                product.numberDecimal)));
        setSalesVolumes(1);
        // Totals here come from calculateItemPriceWithAttributes with the recalculate flag, not from
        // calculationValueAmount.
        ItemPriceCalculator.calculateItemPriceWithAttributes(false, recalculate, this);
    }

    /**
     * Like the one-unit constructor but with a caller quantity. For food products it takes the
     * meal-set item list from the temporary list, along with the meal-set names.
     */
    public PosActivityProductEntity(ProductEntity product, @NonNull AttributePriceRuleSetting attributePriceRuleSetting,
                                    double quantity) {
        super(product);
        this.attributePriceRuleSetting = attributePriceRuleSetting;
        if (product instanceof FoodProductEntity) {
            FoodProductEntity foodPro = (FoodProductEntity) product;
            setMealsetProductItemList(foodPro.getProductItemListTemporary());
            setStrMealsetProductNameList(foodPro.getMealsetProductNameList());
        }
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        setPriceType(product.priceType);
        setSalesPrice(product.getPrice());
        setOldSalesPrice(product.getPrice());
        // Zero or negative quantities fall back to 1. For example, quantity 0 builds a one-unit
        // line, while 2.5 is kept as is.
        if (quantity > 0) {
            setSalesVolumes(quantity);
        } else {
            setSalesVolumes(1);
        }
        calculationValueAmount();
    }

    /**
     * Food products here take their meal-set list from endProductItemListString rather than from
     * the temporary list used by the quantity constructor.
     */
    public PosActivityProductEntity(ProductEntity product, @NonNull AttributePriceRuleSetting attributePriceRuleSetting) {
        super(product);
        this.attributePriceRuleSetting = attributePriceRuleSetting;
        if (product instanceof FoodProductEntity) {
            FoodProductEntity foodPro = (FoodProductEntity) product;
            setMealsetProductItemList(foodPro.endProductItemListString());
            setStrMealsetProductNameList(foodPro.getMealsetProductNameList());
        }
        setPriceType(product.priceType);
        if (DbQueryHelper.instance.isEditionTwo()) {
            setSellOff(product.isSellOff);
            // 核销券重置价格0
            if (product.getCertificatesV2() != null) {
                // Only the selling price is zeroed; oldSalesPrice below still receives
                // product.getPrice().
                setSalesPrice(0.0);
            } else {
                setSalesPrice(product.getPrice());
            }
        } else {
            setProductUnitEntity(product.getProductUnitEntity());
            setWeightFlag(product.isWeightFlag());
            setWeightExtra(product.getWeightExtra());
            setSalesPrice(product.getPrice());
        }
        setOldSalesPrice(product.getPrice());
        // Runs in every edition, so an edition-two line also gets the product unit right after its
        // edition-specific branch.
        setProductUnitEntity(product.getProductUnitEntity());
        setSalesVolumes(1);
        calculationValueAmount();
    }

    /**
     * Besides price and quantity, this copies the spare field and the member-point flag. Quantity
     * at or below zero becomes 1, as in the other quantity constructor.
     */
    public PosActivityProductEntity(ProductEntity product, double quantity) {
        super(product);
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        setPriceType(product.priceType);
        setSalesPrice(product.getPrice());
        if (quantity > 0) {
            setSalesVolumes(quantity);
        } else {
            setSalesVolumes(1);
        }
        setsSpareField1(product.getsSpareField1());
        setPartInMemberPoint(product.isPartInMemberPoint());
        calculationValueAmount();
    }

    public PosActivityProductEntity(ProductEntity product, @Nullable ProductPromotionEntity posActivityProductPromotionentity, boolean isPackagePrice) {
        super(product);
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        // The promotion, which may be null, is attached before calculationValueAmount runs.
        this.posActivityProductPromotionentity = posActivityProductPromotionentity;
        setPriceType(product.priceType);
        setSalesPrice(product.getPrice());
        setSalesVolumes(1);
        calculationValueAmount();
    }

    /**
     * With a voucher certificate, the selling price is 0 and oldSalesPrice is not assigned.
     * Otherwise both take the product price. Edition one also copies the weight extra.
     */
    public PosActivityProductEntity(ProductEntity product, @NonNull AttributePriceRuleSetting attributePriceRuleSetting,
                                    @Nullable ProductPromotionEntity posActivityProductPromotionentity) {
        super(product);
        this.attributePriceRuleSetting = attributePriceRuleSetting;
        this.posActivityProductPromotionentity = posActivityProductPromotionentity;
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        if (DbQueryHelper.instance.isEditionOne()) {
            setWeightExtra(product.getWeightExtra());
        }
        setPriceType(product.priceType);
        // 核销券重置价格0
        if (product.getCertificatesV2() != null) {
            setSalesPrice(0.0);
        } else {
            setSalesPrice(product.getPrice());
            setOldSalesPrice(product.getPrice());
        }
        setSalesVolumes(1);
        calculationValueAmount();
    }

    /**
     * 拥有商品促销折扣信息
     *
     * @param product
     * @param posActivityProductPromotionentity
     */
    public PosActivityProductEntity(ProductEntity product, @Nullable ProductPromotionEntity posActivityProductPromotionentity) {
        // Like the constructor with the package flag, except that it also sets oldSalesPrice from
        // the product price.
        super(product);
        this.posActivityProductPromotionentity = posActivityProductPromotionentity;
        setProductUnitEntity(product.getProductUnitEntity());
        setWeightFlag(product.isWeightFlag());
        setPriceType(product.priceType);
        setSalesPrice(product.getPrice());
        setOldSalesPrice(product.getPrice());
        setSalesVolumes(1);
        calculationValueAmount();
    }

    /**
     * Builds a points line from an id, a name and the consumed points. The selling price is the
     * negated points and the original price is the positive value: 50 points give salesPrice -50
     * and oldSalesPrice 50.
     */
    public PosActivityProductEntity(long ID, String product, double integralConsume) {
        super(ID, product, null, integralConsume, 1.0, 0, 0L, "", 0.0, "", 0.0);
        attributePriceRuleSetting = new AttributePriceRuleSetting(-1);
        setSalesPrice(-integralConsume);
        setOldSalesPrice(integralConsume);
        setSalesVolumes(1);
        calculationValueAmount();
    }

    /**
     * 用于结算界面积分抵扣
     *
     * @param integralConsume
     */
    public PosActivityProductEntity(double integralConsume) {
        // The name comes from a string resource, and the base price is passed already negated.
        // Unlike the id-based points constructor, both selling and original price are negative
        // here: 30 points give -30 for each.
        super(0L, DbApplication.Companion.getApplication().getString(R.string.pos_activity_settlement_points_deduction_productname),
                null, -integralConsume, 1.0, 0, 0L, "", 0.0, "", 0.0);
        attributePriceRuleSetting = new AttributePriceRuleSetting(-1);
        setSalesPrice(-integralConsume);
        setOldSalesPrice(-integralConsume);
        setSalesVolumes(1.0);
        calculationValueAmount();
    }

    /**
     * Keeps each configured id that matches a tax id, in configuration order, joined with commas:
     * "3,7,9" with taxes 7 and 9 yields "7,9". The match is by text, so "07" or " 7" does not
     * match 7, and an id listed twice in the configuration is kept twice. Outside edition two the
     * method throws.
     */
    private String getHideProductTypeID(String hideProductType, ArrayList<ProductTaxEntity> taxEntities) {
        if (DbQueryHelper.instance.isEditionTwo()) {
            String[] hideProductTypeList = hideProductType.split(",");
            StringBuilder v2HideTypeIDs = new StringBuilder();
            for (int i = 0; i < hideProductTypeList.length; i++) {
                boolean isDelete = false;
                for (int j = 0; j < taxEntities.size(); j++) {
                    if (hideProductTypeList[i].equals("" + taxEntities.get(j).getId())) {
                        isDelete = true;
                        break;
                    }
                }
                if (isDelete) {
                    v2HideTypeIDs = getStringBuilder(v2HideTypeIDs, hideProductTypeList[i]);
                }
            }
            return v2HideTypeIDs.toString();
        }
        throw new RuntimeException("只支持餐饮使用");
    }

    /**
     * Adds a comma only when the builder already holds non-blank text, so the first item has no
     * leading comma. It appends in place and returns the same builder.
     */
    public StringBuilder getStringBuilder(StringBuilder sb, String item) {
        sb.append((StringUtils.isBlank(sb.toString()) ? "" : ",") + item);
        return sb;
    }

    /**
     * 返回需要屏蔽的商品类型id数组
     *
     * @param taxEntities
     * @return
     */
    private long[] getProductTypeIDs(ArrayList<ProductTaxEntity> taxEntities) {
        // Returns an empty array when the configured list is blank or none of its ids matches a
        // tax. Long.valueOf cannot fail on the kept entries, because each one equals the decimal
        // text of a tax id.
        if (DbQueryHelper.instance.isEditionTwo()) {
            String hideProductType = AppConfiguration.getInstance().getHiddenProductTypeIds();
            long[] longArray = new long[0];
            if (!StringUtils.isBlank(hideProductType)) {
                String hideProductTypeID = getHideProductTypeID(hideProductType, taxEntities);
                if (!StringUtils.isBlank(hideProductTypeID)) {
                    String[] hideProductTypeList = hideProductTypeID.split(",");
                    longArray = new long[hideProductTypeList.length];
                    for (int i = 0; i < hideProductTypeList.length; i++) {
                        longArray[i] = Long.valueOf(hideProductTypeList[i]);
                    }
                }
            }
            return longArray;
        }
        throw new RuntimeException("只支持餐饮使用");
    }

    /**
     * 计算商品合计金额
     *
     * @param scalesProduct 是否是称重商品
     */
    public void calculationValueAmount(boolean scalesProduct) {
        // Lets the caller choose the scale-code mode for this one calculation instead of the
        // stored isScaleCodeAmountProduct flag.
        ItemPriceCalculator.calculateItemPrice(scalesProduct, this);
    }

    public void calculationValueAmount() {
        // Uses the stored flag, so setScaleCodeAmountProduct must run first for scale-code lines.
        ItemPriceCalculator.calculateItemPrice(isScaleCodeAmountProduct, this);
    }

    /**
     * 添加属性 更改金额 还要更改服务费的金额
     *
     * @param isEditSalesVolume 为true时在现有金额上累加属性金额
     */
    public void calculationValueAmount(boolean isEditSalesVolume, boolean isPrintOrder) {
        // Works only in edition two; other editions throw. The attribute surcharge is recomputed
        // from the promotion-aware price. The amount is then either grown by surcharge times
        // quantity, or rebuilt as (selling price plus surcharge) times quantity.
        if (DbQueryHelper.instance.isEditionTwo()) {
            productAttributeAmount = ProductAttribute.calculationValue(getContainProductPromotionSalesPrice(),
                    productAttributeRuleEntities, attributePriceRuleSetting);
            if (isEditSalesVolume) {
                // Adds only the surcharge part, and each call with true adds it again. Amount 20,
                // surcharge 2 and quantity 3 give 26.
                this.amount = (this.amount + productAttributeAmount * salesVolumes);
            } else {
                // Selling price 10, surcharge 2 and quantity 3 give 36.
                this.amount = (getSalesPriceContainAttribute() * salesVolumes);
            }
            // Refreshes amountString, because amount is assigned directly here rather than through
            // setAmount.
            formatAmount();
            double scaleTaxPercentage = 0;
            final ArrayList<ProductTaxEntity> taxEntities = taxList;
            // A zero amount is handled like an untaxed line, so all derived values come from the
            // else branch.
            if (this.amount != 0 && taxEntities != null && !taxEntities.isEmpty()) {
                //商品应该显示的税种信息
                String strPluralTax = "";
                double addTaxPercentage = 0;
                for (ProductTaxEntity tax : taxEntities) {
                    // Tax types other than 0 and 1 add nothing to either percentage.
                    switch (tax.getnType()) {
                        case 0: // 加价税
                            strPluralTax = strPluralTax
                                    + (StringUtils.isBlank(strPluralTax) ? "" : "/")
                                    + tax.getsName();
                            addTaxPercentage += tax.getfValue();
                            break;
                        case 1: // 含在价格内的税
                            strPluralTax = strPluralTax
                                    + (StringUtils.isBlank(strPluralTax) ? "" : "/")
                                    + tax.getsName();
                            scaleTaxPercentage += tax.getfValue();
                            break;
                    }
                }
                //计算服务费金额
                amountServiceCharge = amount / (1 + scaleTaxPercentage / 100)
                        * (AppConfiguration.getInstance().getServiceChargePercent() / 100);
                //计算不含税的金额
                amountOfNoTax = amount / (1 + scaleTaxPercentage / 100);
                // Add-on taxes apply to the pre-tax amount, not to the amount. With 5% add-on tax
                // the example above gives 5, and getAmountContainTaxOfAddPrice then reports 118.
                amountOfAddPrice = amountOfNoTax * addTaxPercentage / 100;
            } else {
                //商品没有收税
                amountServiceCharge = this.amount * AppConfiguration.getInstance().getServiceChargePercent() / 100;
                amountOfAddPrice = 0;
                amountOfNoTax = this.amount;
            }
        } else {
            throw new RuntimeException("只支持餐饮使用");
        }
    }

    /**
     * 套餐商品清空其它金额
     */
    public void emptyMealSetProductOtherAmount() {
        if (getCategory() != 3) {
            return;
        }
        // Zeroes the amounts, the add-on tax, the product-promotion amount and the attribute
        // surcharge, along with the inherited price and member price. salesPrice, salesVolumes and
        // amountServiceCharge keep their values.
        setTaxList(null);
        setAmountOfAddProductPromotion(0.0);
        setAmount(0.0);
        setAmountOfNoTax(0.0);
        setTaxValueOfAddPrice(0.0);
        setPrice(0.0);
        setMemberPrice(0.0);
        setProductAttributeAmount(0.0);
    }

    /**
     * 设置属性规则
     *
     * @param productAttributeRuleEntities
     */
    public void setProductAttributeRuleEntities(ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities) {
        // Copies into the entity's own list, so later edits to the argument list do not reach this
        // entity, although the rule objects themselves are shared. A null argument makes addAll
        // throw after the list has already been cleared.
        this.productAttributeRuleEntities.clear();
        this.productAttributeRuleEntities.addAll(productAttributeRuleEntities);
        // The builder passed here is the same one getAttributeRuleNames returns, and it goes to
        // ProductAttributeRuleEntity.getNames together with the new rules.
        ProductAttributeRuleEntity.getNames(attributeRuleNames, productAttributeRuleEntities);
    }

    /**
     * 属性规则中与商品管理匹配的
     *
     * @param selectedRules
     */
    public void setSelectedAttributeToAllAttribute(ArrayList<ProductAttributeRuleEntity> selectedRules) {
        // Hands the selected rules and this entity's full rule list to
        // ProductAttributeRuleEntity.mergeData. The list object itself is not replaced.
        ProductAttributeRuleEntity.mergeData(selectedRules, productAttributeRuleEntities);
    }

    public void formatAmount() {
        // The text is the grouped amount. Only setAmount and the attribute recalculation refresh
        // it.
        amountString = NumberFormatter.instance.formatValueGrouped(amount, true, true);
    }

    public void formatSalesVolumes() {
        // Stores the grouped quantity text. getSalesVolumesString formats afresh from salesVolumes
        // on each call instead of reading this field.
        salesVolumesString = NumberFormatter.instance.formatObjectGrouped(null, salesVolumes, false, false);
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * 标示是否开台
     *
     * @return
     */
    public boolean isOpenTable() {
        return isOpenTable;
    }

    public void setOpenTable(boolean isOpenTable) {
        this.isOpenTable = isOpenTable;
    }

    public void setDeleteAll(boolean isDeleteAll) {
        this.isDeleteAll = isDeleteAll;
    }

    public boolean isDeleteAll() {
        return this.isDeleteAll;
    }

    public boolean isChangePrice() {
        return this.isChangePrice;
    }

    public boolean isChangePromotion() {
        return this.isChangePromotion;
    }

    /**
     * 标示是否改变过价格
     */
    public void setChangePrice(boolean isChangePrice) {
        this.isChangePrice = isChangePrice;
    }


    public void setChangePromotion(boolean isChangePromotion) {
        this.isChangePromotion = isChangePromotion;
    }


    public boolean isChangeProductPrice() {
        return isChangeProductPrice;
    }

    public void setChangeProductPrice(boolean isChangeProductPrice) {
        this.isChangeProductPrice = isChangeProductPrice;
    }

    @Override
    public long getScanorderItemId() {
        return scanorderItemId;
    }

    /**
     * 扫码点餐需要使用的itemId
     */
    @Override
    public void setScanorderItemId(long scanorderItemId) {
        this.scanorderItemId = scanorderItemId;
    }

    public boolean isUseMemberPrice() {
        return isUseMemberPrice;
    }

    public void setUseMemberPrice(boolean useMemberPrice) {
        isUseMemberPrice = useMemberPrice;
    }


    /**
     * @return 服务费税额
     */
    public double getAmountTaxServiceCharge() {
        // Returns whatever the last getAmountTaxServiceCharge(list) call or the manual setter
        // left; nothing is recomputed here.
        return amountTaxServiceCharge;
    }

    /**
     * @param taxList 服务费的 tax集合
     * @return
     */
    public double getAmountTaxServiceCharge(ArrayList<ProductTaxEntity> taxList) {
        // Works only in edition two. Resets the stored tax and serviceChargeTaxList. Then, for
        // each configured type id that matches a tax, it adds that tax to the list and adds the
        // service charge times its rate / 100. A service charge of 10 with matching taxes of 6%
        // and 3% gives 0.9. It reads amountServiceCharge, so a calculation must run first.
        if (DbQueryHelper.instance.isEditionTwo()) {
            this.amountTaxServiceCharge = 0;
            long[] typeIds = getProductTypeIDs(taxList);
            serviceChargeTaxList.clear();
            //使用for循环得到对应的税种，计算对应的税额
            for (int i = 0; i < typeIds.length; i++) {
                for (ProductTaxEntity taxType : taxList) {
                    // The break keeps only the first tax with a given id, so a tax list holding
                    // one id twice counts it once. An id listed twice in the configuration is
                    // still counted twice.
                    if (taxType.getId() == typeIds[i] ) {
                        serviceChargeTaxList.add(taxType);
                        this.amountTaxServiceCharge += this.amountServiceCharge * taxType.getfValue() / 100;
                        break;
                    }
                }
            }
        } else {
            throw new RuntimeException("只支持餐饮使用");
        }
        return amountTaxServiceCharge;
    }

    /**
     * 服务费税额的手动设置
     * @param amountTaxServiceCharge
     * @return
     */
    public PosActivityProductEntity setAmountTaxServiceCharge(double amountTaxServiceCharge) {
        // Overrides the computed value until the next getAmountTaxServiceCharge(list) call
        // replaces it.
        this.amountTaxServiceCharge = amountTaxServiceCharge;
        return this;
    }

    public double getAttributeAmount() {
        return attributeAmount;
    }

    public void setAttributeAmount(double attributeAmount) {
        this.attributeAmount = attributeAmount;
    }

    public double getAttributeAmountTax() {
        return attributeAmountTax;
    }

    public void setAttributeAmountTax(double attributeAmountTax) {
        this.attributeAmountTax = attributeAmountTax;
    }

    /**
     * 返回属性编码，非默认属性在前，默认属性在后
     */
    public String getAttributeCodings() {
        // Default codings go last. Rules B (optional), A (default) and C (optional) give "B,C,A".
        // A line with no rules gives an empty string.
        if (getProductAttributeRuleEntities() != null && !getProductAttributeRuleEntities().isEmpty()) {
            StringBuilder optionalCodings = new StringBuilder();
            StringBuilder defaultCodings = new StringBuilder();
            for (ProductAttributeRuleEntity rule : getProductAttributeRuleEntities()) {
                if (rule.isDefault) {
                    if (defaultCodings.length() > 0) {
                        defaultCodings.append(",");
                    }
                    defaultCodings.append(rule.coding);
                    continue;
                }
                if (optionalCodings.length() > 0) {
                    optionalCodings.append(",");
                }
                optionalCodings.append(rule.coding);
            }
            boolean defaultEmpty = StringUtils.isBlank(defaultCodings.toString());
            boolean optionalEmpty = StringUtils.isBlank(optionalCodings.toString());
            if (defaultEmpty && optionalEmpty) {
                return "";
            }
            if (!defaultEmpty && optionalEmpty) {
                return defaultCodings.toString();
            }
            if (defaultEmpty && !optionalEmpty) {
                return optionalCodings.toString();
            }
            return optionalCodings.toString() + "," + defaultCodings.toString();
        }
        return "";
    }

    public String getProductCodings(String prefix) {
        // Joins prefix, product code and attribute codings with '|'. Prefix "P", code "100" and
        // codings "B,A" give "P|100|B,A". With no attributes the text ends in '|'.
        return prefix + "|" + code + "|" + getAttributeCodings();
    }

    /**
     * 标示是否改变过价格
     */
    public boolean isPendingChangePrice() {
        return this.isPendingChangePrice;
    }

    public PosActivityProductEntity setPendingChangePrice(boolean pendingChangePrice) {
        this.isPendingChangePrice = pendingChangePrice;
        return this;
    }

    /**
     * 设置订单或单品促销信息
     *
     * @param posActivityProductPromotionentity
     */
    public void setPosActivityProductPromotionEntity(ProductPromotionEntity posActivityProductPromotionentity) {
        this.posActivityProductPromotionentity = posActivityProductPromotionentity;
    }

    /**
     * 移除订单或单品促销信息
     */
    public void removeProductPromotionEntity() {
        this.posActivityProductPromotionentity = null;
    }

    /**
     * 获取订单或单品促销信息
     */
    public ProductPromotionEntity getPosActivityProductPromotionEntity() {
        return posActivityProductPromotionentity;
    }

    /**
     * 获取特价属性
     */
    public Double getDiscountAttribute() {
        return discountAttribute;
    }

    /**
     * 设置特价属性
     */
    public void setDiscountAttribute(Double discountAttribute) {
        this.discountAttribute = discountAttribute;
    }

    /**
     * 更新特价
     *
     * @param promotionDiscount
     */
    public PosActivityProductEntity setPromotionDiscount(Double promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
        return this;
    }

    /**
     * 获取特价，为空时返回100
     */
    public Double getPromotionDiscount() {
        return promotionDiscount == null ? 100.0 : promotionDiscount;
    }

    public void setNotDiscount(boolean notDiscount) {
        isNotDiscount = notDiscount;
    }

    public boolean isTableCost() {
        return 6 == ID;
    }

    /**
     * 是否是特价商品
     *
     * @return
     */
    public boolean isPromotionDiscount() {
        return this.isPromotionDiscount;
    }

    public void setPromotionDiscount(boolean promotionDiscount) {
        isPromotionDiscount = promotionDiscount;
    }

    /**
     * 是否更改过金额
     *
     * @return
     */
    public boolean isReCalculationValueAmount() {
        return isReCalculationValueAmount;
    }

    public void setReCalculationValueAmount(boolean reCalculationValueAmount) {
        isReCalculationValueAmount = reCalculationValueAmount;
    }

    /**
     * 是否是称重商品
     *
     * @return
     */
    public boolean isScaleCodeAmountProduct() {
        return isScaleCodeAmountProduct;
    }

    public void setScaleCodeAmountProduct(boolean scaleCodeAmountProduct) {
        isScaleCodeAmountProduct = scaleCodeAmountProduct;
    }

    /**
     * 获取包含商品促销信息的售价（赠送商品返回赠送价格，使用会员价时返回会员价）
     */
    public double getContainProductPromotionSalesPrice() {
        // Starts from the original price rather than salesPrice, so a manually changed selling
        // price does not affect this result.
        double containProductPromotionSalesPrice = oldSalesPrice;
        //获取单品促销信息
        if (posActivityProductPromotionentity != null) {
            //多个赠送商品或折扣商品
            ArrayList<PromotionProduct> promotionProductEntityArrayList = posActivityProductPromotionentity.getGiftAndDiscountProductInfoEntityArrayList();
            // A gift line returns giftPrice before member price or any discount is considered.
            if (isGiftProduct()) {
                return giftPrice;
            } else if (promotionProductEntityArrayList != null && (promotionProductEntityArrayList.size() == 1 || isReCalculationValueAmount)
                    && !isUseMemberPrice) {
                // A promotion entry is applied only when it is the single entry, or when
                // isReCalculationValueAmount is set, and never together with member price. The
                // entry is picked by the promotion's discount position.
                PromotionProduct promotionProductEntity = promotionProductEntityArrayList.get(posActivityProductPromotionentity.getDiscountProductInfoPosition());
                if (!promotionProductEntity.isBuyGiftProduct()) {
                    //折扣信息或者原价
                    if (promotionProductEntity.isDiscountPriceProduct()) {
                        // A fixed promotion price replaces the original price outright.
                        containProductPromotionSalesPrice = promotionProductEntity.getPromotionDiscountPrice();
                    } else {
                        // Otherwise the percentage scales the original price: 20 at 80 gives 16. A
                        // buy-gift entry skips both branches and keeps the original price.
                        containProductPromotionSalesPrice = containProductPromotionSalesPrice * promotionProductEntity.getPromotionDiscount() / 100;
                    }
                }
            } else if (isUseMemberPrice) {
                // With several entries and no recalculation, member price applies when enabled.
                // Without member price, the original price is returned unchanged.
                containProductPromotionSalesPrice = getMemberPrice();
            }
        } else if (isUseMemberPrice) {
            containProductPromotionSalesPrice = getMemberPrice();
        }
        return containProductPromotionSalesPrice;
    }

    public double getOldSalesPrice() {
        return oldSalesPrice;
    }

    /**
     * 设置数量
     */
    public void setSalesVolumes(double salesVolumes) {
        this.salesVolumes = salesVolumes;
    }

    /**
     * 获取数量
     */
    public double getSalesVolumes() {
        return this.salesVolumes;
    }

    public double getSumSalesVolumes() {
        // Returns 0 while no builder has been handed in. Otherwise the builder text is read with
        // NumberParser.parseLooseDouble.
        if (selectedSalesVolumes == null)
            return 0;
        return NumberParser.instance.parseLooseDouble(this.selectedSalesVolumes.toString());
    }

    public void setSumSalesVolumes(double amount) {
        // Without a builder the value is dropped. With one, its text is replaced in place, so 3.0
        // becomes "3.0" for every holder of that builder.
        if (this.selectedSalesVolumes != null) {
            this.selectedSalesVolumes.delete(0, this.selectedSalesVolumes.length());
            this.selectedSalesVolumes.append(amount);
        }
    }

    public StringBuilder getSelectedSalesVolumes() {
        return this.selectedSalesVolumes;
    }

    public void setSelectedSalesVolumes(StringBuilder selectedSalesVolumes) {
        this.selectedSalesVolumes = selectedSalesVolumes;
    }

    public StringBuilder getSelectedSalesAmount() {
        return this.selectedSalesAmount;
    }

    public void setSelectedSalesAmount(StringBuilder selectedSalesAmount) {
        this.selectedSalesAmount = selectedSalesAmount;
    }

    public double getSumSalesAmount() {
        if (selectedSalesAmount == null)
            return 0;
        return NumberParser.instance.parseLooseDouble(this.selectedSalesAmount.toString());
    }

    public void setSumSalesAmount(double amount) {
        // Same in-place replacement as setSumSalesVolumes, visible to every holder of the builder.
        if (this.selectedSalesAmount != null) {
            this.selectedSalesAmount.delete(0, this.selectedSalesAmount.length());
            this.selectedSalesAmount.append(amount);
        }
    }

    public boolean isNotDiscount() {
        return isNotDiscount;
    }

    public void setSalesPrice(double salesPrice) {
        this.salesPrice = salesPrice;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double amount) {
        // Keeps amountString in step with amount. Code that assigns the field directly has to call
        // formatAmount itself.
        this.amount = amount;
        formatAmount();
    }

    public double getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(double giftPrice) {
        this.giftPrice = giftPrice;
    }

    public double getAmountServiceCharge() {
        return this.amountServiceCharge;
    }

    public PosActivityProductEntity setAmountServiceCharge(double amountServiceCharge) {
        this.amountServiceCharge = amountServiceCharge;
        return this;
    }

    public double getAmountOfNoTax() {
        return amountOfNoTax;
    }

    public void setAmountOfNoTax(double amountOfNoTax) {
        this.amountOfNoTax = amountOfNoTax;
    }

    public void setOldSalesPrice(double oldSalesPrice) {
        this.oldSalesPrice = oldSalesPrice;
    }

    public double getSalesPrice() {
        return this.salesPrice;
    }

    @Deprecated
    public double getSalesPriceContainAttribute() {
        // Same value as getSalesPriceContainAttributeNotContainProductPromotion: the selling price
        // plus the last computed attribute surcharge.
        return getSalesPrice() + this.productAttributeAmount;
    }

    public double getSalesPriceContainAttributeNotContainProductPromotion() {
        return getSalesPrice() + this.productAttributeAmount;
    }

    public double getSalesPriceContainAttributeContainProductPromotion() {
        // The price comes from ProductPriceResolver.getEffectivePrice rather than salesPrice. The
        // stored surcharge added to it is not recomputed here.
        return ProductPriceResolver.getEffectivePrice(this) + productAttributeAmount;
    }

    public double getAmountContainTaxOfAddPrice() {
        // Amount 113 plus add-on tax 5 gives 118.
        return amount + amountOfAddPrice;
    }

    public String getAmountString() {
        return amountString;
    }

    public String getSalesVolumesString() {
        return NumberFormatter.instance.formatObjectGrouped(null, salesVolumes, false, false);
    }

    public double getProductAttributeAmount() {
        return this.productAttributeAmount;
    }

    public void setProductAttributeAmount(double productAttributeAmount) {
        this.productAttributeAmount = productAttributeAmount;
    }

    public double getProductScalesWeight() {
        return productScalesWeight;
    }

    /**
     * 设置通过秤返回的重量
     */
    public PosActivityProductEntity setProductScalesWeight(double productScalesWeight) {
        this.productScalesWeight = productScalesWeight;
        return this;
    }

    public boolean isProductPromotion() {
        // This and the promotion checks that follow return false when no promotion is attached;
        // otherwise they ask the attached ProductPromotionEntity.
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isProductPromotion();
    }

    public boolean isFormBuyProductGift() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isFormBuyProductGift();
    }

    /**
     * 是否是订单满赠商品
     *
     * @return
     */
    public boolean isFormBuyOrderGift() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isFormBuyOrderGift();
    }


    /**
     * 折扣商品
     *
     * @return
     */
    public boolean isDiscountProduct() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isDiscountProduct();
    }

    /**
     * 折扣或特价商品
     *
     * @return
     */
    public boolean isDiscountOrDiscountPriceProduct() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isDiscountOrDiscountPriceProduct();
    }

    /**
     * 特价商品
     *
     * @return
     */
    public boolean isDiscountPriceProduct() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isDiscountPriceProduct();
    }

    public boolean isGiftProduct() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isGiftProduct();

    }


    public boolean hasMultiProductPromotion() {
        // When a promotion is attached, its entry list must be non-null here. More than one entry
        // counts as multiple.
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.getGiftAndDiscountProductInfoEntityArrayList().size() > 1;
    }

    public boolean isBuyGiftProduct() {
        return posActivityProductPromotionentity != null && posActivityProductPromotionentity.isBuyGiftProduct();
    }

    public boolean isProductOrOrderGiftProduct() {
        // Combines the attached promotion's product-gift and order-gift checks.
        return posActivityProductPromotionentity != null && (posActivityProductPromotionentity.isGiftProduct() || posActivityProductPromotionentity.isOrderGiftProduct());
    }

    /**
     * @return 自定义 备注
     */
    public String getCustomModifier() {
        return customModifier;
    }

    /**
     * 设置自定义 备注
     */
    public void setCustomModifier(String customRemark) {
        this.customModifier = customRemark;
    }

    /**
     * 返回折扣，为空时返回100
     *
     * @return
     */
    public Double getDiscount() {
        return discount == null ? 100.0 : discount;
    }

    @Override
    public void updateMultipleProduct(ProductEntity productEntity) {
        // A null product is ignored. Otherwise the base update runs first, then both prices reset
        // to the new product price and the quantity is copied. Totals are not recalculated here.
        if (productEntity == null)
            return;
        super.updateMultipleProduct(productEntity);
        setOldSalesPrice(productEntity.getPrice());
        setSalesPrice(productEntity.getPrice());
        setQuantity(productEntity.getQuantity());
    }

    public int getDeleteNo() {
        return deleteNo;
    }

    public PosActivityProductEntity setDeleteNo(int deleteNo) {
        this.deleteNo = deleteNo;
        return this;
    }

    public long getRelatedId() {
        return relatedId;
    }

    /**
     * 多种属性的选择
     */
    public ArrayList<ProductAttributeRuleEntity> getProductAttributeRuleEntities() {
        // Returns the live list, so callers that edit it change this entity's rules without
        // updating attributeRuleNames.
        return productAttributeRuleEntities;
    }

    public PosActivityProductEntity setRelatedId(long relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    public long getDeleteRelatedId() {
        return deleteRelatedId;
    }

    public PosActivityProductEntity setDeleteRelatedId(long deleteRelatedId) {
        this.deleteRelatedId = deleteRelatedId;
        return this;
    }

    public StringBuilder getAttributeRuleNames() {
        // Returns the live builder; clone gives each copy its own.
        return attributeRuleNames;
    }

    /**
     * @param discount
     */
    public PosActivityProductEntity setDiscount(Double discount) {
        this.discount = discount;
        return this;
    }

    public boolean isFromPendingOrder() {
        return isFromPendingOrder;
    }


    public int getMust() {
        return must;
    }

    public PosActivityProductEntity setMust(int must) {
        this.must = must;
        return this;
    }

    public int getMustType() {
        return mustType;
    }

    public PosActivityProductEntity setMustType(int mustType) {
        this.mustType = mustType;
        return this;
    }

    public void setFromPendingOrder(boolean isFromPendingOrder) {
        this.isFromPendingOrder = isFromPendingOrder;
    }

    /**
     * 设置套餐商品详情
     */
    public void setMealsetProductItemList(String mealsetProductItemList) {
        this.mealsetProductItemList = mealsetProductItemList;
    }

    public void setMealsetProductItemList(JSONArray mealsetProductItems) {
        if (mealsetProductItems != null) {
            // A null array clears the stored text; otherwise the array's JSON text is stored.
            this.mealsetProductItemList = mealsetProductItems.toString();
        } else {
            this.mealsetProductItemList = null;
        }
    }

    /**
     * 得到套餐商品的详情
     */
    public JSONArray getMealsetProductItemList() {
        try {
            // Parses anew on each call, so edits to the returned array do not change the stored
            // text. Malformed text prints the stack trace and yields null, the same result as no
            // list.
            return mealsetProductItemList == null ? null : new JSONArray(mealsetProductItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getsItemNo() {
        return sItemNo;
    }

    public void setsItemNo(long sItemNo) {
        this.sItemNo = sItemNo;
    }

    public String getsOrderNo() {
        return sOrderNo;
    }

    public PosActivityProductEntity setsOrderNo(String sOrderNo) {
        this.sOrderNo = sOrderNo;
        return this;
    }

    public long getWeightBatchID() {
        return weightBatchID;
    }

    public PosActivityProductEntity setWeightBatchID(long weightBatchID) {
        this.weightBatchID = weightBatchID;
        return this;
    }

    public double getOneTaxValueOfAddPrice() {
        // Per-unit add-on tax from the line total: 6 over quantity 3 gives 2. With quantity 0, the
        // double division gives infinity or NaN instead of throwing.
        return amountOfAddPrice / salesVolumes;
    }

    /**
     * @return 返回总的加价（含税）
     */
    public double getTaxValueOfAddPrice() {
        return amountOfAddPrice;
    }

    public void setTaxValueOfAddPrice(double addPrice) {
        this.amountOfAddPrice = addPrice;
    }

    @Nullable
    public ArrayList<ProductTaxEntity> getTaxList() {
        return taxList;
    }

    public void setTaxList(@Nullable ArrayList<ProductTaxEntity> taxList) {
        this.taxList = taxList;
    }

    public double[] getRateOfTax() {
        // Delegates to TaxUtils.sumTaxRates with the current list, which may be null.
        return TaxUtils.sumTaxRates(taxList);
    }

    /**
     * 给定合计金额, 计算扣除税额以后, 金额的是多少
     */
    public double getValueRemoveTax(double costPrice) {
        // Only included taxes (type 1) are divided out, and add-on taxes are ignored: 113 with 13%
        // included gives 100. A zero input, or a null or empty tax list, returns the input
        // unchanged.
        if (costPrice != 0 && taxList != null && !taxList.isEmpty()) {
            double scaleTaxPercentage = 0;
            for (ProductTaxEntity tax : taxList) {
                if (tax.getnType() == 1) {
                    scaleTaxPercentage += tax.getfValue();
                }
            }
            costPrice = costPrice / (1 + scaleTaxPercentage / 100);
        }

        return costPrice;
    }

    public double getChildMealSetAmount() {
        return childMealSetAmount;
    }

    public PosActivityProductEntity setChildMealSetAmount(double childMealSetAmount) {
        this.childMealSetAmount = childMealSetAmount;
        return this;
    }

    @Override
    public long getDateTime() {
        // createDateTime backs both overridden date accessors.
        return this.createDateTime;
    }

    @Override
    public void setDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    @Override
    public long getIdOfItem() {
        // Items are identified by the product ID inherited from the base class.
        return ID;
    }

    public double getProductDiscount() {
        return productDiscount;
    }

    public PosActivityProductEntity setProductDiscount(double productDiscount) {
        this.productDiscount = productDiscount;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public PosActivityProductEntity setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public double getAmountOfAddProductPromotion() {
        return amountOfAddProductPromotion;
    }

    public double getAmountContainTaxOfAddPriceAndProductPromotion() {
        // Sum of the product-promotion surcharge and the add-on tax; the line amount itself is not
        // included.
        return amountOfAddProductPromotion + amountOfAddPrice;
    }

    public PosActivityProductEntity setAmountOfAddProductPromotion(double amountOfAddProductPromotion) {
        this.amountOfAddProductPromotion = amountOfAddProductPromotion;
        return this;
    }


    public long getBatchId() {
        return batchId;
    }

    public PosActivityProductEntity setBatchId(long batchId) {
        this.batchId = batchId;
        return this;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    /**
     * 获取服务费的税信息
     */
    public ArrayList<ProductTaxEntity> getServiceChargeTaxList() {
        return serviceChargeTaxList;
    }

    public AttributePriceRuleSetting getAttributePriceRuleSetting() {
        return attributePriceRuleSetting;
    }

    public void setAttributePriceRuleSetting(AttributePriceRuleSetting attributePriceRuleSetting) {
        this.attributePriceRuleSetting = attributePriceRuleSetting;
    }

    public void setServiceChargeTaxList(ArrayList<ProductTaxEntity> serviceChargeTaxList) {
        this.serviceChargeTaxList = serviceChargeTaxList;
    }

    @Override
    public String toString() {
        // Diagnostic text with id, name, selling price, quantity and amount.
        return "商品ID:" + ID + ",商品名称：" + name + ",商品销售价：" + salesPrice + ",商品销售数量：" + salesVolumes + ",商品金额："
                + amount;
    }

    public boolean isProductStockSufficient() {
        return isProductStockSufficient;
    }

    public PosActivityProductEntity setProductStockSufficient(boolean productStockSufficient) {
        isProductStockSufficient = productStockSufficient;
        return this;
    }

    /**
     * 二维码计算赠送商品使用
     */
    public void setJoinProductGiftSalesVolume(double sumSalesVolumes) {
        // Replaces the builder text in place, and does nothing without a builder, like
        // setSumSalesVolumes.
        if (this.joinProductGiftSalesVolumes != null) {
            this.joinProductGiftSalesVolumes.delete(0, this.joinProductGiftSalesVolumes.length());
            this.joinProductGiftSalesVolumes.append(sumSalesVolumes);
        }
    }

    public void setJoinProductGiftSalesVolume(StringBuilder sumSalesVolumes) {
        this.joinProductGiftSalesVolumes = sumSalesVolumes;
    }

    public double getJoinProductGiftSalesVolume() {
        // A null or empty builder reads as 0; otherwise the text is parsed loosely by
        // NumberParser.
        if (this.joinProductGiftSalesVolumes == null || this.joinProductGiftSalesVolumes.length() == 0)
            return 0;
        return NumberParser.instance.parseLooseDouble(this.joinProductGiftSalesVolumes.toString());
    }

    public StringBuilder getJoinProductGiftSalesVolumes() {
        return this.joinProductGiftSalesVolumes;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        // Dialog items and text views both show the product name.
        return this.name;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return this.name;
    }

    public String getStrMealsetProductNameList() {
        return strMealsetProductNameList;
    }

    public void setStrMealsetProductNameList(String strMealsetProductNameList) {
        this.strMealsetProductNameList = strMealsetProductNameList;
    }

    public boolean isPack() {
        return isPack;
    }

    public void setPack(boolean pack) {
        isPack = pack;
    }

    public double getServiceChargeAndTax(ArrayList<ProductTaxEntity> taxEntities) {
        return StringUtils.instance.toDouble(NumberFormatter.instance.formatDouble(
                getAmountServiceCharge() + getAmountTaxServiceCharge(taxEntities)));
    }

    @Override
    public PosActivityProductEntity clone() throws CloneNotSupportedException {
        // Starts from super.clone, then gives the copy its own tax lists, rule list, builders and
        // promotion object, so edits on the copy do not reach this entity's collections.
        PosActivityProductEntity entity = (PosActivityProductEntity) super.clone();
        if (taxList != null) {
            entity.taxList = new ArrayList<>();
            // The copy's tax list is the result of DbQueryHelper.copyList over this entity's list.
            entity.taxList = DbQueryHelper.instance.copyList(taxList);
        }
        if (serviceChargeTaxList != null) {
            entity.serviceChargeTaxList = new ArrayList<>();
            entity.serviceChargeTaxList = DbQueryHelper.instance.copyList(serviceChargeTaxList);
        }
        if (productAttributeRuleEntities != null) {
            entity.productAttributeRuleEntities = new ArrayList<>();
            entity.productAttributeRuleEntities = DbQueryHelper.instance.copyList(productAttributeRuleEntities);
        }
        entity.attributeRuleNames = new StringBuilder(attributeRuleNames.toString());
        if (selectedSalesVolumes != null) {
            entity.selectedSalesVolumes = new StringBuilder(selectedSalesVolumes.toString());
        }
        if (selectedSalesAmount != null) {
            entity.selectedSalesAmount = new StringBuilder(selectedSalesAmount.toString());
        }
        if (joinProductGiftSalesVolumes != null) {
            entity.joinProductGiftSalesVolumes = new StringBuilder(joinProductGiftSalesVolumes.toString());
        }
        if (posActivityProductPromotionentity != null) {
            // The copy gets its own promotion object from ProductPromotionEntity.clone.
            entity.posActivityProductPromotionentity = posActivityProductPromotionentity.clone();
        }
        return entity;
    }

    /** 抖音团购券核销进来的商品（带券信息） */
    public boolean isDyProduct() {
        return getCertificatesV2() != null;
    }

    /** 抖音券商品，套餐里的子商品除外 */
    public boolean isDyProductNotMealsetProduct() {
        return isDyProduct() && !isProductOfMealSet();
    }

}
