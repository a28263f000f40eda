package app.core.pay;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;

/**
 * The pay types the pay settings screens list besides the shop's accounts: the platform vouchers
 * (Meituan 10010, Dianping 10011), the shop voucher (10008) with whether each shows on the till's
 * pay list (PayType.sava stores it), and the main screen's WeChat (10001) and Alipay (10022) entries,
 * whose shown state PosMainPaymentActivity sets.
 */
public final class PayTypeFactory {
    private PayTypeFactory() {
    }

    private static PayType create(int accountId, int nameRes) {
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        return new PayType(accountId, RootApplication.getInstance2().getString(nameRes), accountId, prefs.isPayTypeSelected(accountId));
    }

    public static PayType createMeituanPayType() {
        return create(10010, com.ixsalia.db.R.string.pos_paytype_other_coupon_mt);
    }

    public static PayType createDianpingPayType() {
        return create(10011, com.ixsalia.db.R.string.pos_paytype_other_coupon_dzdp);
    }

    public static PayType createExtraPayType() {
        return create(10008, com.ixsalia.db.R.string.pos_paytype_other_coupon_dp);
    }

    public static PayType createWechatPayType() {
        return new PayType(10001, RootApplication.getInstance2().getString(com.ixsalia.db.R.string.pos_paytype_wechat), 10001, false);
    }

    public static PayType createAlipayType() {
        return new PayType(10022, RootApplication.getInstance2().getString(com.ixsalia.db.R.string.pos_paytype_alipay), 10022, false);
    }
}
