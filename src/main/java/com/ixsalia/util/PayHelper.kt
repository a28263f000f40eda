/*
 * Builds the string map sent with a payment request, and sorts scanned payment codes and pay-type
 * codes into the categories used for submission. All three buildPayParams overloads lead to the
 * seven-argument form. That form always sets out_trade_no, total_amount, pay_info and shop_id, and
 * adds subject, auth_code and request_id only when asked. Shop, user and pay settings come from
 * the preference manager reached through RootApplication. checkPayStatus and getPayErrorMessage
 * both switch on the same error codes: the first decides whether a dynamic reminder may be shown,
 * the second picks the dialog text.
 */
package com.ixsalia.util

import android.text.TextUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.ShopDao
import com.ixsalia.infrastructure.R
import com.ixsalia.util.helpers.StringUtils

/**
 * 支付工具类
 * 生成 requestId/订单/付款金额等支付参数,以及判断支付类型
 */

object PayHelper {
    @JvmField
    val instance = this



    /**
     * 生成requestId
     * @return String
     */
    fun generateRequestId() =
        RootApplication.getIxsaliaPreferenceManager().getShopId() + "_" + RootApplication.getIxsaliaPreferenceManager()
            .getUserId() + "_" + System.currentTimeMillis()


    /**
     * 获取主题名称
     * 如果未设置会使用默认标题
     * @return String
     */
    fun getSubject(): String {
        // The DAO is closed right after findShopData, before the entity's name is used, so only
        // the returned entity is read after this point.
        val bPartnerChargeDao = ShopDao(RootApplication.getInstance2())
        val bPartnerChargeEntity = bPartnerChargeDao.findShopData()
        bPartnerChargeDao.close()
        // A null or empty shop name becomes "" and is then replaced by the nus_noti_title string
        // resource.
        var subject = if (!TextUtils.isEmpty(bPartnerChargeEntity.name)) {
            bPartnerChargeEntity.name
        } else {
            ""
        }
        if (subject=="") {
            subject = RootApplication.getAppResources().getString(R.string.nus_noti_title)
        }
        return subject
    }


    /**
     * 从支付条码类型转换为支付方式类型
     *
     * @return Int
     */
    fun getPayType(payType: Int): Int {

        // Passes 0 as the membership default, so code 9 maps to 2: getPayType(9) gives 2 and
        // getPayType(11) gives 3.
        return normalizePayType(payType, 0)
    }


    /**
     * Builds the map with no subject, no request_id and no auth_code.
     */
    fun buildPayParams(
        orderNo: String,
        totalAmount: String,
        payVersion: Int,
        payType: Int
    ): HashMap<String, String> {
        return buildPayParams(orderNo, totalAmount, payVersion, payType, false, false)
    }

    /**
     * 构造支付参数
     * @param orderNo 订单号
     * @param totalAmount 最终金额
     * @param payVersion 调用哪个版本的付款接口
     * @param payType 支付方式
     * @param addSubject 是否添加主题
     * @param isH5 是否添加requestId
     * @return HashMap<String,String>
     */
    fun buildPayParams(
        orderNo: String,
        totalAmount: String,
        payVersion: Int,
        payType: Int,
        addSubject: Boolean,
        isH5: Boolean
    ): HashMap<String, String> {
        // Passes an empty auth code, so the StringUtils.isBlank check in the seven-argument form
        // decides whether auth_code is added.
        return buildPayParams(orderNo, totalAmount, payVersion, payType, "", addSubject, isH5)
    }

    /**
     * 构造支付参数
     * @param orderNo 订单号
     * @param totalAmount 最终金额
     * @param payVersion 调用哪个版本的付款接口
     * @param payType 支付方式
     * @param sAuthCode 支付Code
     * @param addSubject 是否添加主题
     * @param isH5 是否添加requestId
     * @return HashMap<String,String>
     */
    fun buildPayParams(
        orderNo: String,
        totalAmount: String,
        payVersion: Int,
        payType: Int,
        sAuthCode: String,
        addSubject: Boolean,
        isH5: Boolean
    ): HashMap<String, String> {
        // Each call builds a new map, which the caller owns and may change.
        val map = HashMap<String, String>()
        map["out_trade_no"] = orderNo
        if (addSubject) {
            //主题
            map["subject"] = getSubject()
        }
        // 判断付款码是否为空
        if (!StringUtils.isBlank(sAuthCode)) {
            // Only a non-blank code is added; otherwise the key is left out entirely.
            map["auth_code"] = sAuthCode
        }
        //付款金额
        map["total_amount"] = totalAmount
        // The id joins shop id, user id and the current milliseconds with underscores, e.g. shop
        // "12" and user "7" give "12_7_<millis>".
        if (isH5) {
            //填写requestId
            map["request_id"] = generateRequestId()
        }
        //版本1的pay_info按支付模式生成
        if (payVersion == 1) {
            // For version 1 the stored pay mode is passed as a Long; every other version passes 0.
            val pay_info_json =
                RootApplication.getIxsaliaPreferenceManager().getPayInfo(payType, RootApplication.getIxsaliaPreferenceManager().getPayMode().toLong())
            map["pay_info"] = pay_info_json
        } else {
            val pay_info_json = RootApplication.getIxsaliaPreferenceManager().getPayInfo(payType, 0)
            map["pay_info"] = pay_info_json
        }
        // Set last and on every call, whatever the flags.
        map["shop_id"] = RootApplication.getIxsaliaPreferenceManager().getShopId()
        return map
    }

