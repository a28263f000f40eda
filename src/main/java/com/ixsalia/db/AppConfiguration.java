/*
 * Singleton settings object over one named key-value store. Nearly every member is a getter and
 * setter pair on a single key, read through the inherited str, bool, integer, lng and dbl helpers
 * with the default given in the call, which is returned while the key is unset. Many members are
 * alias names that forward to another getter or setter here, so several names can read or write
 * the same key. A few members go to other stores instead: the shop type and the online-member flag
 * come from IxsaliaPreferenceManager, and the cost price mode comes from LQKConfiguration.
 */
package com.ixsalia.db;

import android.content.Context;
import android.util.Pair;

/**
 * The app's and the shop's settings, kept in one store. getShopSettings(), shopSettings(),
 * getShopSettingsHolder() and ShopSettingsHolder() are the callers' names for the same settings.
 */
public class AppConfiguration extends ConfigStore {
    /** The store that LQKConfiguration shares. */
    static final String STORE = "app_configuration";
    /**
     * Created when the class loads. The constructor is private, so every accessor returns this
     * same object.
     */
    private static final AppConfiguration INSTANCE = new AppConfiguration();

    private AppConfiguration() {
        // Every key below lives in the shared store named by STORE.
        super(STORE);
    }

    /**
     * getInstance and the four alias methods below all return INSTANCE, so a value written through
     * one name can be read through any other.
     */
    public static AppConfiguration getInstance() { return INSTANCE; }
    public static AppConfiguration getShopSettings() { return INSTANCE; }
    public static AppConfiguration shopSettings() { return INSTANCE; }
    public static AppConfiguration getShopSettingsHolder() { return INSTANCE; }
    public static AppConfiguration ShopSettingsHolder() { return INSTANCE; }

    /** The shop's type, as the shop's stored values keep it (PaySettingsPresenter reads it under this name). */
    public int getType() { return new com.ixsalia.db.preference.IxsaliaPreferenceManager(appContext()).getShopType(); }

    /** Digits after the decimal point allowed in amounts. */
    public static int getDecimalDigits() { return INSTANCE.getDecimalPlaces(); }

    /**
     * The default comes from a string resource, so an unset name follows the device language,
     * while a stored name stays fixed.
     */
    public String getMemberCardName(Context context) { return str("memberCardName", context.getString(R.string.member_card_name)); }
    public void setMemberCardName(String v) { put("memberCardName", v); }

    /**
     * Empty text while no shop id has been saved.
     */
    public String getShopId() { return str("shopId", ""); }
    /**
     * Forwards to the attribute price rule setting, which is 0 when unset.
     */
    public int getSettings() { return getAttributePriceRuleSetting(); }
    public int unitMode() { return integer("unitMode", 0); }
    /**
     * Alias of getPointsRatio, which is 1 when unset.
     */
    public int getPointRatio() { return getPointsRatio(); }

    /** Amount to points: first amount gives second points. */
    public Pair<Double, Double> getPointsRule() {
        // Both parts default to 1, so while nothing is saved an amount of 1 gives 1 point.
        return new Pair<>(dbl("pointsNumerator", 1), dbl("pointsDenominator", 1));
    }
    /**
     * Writes both parts, so the pair stays consistent for getPointsRule.
     */
    public void setPointsRule(double numerator, double denominator) {
        put("pointsNumerator", numerator);
        put("pointsDenominator", denominator);
    }
    public Pair<Integer, Integer> getPointAccumulativeRule() {
        Pair<Double, Double> rule = getPointsRule();
        // Each part is rounded with Math.round, so a rule of 10.4 and 2.5 becomes 10 and 3.
        return new Pair<>((int) Math.round(rule.first), (int) Math.round(rule.second));
    }

    /**
     * True when either weighing flag is set. Both are read from the store on each call.
     */
    public boolean isScaleEnabled() { return isOpenWeigh() || isOpenPosScale(); }
    /**
     * Forwards to setOpenWeigh, the same key that isOpenWeigh reads.
     */
    public void setWeighOpen(boolean v) { setOpenWeigh(v); }
    /**
     * Forwards to setOpenPosScale, the same key that isOpenPosScale reads.
     */
    public void setPosScaleOpen(boolean v) { setOpenPosScale(v); }
    /** The scale settings are read from the store on each call: nothing to load ahead. */
    public void loadScaleConfig() { prefs(); }

    /**
     * Defaults to false, so only the current area's directories show until the option is turned
     * on.
     */
    public boolean getShowAllAreaDirectories() { return bool("showAllAreaDirectories", false); }
    public void setShowAllAreaDirectories(boolean v) { put("showAllAreaDirectories", v); }
    /**
     * Only written here. Nothing in this class reads it back.
     */
    public void setHasLowStockProduct(boolean v) { put("hasLowStockProduct", v); }
    /**
     * Defaults to true, so the help counts as needed until the setter stores false.
     */
    public boolean isQueuingMachineHelpNeeded() { return bool("queuingMachineHelpNeeded", true); }
    /** The help dialog's "known" button passes false: the help is not needed any more. */
    public void setQueuingMachineHelpShown(boolean v) { put("queuingMachineHelpNeeded", v); }
    /**
     * Alias of setDefaultTableCost, writing the defaultTableCost key.
     */
    public void saveDefaultTableCost(String v) { setDefaultTableCost(v); }

