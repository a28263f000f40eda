package com.ixsalia.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixsalia.models.SyncSettingModel;

/**
 * Till and table settings. They share AppConfiguration's store, so a setting that both name
 * (network mode, auto confirm, product query, sort type, points ratio, service charge) is one value.
 */
public class LQKConfiguration extends ConfigStore {
    private static final LQKConfiguration INSTANCE = new LQKConfiguration();

    private LQKConfiguration() {
        super(AppConfiguration.STORE);
    }

    public static LQKConfiguration getInstance() { return INSTANCE; }

    /** The settings are read from the store on each call: nothing to load ahead. */
    public void load() { prefs(); }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWeightScaleEnabled(Context context) { return AppConfiguration.getInstance().isScaleEnabled(); }

    public int getNetworkMode() { return integer("networkMode", 0); }
    public int getOnlineMode() { return integer("onlineMode", 0); }
    public int getPointsRatio() { return integer("pointsRatio", 1); }
    public double getServiceChargeRate() { return dbl("serviceChargeRate", 0); }
    public int getNumDecimal() { return integer("decimalPlaces", 2); }
    public int getWechatPayType() { return integer("wechatPayType", 0); }
    public int getAlipayPayType() { return integer("defaultAlipayType", 0); }
    public boolean isTaxExempt() { return bool("taxExempt", false); }
    public String getDefaultNotes() { return str("defaultNotes", ""); }
    public int getChargeSpareField5() { return integer("chargeGiftFlag", 0); }

    public int getCostPriceMode() { return integer("costPriceModeValue", 0); }
    public void setCostPriceMode(int v) { put("costPriceModeValue", v); }
    public int getPriceMode() { return integer("priceMode", 0); }
    public void setPriceMode(int v) { put("priceMode", v); }
    public String getServerAddress() { return str("serverAddress", ""); }
    public void setServerAddress(String v) { put("serverAddress", v); }
    public void setServerIp(String v) { put("serverIp", v); }
    public int getProductSortType() { return integer("productSortType", 0); }
    public void setProductSortType(int v) { put("productSortType", v); }
    public void setProductTypeSortType(int v) { put("productTypeSortType", v); }
    public int getProductTypeLines() { return integer("productTypeLines", 1); }
    public void setProductTypeLines(int v) { put("productTypeLines", v); }

    public boolean isAutoConfirm() { return bool("autoConfirm", false); }
    public boolean isAutoConfirmEnabled() { return isAutoConfirm(); }
    public void setAutoConfirm(boolean v) { put("autoConfirm", v); }
    public boolean isAutoPrintBarcode() { return bool("autoPrintBarcode", false); }
    public void setAutoPrintBarcode(boolean v) { put("autoPrintBarcode", v); }
    public boolean isProductQueryEnabled() { return bool("productQueryEnabled", false); }
    public void setProductQueryEnabled(boolean v) { put("productQueryEnabled", v); }
    public boolean isProductMergeLabelEnabled() { return bool("productMergeLabelEnabled", false); }
    public void setProductMergeLabelEnabled(boolean v) { put("productMergeLabelEnabled", v); }
    public boolean isPayTypeSettingEnabled() { return bool("payTypeSettingEnabled", false); }
    public void setPayTypeSettingEnabled(boolean v) { put("payTypeSettingEnabled", v); }
    public boolean isBoxSeatEnabled() { return bool("boxSeatEnabled", false); }
    public void setBoxSeatEnabled(boolean v) { put("boxSeatEnabled", v); }
    /** The classic open-table mode (tables on this till), apart from the hold-order switch. */
    public boolean isHoldModeEnabled() { return bool("holdModeEnabled", false); }
    public void setHoldModeEnabled(boolean v) { put("holdModeEnabled", v); }
    public void setHoldOrderEnabled(boolean v) { put("holdOrderEnabled", v); }
    public boolean isHoldPrint() { return bool("holdPrint", false); }
    public void setHoldPrint(boolean v) { put("holdPrint", v); }
    public boolean isHoldTagPrint() { return bool("holdTagPrint", false); }
    public void setHoldTagPrint(boolean v) { put("holdTagPrint", v); }
    public boolean isOpenTablePrint() { return bool("openTablePrint", false); }
    public void setOpenTablePrint(boolean v) { put("openTablePrint", v); }
    public boolean isTableModeEnabled() { return bool("tableModeEnabled", false); }
    public boolean isTableMode() { return isTableModeEnabled(); }
    public void setTableModeEnabled(boolean v) { put("tableModeEnabled", v); }
    public boolean isOpenTableEnabled() { return bool("openTableEnabled", false); }
    public boolean isNewOpenTable() { return bool("newOpenTable", true); }
    public boolean isAreaEnabled() { return bool("areaEnabled", false); }
    public boolean isCorrespondingTableNumberEnabled() { return bool("correspondingTableNumberEnabled", false); }
    /** The shop's Douyin coupon switch: the setting the server syncs (T_STRING type 290), read with its use mode by SyncSettingModel. */
    public boolean isDyCouponEnabled() {
        try (SyncSettingModel model = new SyncSettingModel(appContext())) {
            return model.getSyncSwitch().getOpen();
        } catch (Exception e) {
            return false;
        }
    }
    public boolean isMemberRankDiscountEnabled() { return bool("memberRankDiscountEnabled", false); }
    public boolean isOpenChargePoints() { return bool("openChargePoints", false); }
    public boolean isOrderingSyncEnabled() { return bool("orderingSyncEnabled", false); }
    public void setOrderingSyncEnabled(boolean v) { put("orderingSyncEnabled", v); }
    /** The business model page's other version (HolderOpenTableSettingFragment) names these settings so. */
    public void setTableMode(boolean v) { setTableModeEnabled(v); }
    /** Whether this till runs the server service for its ordering devices: the ordering sync switch. */
    public boolean isServerStarted() { return isOrderingSyncEnabled(); }
    public void setServerStarted(boolean v) { setOrderingSyncEnabled(v); }
    public void setWechatAccountEnabled(boolean v) { put("wechatAccountEnabled", v); }
    /** Its one caller passes true as the second argument and tells nothing of it: the switch is stored as given. */
    public void setNewOpenTable(boolean v, boolean second) { put("newOpenTable", v); }
}
