/*
 * Keeps the till's brand and feature switches in one shared store backed by the "app_config"
 * preferences. Each instance getter reads one named key through the inherited bool, integer or str
 * helper, passing the value to use when the key is absent. The static helpers for the edition
 * delegate to the same shared instance, so callers can check the edition without holding an
 * instance. The channel checks all derive from the single stored channel id. The shop id is read
 * from the database helper instead, so writing to "app_config" never changes it.
 */
package app.pay.config;

import com.ixsalia.db.ConfigStore;

/**
 * The build's brand and edition and the features it offers, kept in the "app_config" preferences
 * so that login and the server's shop settings can change them. A flag that is not stored yet has
 * the brand's default: features on, "hidden"/"disabled" switches and special channels off.
 */
public class AppConfig extends ConfigStore {

    /**
     * Created eagerly when the class loads. With the constructor private, every caller of
     * getInstance or getSettings works on this one object and sees the same stored values.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /** The window a sync covers when none was recorded: one day. */
    public static final long DEFAULT_DURATION = 24L * 60 * 60 * 1000;

    /**
     * The name passed up selects the preference file; every key read below lives in it, separate
     * from the "brand" store.
     */
    private AppConfig() {
        super("app_config");
    }

    /**
     * Returns the same object as getSettings, so the two accessors are interchangeable.
     */
    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The screen-level switches of this brand. */
    public static AppConfig getSettings() {
        // Not a separate settings object: a change made through getInstance shows up here too.
        return INSTANCE;
    }

    /** The signed-in shop: kept by the shop preferences (nothing stores it in "app_config"). */
    public static String getShopId() {
        // Goes through the database helper rather than this store, so the shop id follows the
        // signed-in shop even if "app_config" is cleared.
        return com.ixsalia.basic.RootApplication.getDbHelper().getShopId();
    }

    /** The product edition: 1 (with conditional promotions) or 2 (without stock documents). */
    public static int getEdition() {
        // Falls back to 1 when no edition is stored. Any other stored value, for example 3, makes
        // both isEditionOne and isEditionTwo return false.
        return INSTANCE.integer("edition", 1);
    }

    /**
     * True for the default edition, since an unset key yields 1.
     */
    public static boolean isEditionOne() {
        return getEdition() == 1;
    }

    /**
     * True only when 2 has actually been stored; an absent key never gives edition two.
     */
    public static boolean isEditionTwo() {
        return getEdition() == 2;
    }

    /**
     * Defaults to visible; only a stored false hides it.
     */
    public boolean isLinkVisible() { return bool("linkVisible", true); }
    public boolean isHideDiscountRate() { return bool("hideDiscountRate", false); }
    /** Product search converts the query (ProductQueryPanel: numbers match a code exactly, text is converted first). */
    public boolean isQueryConversionEnabled() { return bool("queryConversionEnabled", true); }

