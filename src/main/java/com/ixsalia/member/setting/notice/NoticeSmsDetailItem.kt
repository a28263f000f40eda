/*
 * Holds one SMS log row as an immutable data class in which every field is nullable.
 */
package com.ixsalia.member.setting.notice

import java.io.Serializable

/**
 * Unlike NoticeSmsDetail, this class uses content, sendDate and receiveDate, has no id or smsType,
 * and gives sendStatus no default, so a missing status stays null.
 */
data class NoticeSmsDetailItem(
    /** 短信模板内容*/
    val content: String? = null,
    /** 短信状态码 */
    val errCode: String? = null,
    /** 错误描述 */
    val errorDesc: String? = null,
    /** 实际发送短信所填充消息通知的入参 */
    val params: HashMap<String, Any>? = null,
    /** 手机号码 */
    val phoneNum: String? = null,
    /** 接收时间 */
    val receiveDate: String? = null,
    /** 发送时间 */
    val sendDate: String? = null,
    /** 发送状态 */
    val sendStatus: Int? = null,
    /** 模板编码 */
    val templateCode: String? = null,
    /** 类型 */
    val type: Int? = null,
) : Serializable {
    /**
     * The printed prefix is NoticeSmsDetailItemResponse, not the class name.
     */
    override fun toString(): String {
        return "NoticeSmsDetailItemResponse(content=$content, errCode=$errCode, errorDesc=$errorDesc, params=$params, phoneNum=$phoneNum, receiveDate=$receiveDate, sendDate=$sendDate, sendStatus=$sendStatus, templateCode=$templateCode, type=$type)"
    }
}
