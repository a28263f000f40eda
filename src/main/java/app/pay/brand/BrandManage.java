package app.pay.brand;

import com.ixsalia.db.ConfigStore;

/**
 * The brand this till runs under (the "brand" preferences that login fills in): whether it is a
 * brand's own or chain store, and the brand's switches. Not stored yet: a plain store of the
 * app's own Chinese brand.
 */
public class BrandManage extends ConfigStore {

    private static final BrandManage INSTANCE = new BrandManage();

    private BrandManage() {
        super("brand");
    }

    public static BrandManage getInstance() {
        return INSTANCE;
    }

    public boolean isBarcodeOnly() { return bool("barcodeOnly", false); }
    public boolean isBrandActive() { return bool("brandActive", true); }
    public boolean isBrandEnabled() { return bool("brandEnabled", true); }
    public boolean isBrandShop() { return bool("brandShop", false); }
    public boolean isBrandStore() { return bool("brandStore", false); }
    public boolean isChainStore() { return bool("chainStore", false); }
    public boolean isChinaMobile() { return bool("chinaMobile", false); }
    public boolean isChinese() { return bool("chinese", true); }
    public boolean isCustomBrand() { return bool("customBrand", false); }
    public boolean isCustomerServiceEnabled() { return bool("customerServiceEnabled", true); }
    public boolean isFastPolling() { return bool("fastPolling", false); }
    public boolean isLtcBrand() { return bool("ltcBrand", false); }
    public boolean isMailDomainHidden() { return bool("mailDomainHidden", false); }
    public boolean isOverseas() { return bool("overseas", false); }
    public boolean isVoiceMuted() { return bool("voiceMuted", false); }
    public boolean isSaleReturnRestricted() { return bool("saleReturnRestricted", false); }
}