    /**
     * The empty default means a till with no stored channel matches none of the isChannel checks
     * below.
     */
    public String getChannelId() { return str("channelId", ""); }
    /**
     * Defaults to 0 when no sync type has been stored.
     */
    public int getSyncType() { return integer("syncType", 0); }
    public boolean isAccelerationPackageEnabled() { return bool("accelerationPackageEnabled", true); }
    public boolean isAdvertSwitchEnabled() { return bool("advertSwitchEnabled", true); }
    public boolean isAlipayEnabled() { return bool("alipayEnabled", true); }
    public boolean isAmountBroadcastHidden() { return bool("amountBroadcastHidden", false); }
    public boolean isArrivalPayEnabled() { return bool("arrivalPayEnabled", true); }
    public boolean isAuthOptional() { return bool("authOptional", false); }
    public boolean isAutoDecimalsSupported() { return bool("autoDecimalsSupported", true); }
    public boolean isBindingLocked() { return bool("bindingLocked", false); }
    public boolean isBindingRequired() { return bool("bindingRequired", false); }
    public boolean isChainSettlement() { return bool("chainSettlement", false); }
    public boolean isChainStore() { return bool("chainStore", false); }
    /**
     * An exact string comparison: "1022" matches, but "01022" or "1022 " does not. At most one of
     * these checks can be true at a time, because they all read the same id.
     */
    public boolean isChannel1022() { return "1022".equals(getChannelId()); }
    public boolean isChannel1024() { return "1024".equals(getChannelId()); }
    public boolean isChannel1025() { return "1025".equals(getChannelId()); }
    public boolean isChannel1026() { return "1026".equals(getChannelId()); }
    public boolean isChannel1027() { return "1027".equals(getChannelId()); }
    public boolean isChannel1039() { return "1039".equals(getChannelId()); }
    public boolean isChannel1077() { return "1077".equals(getChannelId()); }
    public boolean isChannel1095() { return "1095".equals(getChannelId()); }
    public boolean isChannel1106() { return "1106".equals(getChannelId()); }
    public boolean isChannel1130() { return "1130".equals(getChannelId()); }
    public boolean isChannel1146() { return "1146".equals(getChannelId()); }
    public boolean isChannel1165() { return "1165".equals(getChannelId()); }
    public boolean isChannel1168() { return "1168".equals(getChannelId()); }
    public boolean isChannel1170() { return "1170".equals(getChannelId()); }
    public boolean isChannel1172() { return "1172".equals(getChannelId()); }
    public boolean isChannel1178() { return "1178".equals(getChannelId()); }
    public boolean isChannel1181() { return "1181".equals(getChannelId()); }
    /**
     * Switches that default to true stay on until a false is stored under their key.
     */
    public boolean isCombinationPayEnabled() { return bool("combinationPayEnabled", true); }
    public boolean isCustomerServiceEnabled() { return bool("customerServiceEnabled", true); }
    /**
     * Off by default, so it turns on only when true has been stored.
     */
    public boolean isDebugEnabled() { return bool("debugEnabled", false); }
    public boolean isDeliveryEnabled() { return bool("deliveryEnabled", true); }
    public boolean isDownloadQrcodeHidden() { return bool("downloadQrcodeHidden", false); }
    public boolean isEnabled() { return bool("enabled", true); }
    public boolean isFubei() { return bool("fubei", false); }
    public boolean isLoggedIn() { return bool("loggedIn", false); }
    public boolean isMsgToChefEnabled() { return bool("msgToChefEnabled", true); }
    public boolean isNameLengthLimited() { return bool("nameLengthLimited", true); }
    public boolean isNumberPlatePurchaseEnabled() { return bool("numberPlatePurchaseEnabled", true); }
    public boolean isOnlineOrderDisabled() { return bool("onlineOrderDisabled", false); }
    public boolean isOnlineOrderUnsupported() { return bool("onlineOrderUnsupported", false); }
    public boolean isOrderInHereEnabled() { return bool("orderInHereEnabled", true); }
    public boolean isOrderTypeEnabled() { return bool("orderTypeEnabled", true); }
    /**
     * "oversea" and "overseas" are two separate keys, each read on its own, so storing one leaves
     * the other at its default of false.
     */
    public boolean isOversea() { return bool("oversea", false); }
    public boolean isOverseas() { return bool("overseas", false); }
    public boolean isPackOptionHidden() { return bool("packOptionHidden", false); }
    public boolean isPayTypeSettingHidden() { return bool("payTypeSettingHidden", false); }
    public boolean isPaymentOrderLogHidden() { return bool("paymentOrderLogHidden", false); }
    public boolean isPhoneOrderEnabled() { return bool("phoneOrderEnabled", true); }
    public boolean isPhoneOrderSupported() { return bool("phoneOrderSupported", true); }
    public boolean isPlatformVerificationEnabled() { return bool("platformVerificationEnabled", true); }
    public boolean isPromotionTimeDaily() { return bool("promotionTimeDaily", false); }
    public boolean isQuickPayEnabled() { return bool("quickPayEnabled", true); }
    public boolean isSalesManaged() { return bool("salesManaged", false); }
    public boolean isScanCodeOrderEnabled() { return bool("scanCodeOrderEnabled", true); }
    public boolean isScanPayEnabled() { return bool("scanPayEnabled", true); }
    public boolean isShowPreferential() { return bool("showPreferential", true); }
    public boolean isSyncDelayEnabled() { return bool("syncDelayEnabled", false); }
    public boolean isSyncLite() { return bool("syncLite", false); }
    public boolean isTableOrderHidden() { return bool("tableOrderHidden", false); }
    public boolean isTakeoutPlatformsDisabled() { return bool("takeoutPlatformsDisabled", false); }
    public boolean isTakeoutPlatformsHidden() { return bool("takeoutPlatformsHidden", false); }
    public boolean isTaxSettingEnabled() { return bool("taxSettingEnabled", true); }
    public boolean isThirdPartyTakeawayDisabled() { return bool("thirdPartyTakeawayDisabled", false); }
    public boolean isThirdPartyTakeawayHidden() { return bool("thirdPartyTakeawayHidden", false); }
    /**
     * Off by default, like the other special-mode switches.
     */
    public boolean isTrialMode() { return bool("trialMode", false); }
    public boolean isUsbDeviceSyncEnabled() { return bool("usbDeviceSyncEnabled", true); }
    public boolean isWechatPayEnabled() { return bool("wechatPayEnabled", true); }
    public boolean isWeiOrderEnabled() { return bool("weiOrderEnabled", true); }
    public boolean isWepayEnabled() { return bool("wepayEnabled", true); }
    public boolean isWeshopAdvancedEnabled() { return bool("weshopAdvancedEnabled", true); }
    public boolean isWeshopBindingHidden() { return bool("weshopBindingHidden", false); }
    /**
     * Defaults to false when the key is absent; the amount precision changes only when true is
     * stored.
     */
    public boolean useThreeDecimals() { return bool("useThreeDecimals", false); }
}
