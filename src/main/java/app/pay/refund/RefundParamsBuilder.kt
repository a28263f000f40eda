/*
 * Builds parameter maps for refund requests and classifies refund responses by error code. Both
 * builders read the shop id and a pay_info string from the database helper. pay_info is looked up
 * by the number getPayType returns for the pay type ID.
 */
package app.pay.refund

import com.ixsalia.basic.RootApplication
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkResponse

/**
 * 退款参数构建工具类
 */
object RefundParamsBuilder {

    /**
     * 构建不带金额的退款参数
     */
    fun buildRefundParams(mOrderNo: String, refundOrderNo: String, orderSource: Int, payType: Int, payInfoMode: Int): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["out_trade_no"] = mOrderNo
        // Only orderSource 14 adds is_scan_order; any other value leaves the key out.
        if (orderSource == 14) {
            params["is_scan_order"] = "1"
        }
        // out_refund_no is omitted when refundOrderNo is blank, whereas
        // buildRefundParamsWithAmount always sets it.
        if (!StringUtils.isBlank(refundOrderNo)) {
            params["out_refund_no"] = refundOrderNo
        }
        val shopId = RootApplication.getDbHelper().shopId
        params["shop_id"] = shopId
        // payInfoMode 1 looks up pay_info with the stored pay mode, and any other mode uses 0.
        if (payInfoMode == 1) {
            val pay_info = RootApplication.getDbHelper().getPayInfo(getPayType(payType), RootApplication.getDbHelper().payMode.toLong())
            params["pay_info"] = pay_info
        } else {
            val pay_info = RootApplication.getDbHelper().getPayInfo(getPayType(payType), 0)
            params["pay_info"] = pay_info
        }
        return params
    }

    /**
     * 判断响应码是否为203
     */
    fun isPendingResponse(response: LqkResponse): Boolean {
        // PayRefundService.refundWithCallback treats 203 with a non-empty message as pending and
        // switches to polling.
        return response.errorCode == 203
    }

    /**
     * 构建带金额的退款参数
     */
    fun buildRefundParamsWithAmount(mOrderNo: String, mRefundNo: String, amount: Double, orderSource: Int, payType: Int, payInfoMode: Int, businessType: Int): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["out_trade_no"] = mOrderNo
        params["out_refund_no"] = mRefundNo
        if (orderSource == 14) {
            params["is_scan_order"] = "1"
        }
        // Double.toString formatting applies: 12.5 gives "12.5", 10.0 gives "10.0", and 10 000
        // 000.0 gives "1.0E7".
        params["total_amount"] = amount.toString()
        val shopId = RootApplication.getDbHelper().shopId
        params["shop_id"] = shopId
        if (payInfoMode == 1) {
            val pay_info = RootApplication.getDbHelper().getPayInfo(getPayType(payType), RootApplication.getDbHelper().payMode.toLong())
            params["pay_info"] = pay_info
        } else {
            val pay_info = RootApplication.getDbHelper().getPayInfo(getPayType(payType), 0)
            params["pay_info"] = pay_info
        }
        // Only businessType 1 adds business_type; other values leave it out.
        if (businessType == 1) {
            params["business_type"] = "vip_recharge"
        }
        return params
    }

    /**
     * 判断响应码是否为40004
     */
    fun isCode40004Response(response: LqkResponse): Boolean {
        // PayRefundService.refundWithFallback uses this code to decide that the refund itself
        // still has to be started.
        return response.errorCode == 40004
    }

    /**
     * 根据支付类型ID获取对应的支付类型编号，默认为2
     */
    fun getPayType(payType: Int): Int {
        // IDs not listed fall back to 2; for example, getPayType(10023) returns 3 and
        // getPayType(12345) returns 2.
        var pay_type = 2
        when (payType) {
            10009, 10029, 10022 -> pay_type = 2
            10023 -> pay_type = 3
            10031 -> pay_type = 4
            10007 -> pay_type = 1
        }
        return pay_type
    }
}
