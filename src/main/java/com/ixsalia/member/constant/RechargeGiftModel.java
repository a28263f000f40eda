package com.ixsalia.member.constant;

import com.ixsalia.vip.R;

/**
 * The recharge gift models a shop picks from on the recharge rules page (VipRechargeRuleFragment stores the picked
 * name; not in the first commit, written from that caller). The only gift the till's recharge privileges give is
 * gift balance (MemberModel: recharge this much, get that much as gift balance), so that is the one model.
 */
public final class RechargeGiftModel {
    public static final int[] nameResIds = {R.string.recharge_gift_model_balance};

    private RechargeGiftModel() {
    }
}
