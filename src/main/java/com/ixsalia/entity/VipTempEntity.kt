/*
 * Bundles one member transaction's payment, recharge, gift and card details into a single value
 * that can be passed around as one object.
 */
package com.ixsalia.entity

import com.ixsalia.db.entity.ProductEntity

/**
 * Only orderNo and specificPayTypeID are var, so only those two can be reassigned after
 * construction. productEntity and canUseGiftAmount may be null, so readers must handle their
 * absence. As a data class, equality and copy() cover every listed field.
 */
data class VipTempEntity(
    val startTime: Long,//查询时间
    var orderNo: String,// 订单号
    val payTypeID: Int,
    var specificPayTypeID: Long,//选择的具体支付方式
    val newAmount: Double,//整单金额
    val chargeAmount: Double,//需要付款的金额
    val chargeGrantAmount: Double,//会员充值赠送的库存
    val chargeId: Long,//充值项目ID
    val vipID: Long,
    val belongShopID: Long,//所属门店
    val vipCard: String,//会员卡号
    val name: String,//会员名称
    val phone: String,//电话号码
    val balance: Double,//剩余金额
    val payName: String,//支付方式
    val isCharge: Boolean,
    val isReceived: Boolean,//是否订金单
    val giftProductNum: Double,//赠送库存
    val productEntity: ProductEntity?,//充值项目的商品详情（含服务商品）
    val memberRechargeGiftTotalNum: Double,
    val memberRechargeTemplateID: Long,
    val initialBalance: Double,//开卡金额
    val cardNumber: String,//会员卡号
    val memberRankID: String,
    val memberRankName: String,
    val birthday: String,
    val isPayPassword: Boolean,
    val payPassword: String,
    val remark: String,
    val memberEffectivePeriodStartTime: Long,//会员开始时间
    val memberEffectivePeriodEndTime: Long,//会员结束时间
    val isNeedSendSms: Boolean,
    val canUseGiftAmount: Double?,
)
