/*
 * Holds one product promotion rule: its name, date type and day, start and end times, promotion
 * type with quantity and amount thresholds, discount values, gift quantities, flags for how the
 * product is treated, and the people types it targets. Being a data class, it builds equals,
 * hashCode, toString and copy from every field.
 */
package com.ixsalia.db.promotion.entity

/**
 * peopleTypeList is a mutable ArrayList, so its contents can change after construction, and that
 * changes what equals and hashCode return.
 */
data class ProductPromotionEntity2(
        /**
         * 规则id
         */
        val id: Long,
        /**
         * 优惠活动名称
         */
        val sPromotionName: String,
        /**
         * 日期类型
         */
        val nDateType: Int,
        /**
         * 日期
         */
        val sDateDay: String,
        /**
         * 开始时间
         */
        val nStartTime: Long,
        /**
         * 结束时间
         */
        val nEndTime: Long,
        /**
         * 优惠类型
         */
        val nPromotionType: Int,
        /**
         * 优惠促销数量
         */
        val buyNum: Double,
        /**
         * 优惠促销总金额
         */
        val buyAmount: Double,
        /**
         * 折扣数
         */
        val discount: Double,
        /**
         * 优惠金额
         */
        val discountPrice: Double,
        val totalDiscountPriceQty: Double,
        /**
         * 减价的商品
         */
        val isDiscountPriceProduct: Boolean,
        /**
         * 打折的商品
         */
        val isDiscountProduct: Boolean,
        /**
         * 赠送的商品
         */
        val isGiftProduct: Boolean,
        /**
         * 赠送的数量
         */
        val giftNum: Double,
        /**
         * 赠送总数量
         */
        val giftTotalNum: Double,

        /**
         * 人群种类
         */
        val peopleTypeList: ArrayList<PeopleTypeEntity>,
        val isHalfPriceProduct: Boolean
)
