/*
 * Holds one SMS log record as a data class with mutable, mostly nullable fields, so it can be
 * filled in after construction. It is Serializable, so Java serialization succeeds only when every
 * value in params is itself Serializable. The companion constants give the codes used by
 * sendStatus and type.
 */
package com.ixsalia.member.setting.notice

import java.io.Serializable

/**
 * 通知类短信日志
 */
data class NoticeSmsDetail(
    var id: String? = null,
    /**
     * 提交时间
     */
    var submitTime: String? = null,
    /**
     * 短信类型
     */
    var smsType: String? = null,
    /**
     * 内容
     */
    var smsContent: String? = null,
    /**
     * 发送状态，1等待回执，2发送失败，3发送成功
     */
    var sendStatus: Int = SEND_STATUS_SUCCESS,
    /**
     * 短信状态码
     */
    var errCode: String? = null,
    /**
     * 错误描述
     */
    var errorDesc: String? = null,
    /**
     * 手机号码
     */
    var phoneNum: String? = null,
    /**
     * 消息回执时间
     */
    var receiveTime: String? = null,
    /**
     * 短信模板CODE
     */
    var templateCode: String? = null,
    /**
     * 类型 1:营销 2:通知
     */
    var type: Int? = null,

    var params: HashMap<String, Any>? = null
) : Serializable {
    /**
     * The status codes 1 to 3 and type codes 1 and 2 match the field comments above. sendStatus
     * defaults to SEND_STATUS_SUCCESS (3), so a record built without a status reads as sent
     * successfully.
     */
    companion object {
        /**
         * 等待回执
         */
        const val SEND_STATUS_WAIT_RECEIPT = 1
        /**
         * 发送失败
         */
        const val SEND_STATUS_FAIL = 2
        /**
         * 发送成功
         */
        const val SEND_STATUS_SUCCESS = 3
        /**
         * 营销短信
         */
        const val TYPE_MARKETING_SMS = 1
        /**
         * 通知短信
         */
        const val TYPE_NOTICE_SMS = 2
    }


    /**
     * Replaces the generated toString, and the text starts with NoticeSmsDetailEntity rather than
     * the class name.
     */
    override fun toString(): String {
        return "NoticeSmsDetailEntity(id=$id, submitTime=$submitTime, smsType=$smsType, smsContent=$smsContent, sendStatus=$sendStatus, errCode=$errCode, errorDesc=$errorDesc, phoneNum=$phoneNum, receiveTime=$receiveTime, templateCode=$templateCode, type=$type, params=$params)"
    }


}
