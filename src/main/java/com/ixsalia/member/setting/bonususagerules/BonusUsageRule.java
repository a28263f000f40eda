package com.ixsalia.member.setting.bonususagerules;

import java.io.Serializable;

/**
 * One rule for using a member's gift balance: from a spend of rechargeAmount, giveAmount of gift
 * balance may be used (an amount, or a percentage in ratio mode). minAmount and useAmount are the
 * same two values under the names the settings summary reads.
 */
public class BonusUsageRule implements Serializable {
    public final long id;
    public final double rechargeAmount;
    public final double giveAmount;
    public final double minAmount;
    public final double useAmount;

    public BonusUsageRule(double rechargeAmount, double giveAmount, long id) {
        this.id = id;
        this.rechargeAmount = rechargeAmount;
        this.giveAmount = giveAmount;
        this.minAmount = rechargeAmount;
        this.useAmount = giveAmount;
    }
}
