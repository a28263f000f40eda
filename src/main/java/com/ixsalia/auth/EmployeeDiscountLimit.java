/*
 * Holds one cashier's discount limit in four public fields. The shared DEFAULT instance stands for
 * no limit at all: limitation off, discounts allowed, type 0, amount 0. isEmpty treats null, or
 * that exact instance, as no limit.
 */
package com.ixsalia.auth;

/**
 * 员工优惠限额：收银员能给的优惠有没有上限，以及上限的方式和数额。
 * 限额方式 0：单笔优惠金额不超过 limitAmount；1：整单折扣不低于 limitAmount（百分比）。
 * 按账号存为 JSON（MemberRankDao.saveDiscountLimit）。
 */
public class EmployeeDiscountLimit {

    /** 没有限额 */
    public static final EmployeeDiscountLimit DEFAULT = new EmployeeDiscountLimit(false, true, (short) 0, 0d);

    /** 是否有优惠限额 */
    public boolean hasPrivilegeLimitation;
    /** 是否允许给优惠 */
    public boolean canDiscount;
    /** 限额方式：0 单笔金额，1 整单折扣 */
    public short limitType;
    /** 限额数额 */
    public double limitAmount;

    public EmployeeDiscountLimit(boolean hasPrivilegeLimitation, boolean canDiscount, short limitType, double limitAmount) {
        this.hasPrivilegeLimitation = hasPrivilegeLimitation;
        this.canDiscount = canDiscount;
        this.limitType = limitType;
        this.limitAmount = limitAmount;
    }

    /** 没有限额（空或缺省值） */
    public static boolean isEmpty(EmployeeDiscountLimit limit) {
        // This compares references, not values. A separate instance built with the same values
        // (false, true, 0, 0) does not count as empty.
        return limit == null || limit == DEFAULT;
    }
}