    public void resetDefaultType() {
        // Removes the three pay type keys, so getDefaultPayType, getDefaultAlipayType and
        // getWechatPayType return their default 0 again.
        prefs().edit().remove("defaultPayType").remove("defaultAlipayType").remove("wechatPayType").apply();
    }

    /**
     * Defaults to true: the right is granted unless false has been stored.
     */
    public boolean hasReturnGoodsRights() { return bool("returnGoodsRights", true); }
    /**
     * Defaults to true, like the other rights checks here.
     */
    public boolean canAddBackOrder() { return bool("addBackOrder", true); }
    public boolean canDeleteAllData() { return bool("deleteAllData", true); }
    public boolean canEditProduct() { return bool("editProduct", true); }

    /**
     * From here on each getter reads the key named after it, and the matching setter writes the
     * same key.
     */
    public boolean isAccountAmountBroadcastEnabled() { return bool("accountAmountBroadcastEnabled", false); }
    public void setAccountAmountBroadcastEnabled(boolean v) { put("accountAmountBroadcastEnabled", v); }
    public boolean isAmountBroadcastEnabled() { return bool("amountBroadcastEnabled", false); }
    public void setAmountBroadcastEnabled(boolean v) { put("amountBroadcastEnabled", v); }
    public boolean isAttributeRuleEditable() { return bool("attributeRuleEditable", true); }
    public void setAttributeRuleEditable(boolean v) { put("attributeRuleEditable", v); }
    public boolean isAutoAdjustMemberLevel() { return bool("autoAdjustMemberLevel", false); }
    public void setAutoAdjustMemberLevel(boolean v) { put("autoAdjustMemberLevel", v); }
    public boolean isAutoClearAfterPay() { return bool("autoClearAfterPay", false); }
    public void setAutoClearAfterPay(boolean v) { put("autoClearAfterPay", v); }
    public boolean isAutoConfirm() { return bool("autoConfirm", false); }
    public void setAutoConfirm(boolean v) { put("autoConfirm", v); }
    public boolean isAutoConfirmOrder() { return bool("autoConfirmOrder", false); }
    public void setAutoConfirmOrder(boolean v) { put("autoConfirmOrder", v); }
    public boolean isAutoDecimalsEnabled() { return bool("autoDecimalsEnabled", false); }
    public void setAutoDecimalsEnabled(boolean v) { put("autoDecimalsEnabled", v); }
    public boolean isAutoPrintBarcode() { return bool("autoPrintBarcode", false); }
    public void setAutoPrintBarcode(boolean v) { put("autoPrintBarcode", v); }
    public boolean isAutoUpgrade() { return bool("autoUpgrade", false); }
    public void setAutoUpgrade(boolean v) { put("autoUpgrade", v); }
    public boolean isBalanceSufficient() { return bool("balanceSufficient", false); }
    public void setBalanceSufficient(boolean v) { put("balanceSufficient", v); }
    public boolean isBarcodeEnabled() { return bool("barcodeEnabled", false); }
    public void setBarcodeEnabled(boolean v) { put("barcodeEnabled", v); }
    public boolean isBillNumberModeEnabled() { return bool("billNumberModeEnabled", false); }
    public void setBillNumberModeEnabled(boolean v) { put("billNumberModeEnabled", v); }
    public boolean isContinuousWeighing() { return bool("continuousWeighing", false); }
    public void setContinuousWeighing(boolean v) { put("continuousWeighing", v); }
    public boolean isCounterEnabled() { return bool("counterEnabled", false); }
    public void setCounterEnabled(boolean v) { put("counterEnabled", v); }
    public boolean isCreditPointsEnabled() { return bool("creditPointsEnabled", false); }
    public void setCreditPointsEnabled(boolean v) { put("creditPointsEnabled", v); }
    /**
     * Defaults to true, so the built-in advert shows until it is turned off.
     */
    public boolean isDefaultAdvertEnabled() { return bool("defaultAdvertEnabled", true); }
    public void setDefaultAdvertEnabled(boolean v) { put("defaultAdvertEnabled", v); }
    public boolean isDiscountMode() { return bool("discountMode", false); }
    public void setDiscountMode(boolean v) { put("discountMode", v); }
    public boolean isDishPrintEnabled() { return bool("dishPrintEnabled", false); }
    public void setDishPrintEnabled(boolean v) { put("dishPrintEnabled", v); }
    public boolean isDualScreenEnabled() { return bool("dualScreenEnabled", false); }
    public void setDualScreenEnabled(boolean v) { put("dualScreenEnabled", v); }
    public boolean isEbAutoConfirm() { return bool("ebAutoConfirm", false); }
    public void setEbAutoConfirm(boolean v) { put("ebAutoConfirm", v); }
    public boolean isElemeAutoConfirm() { return bool("elemeAutoConfirm", false); }
    public void setElemeAutoConfirm(boolean v) { put("elemeAutoConfirm", v); }
    public boolean isExtraSettingsEnabled() { return bool("extraSettingsEnabled", false); }
    public void setExtraSettingsEnabled(boolean v) { put("extraSettingsEnabled", v); }
    public boolean isFirstFlagFOption() { return bool("firstFlagFOption", false); }
    public void setFirstFlagFOption(boolean v) { put("firstFlagFOption", v); }
    /**
     * Defaults to true, so group_concat counts as available unless false is stored.
     */
    public boolean isGroupConcatSupported() { return bool("groupConcatSupported", true); }
    public void setGroupConcatSupported(boolean v) { put("groupConcatSupported", v); }
    public boolean isHoldEnabled() { return bool("holdEnabled", false); }
    public void setHoldEnabled(boolean v) { put("holdEnabled", v); }
    public boolean isIntegrationEnabled() { return bool("integrationEnabled", false); }
    public void setIntegrationEnabled(boolean v) { put("integrationEnabled", v); }
    public boolean isJdAutoConfirm() { return bool("jdAutoConfirm", false); }
    public void setJdAutoConfirm(boolean v) { put("jdAutoConfirm", v); }
    public boolean isLocalMode() { return bool("localMode", false); }
    public void setLocalMode(boolean v) { put("localMode", v); }
    /**
     * Defaults to true, unlike most flags here.
     */
    public boolean isMealOrderClosedHidden() { return bool("mealOrderClosedHidden", true); }
    public void setMealOrderClosedHidden(boolean v) { put("mealOrderClosedHidden", v); }
    public boolean isMealOrderEnabled() { return bool("mealOrderEnabled", false); }
    public void setMealOrderEnabled(boolean v) { put("mealOrderEnabled", v); }
    public boolean isMealOrderOpen() { return bool("mealOrderOpen", false); }
    public void setMealOrderOpen(boolean v) { put("mealOrderOpen", v); }
    public boolean isMeituanAutoConfirm() { return bool("meituanAutoConfirm", false); }
    public void setMeituanAutoConfirm(boolean v) { put("meituanAutoConfirm", v); }
    public boolean isMemberCreditEnabled() { return bool("memberCreditEnabled", false); }
    public void setMemberCreditEnabled(boolean v) { put("memberCreditEnabled", v); }
    /**
     * Defaults to true: member discounts apply unless turned off.
     */
    public boolean isMemberDiscountEnabled() { return bool("memberDiscountEnabled", true); }
    public void setMemberDiscountEnabled(boolean v) { put("memberDiscountEnabled", v); }
    /**
     * Defaults to true, so member features are on for a new shop.
     */
    public boolean isMemberEnabled() { return bool("memberEnabled", true); }
    public void setMemberEnabled(boolean v) { put("memberEnabled", v); }
    public boolean isMemberOnCreditEnabled() { return bool("memberOnCreditEnabled", false); }
    public void setMemberOnCreditEnabled(boolean v) { put("memberOnCreditEnabled", v); }
    /**
     * Defaults to true: member points show unless hidden.
     */
    public boolean isMemberPointVisible() { return bool("memberPointVisible", true); }
    public void setMemberPointVisible(boolean v) { put("memberPointVisible", v); }
    /** Whether members' names show with their first character masked (second screen, charge receipts). */
    public boolean isMaskVipName() { return bool("maskVipName", false); }
    public void setMaskVipName(boolean v) { put("maskVipName", v); }
    public boolean isMemberPriceHidden() { return bool("memberPriceHidden", false); }
    public void setMemberPriceHidden(boolean v) { put("memberPriceHidden", v); }
    public boolean isMemberRankEnabled() { return bool("memberRankEnabled", false); }
    public void setMemberRankEnabled(boolean v) { put("memberRankEnabled", v); }
    public boolean isMicroShopEnabled() { return bool("microShopEnabled", false); }
    public void setMicroShopEnabled(boolean v) { put("microShopEnabled", v); }
    public boolean isMiniProgramsOpen() { return bool("miniProgramsOpen", false); }
    public void setMiniProgramsOpen(boolean v) { put("miniProgramsOpen", v); }
    public boolean isMultiDevice() { return bool("multiDevice", false); }
    public void setMultiDevice(boolean v) { put("multiDevice", v); }
    public boolean isMultiShop() { return bool("multiShop", false); }
    public void setMultiShop(boolean v) { put("multiShop", v); }
    public boolean isNeglectSmallChangesEnabled() { return bool("neglectSmallChangesEnabled", false); }
    public void setNeglectSmallChangesEnabled(boolean v) { put("neglectSmallChangesEnabled", v); }
    public boolean isNetworkScanOrderEnabled() { return bool("networkScanOrderEnabled", false); }
    public void setNetworkScanOrderEnabled(boolean v) { put("networkScanOrderEnabled", v); }
    /**
     * Not in this store: a new IxsaliaPreferenceManager is made on each call and is asked for the
     * flag.
     */
    public boolean isOnlineMember() { return new com.ixsalia.db.preference.IxsaliaPreferenceManager(appContext()).isOnlineMember(); }
    /**
     * Writes through IxsaliaPreferenceManager, so the value is never in this class's store.
     */
    public void setOnlineMember(boolean v) { new com.ixsalia.db.preference.IxsaliaPreferenceManager(appContext()).setOnlineMember(v); }
    public boolean isOnlinePayEnabled() { return bool("onlinePayEnabled", false); }
    public void setOnlinePayEnabled(boolean v) { put("onlinePayEnabled", v); }
    public boolean isOnlyReadCard() { return bool("onlyReadCard", false); }
    public void setOnlyReadCard(boolean v) { put("onlyReadCard", v); }
    public boolean isOpenTableEnabled() { return bool("openTableEnabled", false); }
    public void setOpenTableEnabled(boolean v) { put("openTableEnabled", v); }
    public boolean isOpenTableMode() { return bool("openTableMode", false); }
    public void setOpenTableMode(boolean v) { put("openTableMode", v); }
    public boolean isPayMessagePrint() { return bool("payMessagePrint", false); }
    public void setPayMessagePrint(boolean v) { put("payMessagePrint", v); }
    public boolean isPhoneOrderEnabled() { return bool("phoneOrderEnabled", false); }
    public void setPhoneOrderEnabled(boolean v) { put("phoneOrderEnabled", v); }
    /**
     * Defaults to true, so the second screen plays adverts unless turned off.
     */
    public boolean isPlayDualScreenAdvert() { return bool("playDualScreenAdvert", true); }
    public void setPlayDualScreenAdvert(boolean v) { put("playDualScreenAdvert", v); }
    /**
     * Defaults to true: points are on unless turned off.
     */
    public boolean isPointEnabled() { return bool("pointEnabled", true); }
    public void setPointEnabled(boolean v) { put("pointEnabled", v); }
    public boolean isProductCodeEnabled() { return bool("productCodeEnabled", false); }
    public void setProductCodeEnabled(boolean v) { put("productCodeEnabled", v); }
    public boolean isProductPicDownloadEnabled() { return bool("productPicDownloadEnabled", false); }
    public void setProductPicDownloadEnabled(boolean v) { put("productPicDownloadEnabled", v); }
    public boolean isProductQueryEnabled() { return bool("productQueryEnabled", false); }
    public void setProductQueryEnabled(boolean v) { put("productQueryEnabled", v); }
    /**
     * Defaults to true, so the product settings stay visible until hidden.
     */
    public boolean isProductSettingVisible() { return bool("productSettingVisible", true); }
    public void setProductSettingVisible(boolean v) { put("productSettingVisible", v); }
    /**
     * Defaults to true: promotions apply unless turned off.
     */
    public boolean isPromotionEnabled() { return bool("promotionEnabled", true); }
    public void setPromotionEnabled(boolean v) { put("promotionEnabled", v); }
    /**
     * False until something stores true, so work keyed on it runs until it is marked done.
     */
    public boolean isPromotionInitialized() { return bool("promotionInitialized", false); }
    public void setPromotionInitialized(boolean v) { put("promotionInitialized", v); }
    public boolean isQueuingMachineEnabled() { return bool("queuingMachineEnabled", false); }
    public void setQueuingMachineEnabled(boolean v) { put("queuingMachineEnabled", v); }
    public boolean isQuickPaymentEnabled() { return bool("quickPaymentEnabled", false); }
    public void setQuickPaymentEnabled(boolean v) { put("quickPaymentEnabled", v); }
    public boolean isRawMaterialOpen() { return bool("rawMaterialOpen", false); }
    public void setRawMaterialOpen(boolean v) { put("rawMaterialOpen", v); }
    /**
     * Defaults to true: reprinting is allowed unless turned off.
     */
    public boolean isReprintEnabled() { return bool("reprintEnabled", true); }
    public void setReprintEnabled(boolean v) { put("reprintEnabled", v); }
    public boolean isRoundingEnabled() { return bool("roundingEnabled", false); }
    public void setRoundingEnabled(boolean v) { put("roundingEnabled", v); }
    public boolean isSameProductBranchDisplay() { return bool("sameProductBranchDisplay", false); }
    public void setSameProductBranchDisplay(boolean v) { put("sameProductBranchDisplay", v); }
    public boolean isScanOrderAutoConfirm() { return bool("scanOrderAutoConfirm", false); }
    public void setScanOrderAutoConfirm(boolean v) { put("scanOrderAutoConfirm", v); }
    public boolean isScanOrderEnabled() { return bool("scanOrderEnabled", false); }
    public void setScanOrderEnabled(boolean v) { put("scanOrderEnabled", v); }
    public boolean isSecondFlagFOption() { return bool("secondFlagFOption", false); }
    public void setSecondFlagFOption(boolean v) { put("secondFlagFOption", v); }
    public boolean isServiceChargeEnabled() { return bool("serviceChargeEnabled", false); }
    public void setServiceChargeEnabled(boolean v) { put("serviceChargeEnabled", v); }
    public boolean isShowAll() { return bool("showAll", false); }
    public void setShowAll(boolean v) { put("showAll", v); }
    /**
     * Defaults to true, and getFlag reads this same value.
     */
    public boolean isShowProductImage() { return bool("showProductImage", true); }
    public void setShowProductImage(boolean v) { put("showProductImage", v); }
    public boolean isShowProductVipPrice() { return bool("showProductVipPrice", false); }
    public void setShowProductVipPrice(boolean v) { put("showProductVipPrice", v); }
    public boolean isShowTableTimeLength() { return bool("showTableTimeLength", false); }
    public void setShowTableTimeLength(boolean v) { put("showTableTimeLength", v); }
    /**
     * Defaults to true, unlike the other order modes here.
     */
    public boolean isSmartOrderMode() { return bool("smartOrderMode", true); }
    public void setSmartOrderMode(boolean v) { put("smartOrderMode", v); }
    /**
     * Defaults to true: syncing is on unless turned off.
     */
    public boolean isSyncEnabled() { return bool("syncEnabled", true); }
    public void setSyncEnabled(boolean v) { put("syncEnabled", v); }
    public boolean isTableCostEnabled() { return bool("tableCostEnabled", false); }
    public void setTableCostEnabled(boolean v) { put("tableCostEnabled", v); }
    public boolean isTableCostFlagEnabled() { return bool("tableCostFlagEnabled", false); }
    public void setTableCostFlagEnabled(boolean v) { put("tableCostFlagEnabled", v); }
    public boolean isTableManagementEnabled() { return bool("tableManagementEnabled", false); }
    public void setTableManagementEnabled(boolean v) { put("tableManagementEnabled", v); }
    public boolean isTableModeEnabled() { return bool("tableModeEnabled", false); }
    public void setTableModeEnabled(boolean v) { put("tableModeEnabled", v); }
    public boolean isTableNumberEnabled() { return bool("tableNumberEnabled", false); }
    public void setTableNumberEnabled(boolean v) { put("tableNumberEnabled", v); }
    public boolean isTableTimeCalculationEnabled() { return bool("tableTimeCalculationEnabled", false); }
    public void setTableTimeCalculationEnabled(boolean v) { put("tableTimeCalculationEnabled", v); }
    public boolean isTableTimeRuleFirst() { return bool("tableTimeRuleFirst", false); }
    public void setTableTimeRuleFirst(boolean v) { put("tableTimeRuleFirst", v); }
    public boolean isTableTimingEnabled() { return bool("tableTimingEnabled", false); }
    public void setTableTimingEnabled(boolean v) { put("tableTimingEnabled", v); }
    public boolean isTakeoutNumberEnabled() { return bool("takeoutNumberEnabled", false); }
    public void setTakeoutNumberEnabled(boolean v) { put("takeoutNumberEnabled", v); }
    public boolean isTaxPrintEnabled() { return bool("taxPrintEnabled", false); }
    public void setTaxPrintEnabled(boolean v) { put("taxPrintEnabled", v); }
    public boolean isThirdFlagFOption() { return bool("thirdFlagFOption", false); }
    public void setThirdFlagFOption(boolean v) { put("thirdFlagFOption", v); }
    public boolean isUseProductCostPrice() { return bool("useProductCostPrice", false); }
    public void setUseProductCostPrice(boolean v) { put("useProductCostPrice", v); }
    public boolean isVipDiscountEnabled() { return bool("vipDiscountEnabled", false); }
    public void setVipDiscountEnabled(boolean v) { put("vipDiscountEnabled", v); }
    /**
     * Defaults to true, unlike isVipDiscountEnabled, which defaults to false.
     */
    public boolean isVipEnabled() { return bool("vipEnabled", true); }
    public void setVipEnabled(boolean v) { put("vipEnabled", v); }
    public boolean isWeixinAutoConfirm() { return bool("weixinAutoConfirm", false); }
    public void setWeixinAutoConfirm(boolean v) { put("weixinAutoConfirm", v); }
    public boolean isWeixinEatInAutoConfirm() { return bool("weixinEatInAutoConfirm", false); }
    public void setWeixinEatInAutoConfirm(boolean v) { put("weixinEatInAutoConfirm", v); }
    public boolean isTaxExempt() { return bool("taxExempt", false); }
    public void setTaxExempt(boolean v) { put("taxExempt", v); }
    public boolean isUseIntegralOffset() { return bool("useIntegralOffset", false); }
    public void setUseIntegralOffset(boolean v) { put("useIntegralOffset", v); }
    /**
     * One of the two flags behind isScaleEnabled, also written by setWeighOpen.
     */
    public boolean isOpenWeigh() { return bool("openWeigh", false); }
    public void setOpenWeigh(boolean v) { put("openWeigh", v); }
    /**
     * The other flag behind isScaleEnabled, also written by setPosScaleOpen.
     */
    public boolean isOpenPosScale() { return bool("openPosScale", false); }
    public void setOpenPosScale(boolean v) { put("openPosScale", v); }
    public boolean isHoldOrderEnabled() { return bool("holdOrderEnabled", false); }
    public void setHoldOrderEnabled(boolean v) { put("holdOrderEnabled", v); }
    public boolean isAutoAcceptOrder() { return bool("autoAcceptOrder", false); }
    public void setAutoAcceptOrder(boolean v) { put("autoAcceptOrder", v); }
    public boolean isIphoneOrderEnabled() { return bool("iphoneOrderEnabled", false); }
    public void setIphoneOrderEnabled(boolean v) { put("iphoneOrderEnabled", v); }
    public boolean isOrderReceiveEnabled() { return bool("orderReceiveEnabled", false); }
    public void setOrderReceiveEnabled(boolean v) { put("orderReceiveEnabled", v); }
    public boolean isSelfOrderEnabled() { return bool("selfOrderEnabled", false); }
    public void setSelfOrderEnabled(boolean v) { put("selfOrderEnabled", v); }
    public boolean isWechatOrderEnabled() { return bool("wechatOrderEnabled", false); }
    public void setWechatOrderEnabled(boolean v) { put("wechatOrderEnabled", v); }
    /** The till's cached flag: whether the product area shows product images. */
    public boolean getFlag() { return isShowProductImage(); }
    /**
     * A separate key from openTableEnabled and openTableMode, so the three can differ.
     */
    public boolean isOpenTableFlag() { return bool("openTableFlag", false); }
    public void setOpenTableFlag(boolean v) { put("openTableFlag", v); }
    public boolean isScanOrderFlag() { return bool("scanOrderFlag", false); }
    public void setScanOrderFlag(boolean v) { put("scanOrderFlag", v); }
    public boolean isEnabled() { return bool("enabled", false); }
    public void setEnabled(boolean v) { put("enabled", v); }
    /** The scan-order extra fees, as the fee page saves them (setAdditionalFees). */
    public String getAdditionalFeeItemsJson() { return getAdditionalFees(); }
    /**
     * Alias of setAdditionalFees, writing the same additionalFees key.
     */
    public void setAdditionalFeeItemsJson(String v) { setAdditionalFees(v); }
    /**
     * Null while unset, so callers can tell "never saved" apart from an empty value.
     */
    public String getAdditionalFees() { return str("additionalFees", null); }
    public void setAdditionalFees(String v) { put("additionalFees", v); }
    /**
     * Defaults to "00:00" as text in hours and minutes.
     */
    public String getBusinessHours() { return str("businessHours", "00:00"); }
    public void setBusinessHours(String v) { put("businessHours", v); }
    /**
     * Text sizes are stored as text, "14" when unset, and are not checked as numbers here.
     */
    public String getCartTextSize() { return str("cartTextSize", "14"); }
    public void setCartTextSize(String v) { put("cartTextSize", v); }
    public String getChannelCode() { return str("channelCode", ""); }
    public void setChannelCode(String v) { put("channelCode", v); }
    /** The cost price mode as its screen stores it (LQKConfiguration: 0 fixed, 1 first in first out, 3 average), by its name. */
    public String getCostPriceMode() {
        // The mode comes from LQKConfiguration and is turned into a localized name. Any value
        // other than 0, 1 or 3, for example 2, gives empty text.
        int mode = LQKConfiguration.getInstance().getCostPriceMode();
        return mode == 0 ? appContext().getString(R.string.cost_price_fixed) : mode == 1 ? appContext().getString(R.string.cost_price_first_in_first_out)
                : mode == 3 ? appContext().getString(R.string.cost_price_average) : "";
    }
    /**
     * Writes the costPriceMode key of this store.
     */
    public void setCostPriceMode(String v) { put("costPriceMode", v); }
    /**
     * Defaults to the "¥" sign when unset.
     */
    public String getCurrency() { return str("currency", "¥"); }
    public void setCurrency(String v) { put("currency", v); }
    /**
     * Defaults to "00:00", the same text format as the business hours.
     */
    public String getDayToDayTime() { return str("dayToDayTime", "00:00"); }
    public void setDayToDayTime(String v) { put("dayToDayTime", v); }
    public String getDualScreenUrlParam() { return str("dualScreenUrlParam", ""); }
    public void setDualScreenUrlParam(String v) { put("dualScreenUrlParam", v); }
    public String getGiftModel() { return str("giftModel", ""); }
    public void setGiftModel(String v) { put("giftModel", v); }
    public String getHiddenProductTypeIds() { return str("hiddenProductTypeIds", ""); }
    public void setHiddenProductTypeIds(String v) { put("hiddenProductTypeIds", v); }
    public String getLanServerIp() { return str("lanServerIp", ""); }
    public void setLanServerIp(String v) { put("lanServerIp", v); }
    /**
     * Null while unset, like getAdditionalFees.
     */
    public String getMeituanToken() { return str("meituanToken", null); }
    public void setMeituanToken(String v) { put("meituanToken", v); }
    /** The taxes ticked for the service charge: the ids that its screen saves. */
    public String getSelectedTaxIds() { return getServiceChargeTaxIds(); }
    /** The field name that the cart's tax list is filtered by (the edit dialog's default). */
    public String getDefaultTaxFilter() { return str("defaultTaxFilter", ""); }
    /**
     * Alias that writes serviceChargeTaxIds, the key getSelectedTaxIds reads.
     */
    public void setSelectedTaxIds(String v) { setServiceChargeTaxIds(v); }
    /** The ids of the taxes ticked for the service charge: its reader (ProductTaxEntity.isHasServerChargeTax) looks a tax up by id. */
    public String getServerChargeTaxName() { return getServiceChargeTaxIds(); }
    /**
     * Writes the same serviceChargeTaxIds key, so a caller reading by name still gets ids.
     */
    public void setServerChargeTaxName(String v) { setServiceChargeTaxIds(v); }
    /**
     * The key shared by getSelectedTaxIds, getServerChargeTaxName and their setters. It is empty
     * text when unset.
     */
    public String getServiceChargeTaxIds() { return str("serviceChargeTaxIds", ""); }
    public void setServiceChargeTaxIds(String v) { put("serviceChargeTaxIds", v); }
    public String getUpgradeRule() { return str("upgradeRule", ""); }
    public void setUpgradeRule(String v) { put("upgradeRule", v); }
    public String getLqkConfig() { return str("lqkConfig", ""); }
    public void setLqkConfig(String v) { put("lqkConfig", v); }
    /**
     * Defaults to "0", stored as text like the other amounts kept as strings.
     */
    public String getDefaultTableCost() { return str("defaultTableCost", "0"); }
    public void setDefaultTableCost(String v) { put("defaultTableCost", v); }
    public String getAppAuthToken() { return str("appAuthToken", ""); }
    public void setAppAuthToken(String v) { put("appAuthToken", v); }
    public String getDiscountCode() { return str("discountCode", ""); }
    public void setDiscountCode(String v) { put("discountCode", v); }
    public String getScaleCompanyAddress() { return str("scaleCompanyAddress", ""); }
    public void setScaleCompanyAddress(String v) { put("scaleCompanyAddress", v); }
    /**
     * A separate key from serviceChargeTaxIds, so the names and ids are stored apart and can
     * differ.
     */
    public String getServiceChargeTaxNames() { return str("serviceChargeTaxNames", ""); }
    public void setServiceChargeTaxNames(String v) { put("serviceChargeTaxNames", v); }
    public String getMeituanPoiName() { return str("meituanPoiName", ""); }
    public void setMeituanPoiName(String v) { put("meituanPoiName", v); }
    public String getName() { return str("name", ""); }
    public void setName(String v) { put("name", v); }
    /**
     * Defaults to 2 digits.
     */
    public int getAmountPrecision() { return integer("amountPrecision", 2); }
    public void setAmountPrecision(int v) { put("amountPrecision", v); }
    public int getBindStatus() { return integer("bindStatus", 0); }
    public void setBindStatus(int v) { put("bindStatus", v); }
    /** Text sizes and the product grid ("rows x columns") are kept as the settings page picks them: text. */
    public String getCartProductNameTextSize() { return str("cartProductNameTextSize", "14"); }
    public void setCartProductNameTextSize(String v) { put("cartProductNameTextSize", v); }
    public int getChargeGiftFlag() { return integer("chargeGiftFlag", 0); }
    public void setChargeGiftFlag(int v) { put("chargeGiftFlag", v); }
    public int getDataMode() { return integer("dataMode", 0); }
    public void setDataMode(int v) { put("dataMode", v); }
    /**
     * Defaults to 2 and is what the static getDecimalDigits returns.
     */
    public int getDecimalPlaces() { return integer("decimalPlaces", 2); }
    public void setDecimalPlaces(int v) { put("decimalPlaces", v); }
    /**
     * A separate key from decimalPlaces, so setting one does not change the other.
     */
    public int getDecimals() { return integer("decimals", 2); }
    public void setDecimals(int v) { put("decimals", v); }
    /**
     * 0 when unset or after resetDefaultType.
     */
    public int getDefaultAlipayType() { return integer("defaultAlipayType", 0); }
    public void setDefaultAlipayType(int v) { put("defaultAlipayType", v); }
    /**
     * 0 when unset or after resetDefaultType.
     */
    public int getDefaultPayType() { return integer("defaultPayType", 0); }
    public void setDefaultPayType(int v) { put("defaultPayType", v); }
    public int getDeployStatus() { return integer("deployStatus", 0); }
    public void setDeployStatus(int v) { put("deployStatus", v); }
    /**
     * Defaults to 1 line.
     */
    public int getFirstCategoryLines() { return integer("firstCategoryLines", 1); }
    public void setFirstCategoryLines(int v) { put("firstCategoryLines", v); }
    public int getGatherMethod() { return integer("gatherMethod", 0); }
    public void setGatherMethod(int v) { put("gatherMethod", v); }
    public int getGiftUsageMode() { return integer("giftUsageMode", 0); }
    public void setGiftUsageMode(int v) { put("giftUsageMode", v); }
    public int getKitchenPrintType() { return integer("kitchenPrintType", 0); }
    public void setKitchenPrintType(int v) { put("kitchenPrintType", v); }
    public int getMainScanMode() { return integer("mainScanMode", 0); }
    public void setMainScanMode(int v) { put("mainScanMode", v); }
    public int getMode() { return integer("mode", 0); }
    public void setMode(int v) { put("mode", v); }
    public int getNetworkMode() { return integer("networkMode", 0); }
    public void setNetworkMode(int v) { put("networkMode", v); }
    public int getPayType() { return integer("payType", 0); }
    public void setPayType(int v) { put("payType", v); }
    public int getPaymentChannel() { return integer("paymentChannel", 0); }
    public void setPaymentChannel(int v) { put("paymentChannel", v); }
    public int getPaymentFormat() { return integer("paymentFormat", 0); }
    public void setPaymentFormat(int v) { put("paymentFormat", v); }
    /**
     * Defaults to 1 and is also read by getPointRatio.
     */
    public int getPointsRatio() { return integer("pointsRatio", 1); }
    public void setPointsRatio(int v) { put("pointsRatio", v); }
    /**
     * The grid as "rows x columns" text, "4x4" when unset, and it is not parsed here.
     */
    public String getProductNumberLines() { return str("productNumberLines", "4x4"); }
    public void setProductNumberLines(String v) { put("productNumberLines", v); }
    public String getProductPriceTextSize() { return str("productPriceTextSize", "14"); }
    public void setProductPriceTextSize(String v) { put("productPriceTextSize", v); }
    public int getProductSortType() { return integer("productSortType", 0); }
    public void setProductSortType(int v) { put("productSortType", v); }
    public String getProductTextSize() { return str("productTextSize", "14"); }
    public void setProductTextSize(String v) { put("productTextSize", v); }
    public String getProductTypeTextSize() { return str("productTypeTextSize", "14"); }
    public void setProductTypeTextSize(String v) { put("productTypeTextSize", v); }
    public int getQueryProductType() { return integer("queryProductType", 0); }
    public void setQueryProductType(int v) { put("queryProductType", v); }
    public int getReportMode() { return integer("reportMode", 0); }
    public void setReportMode(int v) { put("reportMode", v); }
    public int getRuleType() { return integer("ruleType", 0); }
    public void setRuleType(int v) { put("ruleType", v); }
    public int getTagPrintType() { return integer("tagPrintType", 0); }
    public void setTagPrintType(int v) { put("tagPrintType", v); }
    /**
     * Defaults to 1 copy.
     */
    public int getTakeawayPrintCopies() { return integer("takeawayPrintCopies", 1); }
    public void setTakeawayPrintCopies(int v) { put("takeawayPrintCopies", v); }
    public int getThemeValue() { return integer("themeValue", 0); }
    public void setThemeValue(int v) { put("themeValue", v); }
    /**
     * 0 when unset or after resetDefaultType.
     */
    public int getWechatPayType() { return integer("wechatPayType", 0); }
    public void setWechatPayType(int v) { put("wechatPayType", v); }
    /**
     * Defaults to 1.
     */
    public double getQuantityRate() { return dbl("quantityRate", 1); }
    public void setQuantityRate(double v) { put("quantityRate", v); }
    /**
     * Defaults to 9600 when unset.
     */
    public int getScaleCompanyType() { return integer("scaleCompanyType", 9600); }
    public void setScaleCompanyType(int v) { put("scaleCompanyType", v); }
    public int getSetupDone() { return integer("setupDone", 0); }
    public void setSetupDone(int v) { put("setupDone", v); }
    /** The table modes the initial settings screen sets from its settle approach (ShopSetupPresenter). */
    public void setTableMode1(boolean v) { put("tableMode1", v); }
    /**
     * Each table mode is its own key and is only written here, so nothing in this class reads them
     * back.
     */
    public void setTableMode2(boolean v) { put("tableMode2", v); }
    public void setTableMode3(boolean v) { put("tableMode3", v); }
    /** Whether the shop's data lives on the server (the units are written through it). */
    public boolean isDbShopOpen() { return bool("dbShopOpen", false); }
    /**
     * Also returned by getSettings.
     */
    public int getAttributePriceRuleSetting() { return integer("attributePriceRuleSetting", 0); }
    public void setAttributePriceRuleSetting(int v) { put("attributePriceRuleSetting", v); }
    public int getLevel() { return integer("level", 0); }
    public void setLevel(int v) { put("level", v); }
    public int getProductSortField() { return integer("productSortField", 0); }
    public void setProductSortField(int v) { put("productSortField", v); }
    /**
     * Defaults to 1.
     */
    public long getAutoCodeStart() { return lng("autoCodeStart", 1L); }
    public void setAutoCodeStart(long v) { put("autoCodeStart", v); }
    public long getCurrentUserId() { return lng("currentUserId", 0L); }
    public void setCurrentUserId(long v) { put("currentUserId", v); }
    /**
     * Defaults to 60.
     */
    public long getPayWaitingTime() { return lng("payWaitingTime", 60L); }
    public void setPayWaitingTime(long v) { put("payWaitingTime", v); }
    public long getOperatorID() { return lng("operatorID", 0L); }
    public void setOperatorID(long v) { put("operatorID", v); }
    public long getId() { return lng("id", 0L); }
    public void setId(long v) { put("id", v); }
    /**
     * Defaults to 100 when unset, like getMemberDiscount.
     */
    public double getDefaultDiscount() { return dbl("defaultDiscount", 100); }
    public void setDefaultDiscount(double v) { put("defaultDiscount", v); }
    /** The service charge rate in percent (DiscountConfig's name), the one the service charge screen saves. */
    public double getDiscountRate() { return getServiceChargeRate(); }
    /**
     * Alias of setServiceChargeRate, so it writes serviceChargeRate.
     */
    public void setDiscountRate(double v) { setServiceChargeRate(v); }
    public double getMemberCreditLimit() { return dbl("memberCreditLimit", 0); }
    public void setMemberCreditLimit(double v) { put("memberCreditLimit", v); }
    public double getMemberDiscount() { return dbl("memberDiscount", 100); }
    public void setMemberDiscount(double v) { put("memberDiscount", v); }
    public double getMinimumAmount() { return dbl("minimumAmount", 0); }
    public void setMinimumAmount(double v) { put("minimumAmount", v); }
    /**
     * Another name for the service charge rate, reading serviceChargeRate like getDiscountRate.
     */
    public double getServiceChargePercent() { return getServiceChargeRate(); }
    /**
     * Writes serviceChargeRate as well, so all three setter names change one value.
     */
    public void setServiceChargePercent(double v) { setServiceChargeRate(v); }
    /**
     * The key behind getDiscountRate and getServiceChargePercent. It is 0 when unset.
     */
    public double getServiceChargeRate() { return dbl("serviceChargeRate", 0); }
    public void setServiceChargeRate(double v) { put("serviceChargeRate", v); }
    /**
     * A separate key from serviceChargeRate, and it is 0 when unset.
     */
    public double getRate() { return dbl("rate", 0); }
    public void setRate(double v) { put("rate", v); }
}
