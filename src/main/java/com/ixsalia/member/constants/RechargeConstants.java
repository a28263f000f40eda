package com.ixsalia.member.constants;

import com.ixsalia.vip.R;

/**
 * The member levels' upgrade rules: the rule names a shop picks from (the level settings page stores the
 * picked name), and per rule type (MemberRank.getUpgradeRuleType) the text a level's row shows, filled with
 * the level's amount. A level is reached by its start amount, the total a member has spent (type 0).
 */
public final class RechargeConstants {
    public static final int[] UPGRADE_RULE_OPTIONS = {R.string.member_upgrade_rule_total_spent};
    public static final int[] UPGRADE_RULE_TEMPLATES = {R.string.member_upgrade_rule_total_spent_template};

    private RechargeConstants() {
    }
}
