/*
 * Holds one payment method's settings: a code, a collection limit and an on/off flag. The static
 * helpers accept null and decide emptiness from the limit alone, and isSameConfig builds on that
 * to compare two configs, so any two empty ones count as the same.
 */
package com.ixsalia.main.module.settlement.pay;

import com.ixsalia.auth.EmployeeDiscountLimit;

public class PayConfig {

    public static final PayConfig DEFAULT = new PayConfig("-1", EmployeeDiscountLimit.DEFAULT, true);

    /**
     * 支付方式唯一编号
     */
    private String code;

    /**
     * 收款限额
     */
    private EmployeeDiscountLimit limit;

    /**
     * 是否开启；
     */
    private boolean enabled;


    public PayConfig(String code, EmployeeDiscountLimit limit, boolean enabled) {
        this.code = code;
        this.limit = limit;
        this.enabled = enabled;
    }

    /**
     * A null config counts as empty, as does one whose limit EmployeeDiscountLimit.isEmpty reports as
     * empty.
     */
    public static boolean isEmpty(PayConfig config) {
        if (config == null) {
            return true;
        }
        return EmployeeDiscountLimit.isEmpty(config.limit);
    }


    public EmployeeDiscountLimit getLimit() {
        return limit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Two empty configs match whatever their codes, and one empty with one non-empty never match.
     * Otherwise the code of a must be non-null, and only the code, the limit type and the enabled
     * flag are compared, so limits that differ in other fields still match.
     */
    public static boolean isSameConfig(PayConfig a, PayConfig b) {
        if (isEmpty(a) && !isEmpty(b)) {
            return false;
        } else if (!isEmpty(a) && isEmpty(b)) {
            return false;
        } else if (isEmpty(a) && isEmpty(b)) {
            return true;
        } else {
            return a.code.equals(b.code)
                    && a.limit.limitType == b.limit.limitType
                    && a.enabled == b.enabled;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PayConfig() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