    /**
     * 根据传进来的内容判断扫码类型
     *
     * @param authCode 扫码得到的条码、二维码
     * @return 识别出的类型1、2、3，无法识别返回-1
     */
    fun detectAuthCodeType(authCode: String): Int {
        // Rejecting codes under 16 characters also keeps substring(0, 2) in range.
        if (authCode.length < 16) {
            return -1
        }
        val firstStr = authCode.substring(0, 2)
        val first = StringUtils.toInt(firstStr)
        val length = authCode.length

        // The three prefix ranges don't overlap, so the order of checks does not matter. An
        // 18-character code starting "28" gives 1, and one starting "13" gives 2.
        if (25 <= first && 30 >= first && 16 <= length && 24 >= length) {
            return 1
        } else if (10 <= first && 15 >= first && length == 18) {
            return 2
        } else if (first == 62 && length == 19) {
            // A 19-character code starting with 62 gives 3 only while isUnionPayEnabled is true;
            // otherwise it falls through to -1.
            if (RootApplication.getIxsaliaPreferenceManager().isUnionPayEnabled()) {
                return 3
            }
        }
        return -1
    }

    /**
     * 判断条码是否可以进行动态提醒
     * @param errorCode 异常编码
     * @return Pair 是否可以显示动态提醒支付方式，哪种动态提醒支付方式
     */
    fun checkPayStatus(errorCode: Int): Pair<Boolean, Int> {
        // 异常信息中，包含支付方式才有动态提醒，不然没有
        when (errorCode) {
            // The numbers passed to isPayTypeEnabled match normalizePayType's outputs. Selections
            // 0 or 1 normalize to 1, and 5 or 8 to 2, which matches the 10009/10022 branch.
            10007 -> {
                val configration = LQKConfiguration.getInstance()
                val selectPayType = configration.getAlipayPayType()
                val canUseAlipayPay = RootApplication.getIxsaliaPreferenceManager().isPayTypeEnabled(1, 0)
                if (canUseAlipayPay && (selectPayType == 0 || selectPayType == 1)) {
                    return Pair(true, errorCode)
                }
            }
            10009, 10022 -> {
                val configration = LQKConfiguration.getInstance()
                val selectPayType = configration.getWechatPayType()
                val canUseWeixinPay = RootApplication.getIxsaliaPreferenceManager().isPayTypeEnabled(2, 0)
                if (canUseWeixinPay && (selectPayType == 8 || selectPayType == 5)) {
                    return Pair(true, errorCode)
                }
            }
            10031 -> {
                val canUseDigitalPay = RootApplication.getIxsaliaPreferenceManager().isPayTypeEnabled(4, 0)
                if (canUseDigitalPay) {
                    return Pair(true, errorCode)
                }
            }
            10023 -> {
                val canUseUnionPay = RootApplication.getIxsaliaPreferenceManager().isPayTypeEnabled(3, 0)
                if (canUseUnionPay) {
                    return Pair(true, errorCode)
                }
            }
        }
        // Codes with no case, or whose pay type is disabled, return false. The second value is
        // always the code that was passed in.
        return Pair(false, errorCode)
    }

    /**
     * 将从条码获取的支付类型转换为提交的支付类型
     *
     * @return Int
     */
    fun normalizePayType(payType: Int, defaultPayType_when_include_membership: Int): Int {
        // For 9, a nonzero default wins, so (9, 3) gives 3 and (9, 0) gives 2. Unlisted codes such
        // as 7 also give 2.
        return when (payType) {
            0, 1 -> 1
            5, 8 -> 2
            9 -> {
                if (defaultPayType_when_include_membership != 0)
                    defaultPayType_when_include_membership
                else
                    2
            }
            10, 11 -> 3
            18, 19 -> 4
            else -> 2
        }
    }

    /**
     * 构造支付失败时候的弹窗信息
     * @param errorCode 异常编码
     * @return String
     */
    fun getPayErrorMessage(errorCode: Int): String {
        // Unlisted codes return an empty string. 10009 and 10022 get different texts, although
        // checkPayStatus treats them as one case.
        var message = ""
        when (errorCode) {
            10007 -> {
                message = "支付宝支付异常，请使用其它在线支付方式"
            }
            10009 -> {
                message = "微信支付异常，请使用其它在线支付方式"
            }
            10023 -> {
                message = "云闪付支付异常，请使用其它在线支付方式"
            }
            10031 -> {
                message = "数字人民币支付异常，请使用其它在线支付方式"
            }
            10022 -> {
                message = "扫码支付异常，请使用其它在线支付方式"
            }
        }
        return message
    }


}
