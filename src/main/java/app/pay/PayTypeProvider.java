package app.pay;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PayType;

/**
 * The built-in pay types (those that are not accounts of the shop's T_ACCOUNT), in the order the
 * transaction report names them: cash 10001, member 10006, Alipay 10007, Meituan 10010, Dianping
 * 10011, shop voucher 10008, WeChat 10009, scan code 10022, UnionPay 10023, 10030 and custom
 * 10013. The member document screen puts them before the shop's accounts.
 */
public final class PayTypeProvider {
    private PayTypeProvider() {
    }

    private static PayType of(int accountId, int nameRes) {
        return new PayType(accountId, RootApplication.getInstance2().getString(nameRes), accountId, false);
    }

    public static PayType getPayType1() { return of(10001, com.ixsalia.db.R.string.pos_report_transaction_export_pay_cash); }
    public static PayType getPayType2() { return of(10006, com.ixsalia.db.R.string.pos_report_transaction_export_pay_vip); }
    public static PayType getPayType3() { return of(10007, com.ixsalia.db.R.string.pos_report_transaction_export_pay_alipay); }
    public static PayType getPayType4() { return of(10010, com.ixsalia.db.R.string.pos_report_transaction_export_pay_meituan); }
    public static PayType getPayType5() { return of(10011, com.ixsalia.db.R.string.pos_report_transaction_export_pay_dazhong); }
    public static PayType getPayType6() { return of(10008, com.ixsalia.db.R.string.pos_report_transaction_export_pay_dianpu); }
    public static PayType getPayType7() { return of(10009, com.ixsalia.db.R.string.pos_report_transaction_export_pay_weixin); }
    public static PayType getPayType8() { return of(10022, com.ixsalia.db.R.string.pos_sweep_code_payment); }
    public static PayType getPayType9() { return of(10023, com.ixsalia.db.R.string.pos_pay_union); }
    public static PayType getPayType10() { return of(10030, com.ixsalia.db.R.string.pos_pay_type_eb); }
    public static PayType getPayType11() { return of(10013, com.ixsalia.db.R.string.pos_report_transaction_export_pay_custom); }
}
