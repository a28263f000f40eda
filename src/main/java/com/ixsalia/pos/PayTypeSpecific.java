/*
 * Classifies numeric pay type codes and five-digit pay codes against fixed sets of constants.
 * Boolean predicates test whether a type or code belongs to a group. getPayTypeLabel and
 * getPayTypeName turn a type into display text or a string resource id. getPayCodeForType,
 * matchesPayCodeAndType and isPayCodeOfType relate a type to a pay code. Every method is static
 * and keeps no state, but isOfflinePayType, isAlipayPayType and isOnlinePayChannel all build on
 * isOnlinePayType, so changing that set changes their answers too.
 */
package com.ixsalia.pos;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;

public class PayTypeSpecific {

    /**
     * 判断是否需要特殊处理
     * @param payTypeCode 支付码类型
     * */
    public static Boolean isSpecialPayType(long payTypeCode) {
        // Only types 2 and 7 count as special. getPayTypeName puts 2 in the Alipay group and 7 in
        // the WeChat group, and getPayTypeLabel has no case for either. The result is boxed but
        // never null.
        if (payTypeCode == 2L || payTypeCode == 7L) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 根据付款码获取应显示的文字内容
     * */
    public static String getPayTypeLabel(int PayType) {
        String tempPayType;
        // Each label is read from the application's resources at call time, so it follows the
        // current locale. Types with no case, such as 2, 3, 7, 12 or 13, give an empty string
        // rather than null.
        switch (PayType) {
            case 0:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_alipay_qrcode);
                break;

            case 1:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_alipay_barcode);
                break;
            case 6:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_wechat_network);
                break;
            case 5:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_wechat_barcode);
                break;
            case 8:
                tempPayType = RootApplication.getApplication().getString(
                        R.string.pay_wechat_qrcode);
                break;
            case 4:
                tempPayType = RootApplication.getApplication().getString(R.string.pos_paytype_online_alipay);
                break;
            case 9:
                tempPayType = RootApplication.getApplication().getString(R.string.pos_sweep_code_payment);
                break;
            case 10:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_union_qrcode);
                break;
            case 11:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_union_barcode);
                break;
            case 14:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_letiancheng_qrcode);
                break;
            case 15:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_letiancheng_barcode);
                break;
            case 16:
                tempPayType = RootApplication.getApplication().getString(R.string.pos_paytype_letiancheng);
                break;
            case 17:
                tempPayType = RootApplication.getApplication().getString(R.string.pos_paytype_other_wan_yue);
                break;
            case 19:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_ecny_barcode);
                break;
            case 18:
                tempPayType = RootApplication.getApplication().getString(R.string.pay_ecny_qrcode);
                break;
            default:
                tempPayType = "";
                break;
        }
        return tempPayType;
    }

    /**
     * 判断是否为线下支付
     * @param payType 支付类型
     * */
    public static @Nullable
    Boolean isOfflinePayType(long payType) {
        // There are three outcomes: false for any online type or for 7, true for 0, 1 and 2, and
        // null for every other type, e.g. 4 or 17. Callers must check for null before unboxing.
        if (!isOnlinePayType(payType) &&
                payType != 7L) {
            if (payType == 0L
                    || payType == 1L
                    || payType == 2L
            ) {
                return true;
            }

            return null;
        } else {
            return false;
        }
    }

    /**
     * 是否为支付宝支付类型
     * @param payType 支付类型
     * */
    public static @Nullable Boolean isAlipayPayType(long payType){
        // Online types give false and 0 and 1 give true. Every other type gives null, including 2,
        // which AlipayCode and getPayTypeName place in the Alipay group.
        boolean isOnlinePayType = PayTypeSpecific.isOnlinePayType(payType);
        if (isOnlinePayType) {
            return false;
        }else if (payType == 0L || payType == 1L) {
            return true;
        }
        return null;
    }

    /**
     * 获取付款名称
     */
    public static int getPayTypeName(long payType) {
        // The three groups do not overlap, so the order of the checks does not matter. Any other
        // type, including online types such as 10 or 18, falls back to pos_paytype_other.
        if (payType == 5L || payType == 7L || payType == 8L) {
            return R.string.pos_paytype_wechat;
        }
        if (payType == 0L || payType == 1L || payType == 2L) {
            return R.string.pos_paytype_alipay;
        }
        if (payType == 15L || payType == 16L) {
            return R.string.pos_paytype_letiancheng;
        }
        return R.string.pos_paytype_other;
    }

    public static boolean matchesPayCodeAndType(long payCode, long payType) {
        // True only for five exact pairs, one type per code, whereas isPayCodeOfType accepts
        // several types per code. For example, (10007, 1) is false here but true there.
        return (payCode == 10007L && payType == 0L) ||
                (payCode == 10009L && payType == 8L) ||
                (payCode == 10023L && payType == 10L) ||
                (payCode == 10031L && payType == 18L)||
                (payCode == 10029L && payType == 14L);
    }

    public static int getPayCodeForType(long payTypeCode) {
        // Uses the same three groups as getPayTypeName; e.g. type 8 gives pos_paytype_wechat there
        // and 10009 here. A result of 0 means no pay code and is returned for every other type,
        // e.g. 10 or 18.
        if (payTypeCode == 5L || payTypeCode == 7L || payTypeCode == 8L) {
            return 10009;
        }
        if (payTypeCode == 0L || payTypeCode == 1L || payTypeCode == 2L) {
            return 10007;
        }
        if (payTypeCode == 15L || payTypeCode == 16L) {
            return 10029;
        }
        return 0;
    }

    /**
     * 是否为移动支付的付款码类型
     * @param payType 支付方式
     * @return true：是移动支付的付款码类型；
     * */
    public static boolean isBarcodePayType(long payType) {
        // Types 1 and 17 are not online types, while the other five are also in isOnlinePayType.
        // This set shares no value with isQrCodePayType.
        return payType == 5L
                || payType == 1L
                || payType == 9L
                || payType == 11L
                || payType == 19L
                || payType == 15L
                || payType == 17L;
    }

    public static boolean isEcnyPayType(long payType) {
        // Types 18 and 19 are the types getPayTypeLabel shows as pay_ecny_qrcode and
        // pay_ecny_barcode, and the pair isPayCodeOfType ties to 10031.
        return payType == 18L
                || payType == 19L;
    }
    public static boolean isOnlinePayType(long payType) {
        // This set decides isOfflinePayType, isAlipayPayType and isOnlinePayChannel. Adding a type
        // here makes the first two return false for it and the third return true.
        return payType == 5L
                || payType == 8L
                || payType == 9L
                || payType == 10L
                || payType == 18L
                || payType == 14L
                || payType == 11L
                || payType == 19L
                || payType == 15L;
    }

    /**
     * Whether a pay item's channel (its nSpareField1, a pay type code such as 8 for a WeChat QR
     * code) is paid through online pay: the same codes as isOnlinePayType.
     */
    public static boolean isOnlinePayChannel(int channel) {
        return isOnlinePayType(channel);
    }

    public static boolean isSpecialPayCode(long payCode) {
      // Covers 10009, 10023 and 10031. It leaves out 10007 and 10029, which matchesPayCodeAndType
      // also accepts, and 10022.
      return   payCode == 10009L
            || payCode == 10023L
            || payCode == 10031L;
    }

    public static boolean isMobileScanType(long payType) {
      // Equals isOnlinePayType plus types 0 and 1. Barcode type 17 and types 2, 4, 6, 7 and 16 are
      // not included.
      return    payType == 5L
                || payType == 8L
                || payType == 0L
                || payType == 1L
              || payType == 10L
              || payType == 11L
                || payType == 18L
                || payType == 19L
              || payType == 14L
                || payType == 15L
              || payType == 9L;
    }
    public static boolean isKnownPayCode(long payCode) {
        // These are the six codes isPayCodeOfType handles; for any other code, isPayCodeOfType is
        // false for every type.
        return payCode == 10007L
                || payCode == 10009L
                || payCode == 10023L
                || payCode == 10031L
                || payCode == 10029L
                || payCode == 10022L;
    }
    public static boolean isQrCodePayType(long payType) {
        // Each of these types is paired with one code in matchesPayCodeAndType: 0 with 10007, 8
        // with 10009, 10 with 10023, 18 with 10031 and 14 with 10029.
        return payType == 8L
                || payType == 0L
                || payType == 10L
                || payType == 18L
                || payType == 14L
        ;
    }

    public static boolean isUnionPayType(long payType) {
        // Types 10 and 11 are the types getPayTypeLabel shows as pay_union_qrcode and
        // pay_union_barcode.
        return payType == 10L ||
                payType == 11L;
    }

    public static boolean isPayCodeOfType(int payCode, long payType) {
        // Each code has its own list of accepted types. For example, 10009 accepts 5, 6 and 8, so
        // (10009, 6) is true here while matchesPayCodeAndType gives false for it. Unlike the other
        // pay code methods, this one takes the code as an int.
        if (payCode == 10007
                && (payType == 0L
                    || payType == 1L
                    || payType == 4L)) {
            return true;
        }

        if (payCode == 10022
                && payType == 9L) {
            return true;
        }

        if (payCode == 10009
                && (payType == 8L
                    || payType == 6L
                    || payType == 5L)) {
            return true;
        }
        if (payCode == 10029
                && (payType == 14L
                || payType == 15L
                || payType == 16L)) {
            return true;
        }
        if (payCode == 10023
                && (payType == 10L
                || payType == 11L)) {
            return true;
        }
        if (payCode == 10031
                && (payType == 18L
                || payType == 19L)) {
            return true;
        }

        return false;
    }

    /**
     * 支付宝支付类型
     */
    public @interface AlipayCode {
        /**
         * As an annotation member this field is implicitly public static final, read as
         * AlipayCode.values. It holds the same types as the Alipay group in getPayTypeName.
         */
        int[] values = {0, 1, 2};
    }

    /**
     * 微信支付类型
     */
    public @interface WechatCode {
        /**
         * Holds the same types as the WeChat group in getPayTypeName and getPayCodeForType, listed
         * in a different order.
         */
        int[] values = {8, 5, 7};
    }
}
