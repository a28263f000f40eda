/*
 * Runs the same certification-status query as the dialog, but synchronously and with no UI, and
 * stores the results in the preference manager. syncCertificationStatus posts the shop id to the
 * WeChat or Alipay apply-result endpoint, parses the reply and writes the certified flag. Unless
 * msg_no is 1, it then passes the fields to handleCertificationResult, which saves the normalized
 * status only when result is true and status is not blank.
 */
package app.pay

import com.ixsalia.basic.RootApplication
import com.ixsalia.network.OkHttpUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.HttpClient2
import org.json.JSONObject
import java.util.HashMap

/**
 *
 * 认证/认证状态 工具类
 * 用于进行微信和支付宝的认证/认证状态检查
 */
object CertificationStatusHelper {

    /**
     * 同步检查认证状态
     * @param isWechat true-微信认证，false-支付宝认证
     * @return 检查是否成功
     */
    fun syncCertificationStatus(isWechat: Boolean): Boolean {
        // Blocks the calling thread on the network call. Returns true once the reply is parsed and
        // saved, and false for any exception, including a missing JSON key.
        return try {

            val params = HashMap<String, Any>()
            val mReceiptsPrinter4MainPrint = RootApplication.getIxsaliaPreferenceManager()
            val shopId = mReceiptsPrinter4MainPrint.shopId
            params["shop_id"] = shopId

            val `object` = OkHttpUtil().buildContent(params)
            val url = if (isWechat) ServerUrls.instance.wechatApplyResult() 
                     else ServerUrls.instance.alipayApplyResult()
            val data = HttpClient2.postDecrypted(`object`, url, 1)

            var result = false
            var msgNo = 0
            var massage = ""
            var status = ""

            // A blank reply keeps the defaults: the certified flag is written as for msg_no 0, and
            // no status is saved.
            if (!StringUtils.isBlank(data)) {
                val dataJsonObject = JSONObject(data)
                result = dataJsonObject.getBoolean("result")
                status = dataJsonObject.getString("status")
                massage = dataJsonObject.getString("message")
                msgNo = dataJsonObject.getInt("msg_no")
            }
            
            // 保存认证状态到本地
            savePreference(msgNo == 1, isWechat)
            
            if (msgNo != 1) {
                // 处理认证结果
                handleCertificationResult(result, massage, status, isWechat)
            }
            
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun savePreference(havAuthorize: Boolean, isWechat: Boolean) {
        if (isWechat) {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setWechatCertified(!havAuthorize)
        } else {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setAlipayCertified(!havAuthorize)
        }
    }

    /**
     * 处理认证结果
     */
    private fun handleCertificationResult(result: Boolean, massage: String, status: String, isWechat: Boolean) {
        // Catches its own errors, so a failure here never turns the caller's return value to
        // false.
        try {
            if (result && !StringUtils.isBlank(status)) {
                // 保存认证状态
                saveStatus(status, isWechat)
                // Neither listed status adds a step beyond saveStatus, and other values fall
                // through as well.
                when (status) {
                    "applying", "confirmed" -> {
                        // 已申请或已确认，不需要特殊处理
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores cancel, confirmed or applying unchanged and any other string as unknown, under the
     * key that isWechat selects.
     */
    fun saveStatus(status: String, isWechat: Boolean) {
        //         applying:认证中 cancel:驳回 confirmed:通过 unknown:未知
        var result = "unknown"
        result = when (status.hashCode()) {
            -1367724422 -> if (status == "cancel") "cancel" else "unknown"
            -804109473 -> if (status == "confirmed") "confirmed" else "unknown"
            1179989428 -> if (status == "applying") "applying" else "unknown"
            else -> "unknown"
        }
        if (isWechat) {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setWechatCheckCertification(result)
        } else {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setAlipayCheckCertification(result)
        }
    }
}
