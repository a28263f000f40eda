/*
 * Data holder grouping settlement settings: switches for balance pop-ups, shopping guide, amount
 * rounding and small change, member balance and credit limit, bonus usage rules, point deduction
 * and member discount, voice broadcast, table numbers, and a default discount.
 */
package com.ixsalia.main.ordersettle

import com.ixsalia.member.setting.bonususagerules.BonusUsageRule

/**
 * spendingCreditList is the only nullable field; the generated equals compares list contents,
 * while copy shares the same ArrayList instance.
 */
data class SettleSettingEntity(val isInsufficientBalanceAutomaticPopUpWindow: Boolean,
                               val isShoppingGuideClose: Boolean,
                               val isAmountRounding: Boolean,
                               val isNeglectSmallChangeSwitchOpen: Boolean,
                               val isMemberAmountAllowMinus: Boolean,
                               val memberCreditLimit: Double,
                               val bonusUsageRulesMode: Int,
                               val spendingCreditList: ArrayList<BonusUsageRule>?,
                               val isMemberPointDeductionOpen: Boolean,
                               val isMemberDiscountOpen: Boolean,
                               val isOpenAmountBroadcast: Boolean,
                               val isOpenAccountPayVoice: Boolean,
                               val isOpenTableNumber: Boolean,
                               val defaultDiscount: Double)
