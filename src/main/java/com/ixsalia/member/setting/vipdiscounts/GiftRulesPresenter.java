/*
 * Builds the gift usage mode and a rules summary for a GiftSettingView. When the database helper
 * reports cloud mode, the mode comes from the helper and the rules come from a stored JSON array.
 * Otherwise the mode comes from local configuration and the rules from a member DAO query.
 */
package com.ixsalia.member.setting.vipdiscounts;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.member.setting.bonususagerules.BonusUsageRule;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.vip.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftRulesPresenter {

    private Context context;
    private GiftSettingView view;

    public GiftRulesPresenter(Context context, GiftSettingView view) {
        this.context = context;
        this.view = view;
    }

    public void refresh() {
        int mode;
        if (RootApplication.getDbHelper().isCloudMode()) {
            mode = RootApplication.getDbHelper().getCloudUsageMode();
        } else {
            mode = AppConfiguration.getInstance().getGiftUsageMode();
        }
        view.setUsageMode(mode);
        view.setRulesText(buildRulesSummary(mode));
    }

    public String buildRulesSummary(int mode) {
        ArrayList<BonusUsageRule> rules;
        if (RootApplication.getDbHelper().isCloudMode()) {
            rules = loadLocalRules(mode);
        } else {
            MemberDao memberDao = new MemberDao(context);
            rules = memberDao.queryLocalRules(mode);
            memberDao.close();
        }
        if (rules.isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (BonusUsageRule rule : rules) {
            // Mode 0 uses the fixed-amount template, and any other mode uses the ratio template
            // with a percent sign appended, e.g. a formatted use amount of 10 becomes 10%.
            sb.append(String.format(context.getResources().getString(
                    mode == 0 ? R.string.spend_and_get : R.string.spend_and_get_ratio), CommonUtil.formatNumber(rule.minAmount),
                    CommonUtil.formatNumber(rule.useAmount) + (mode == 0 ? "" : "%")));
            sb.append(";");
        }
        // Each rule is followed by a semicolon, so deleting the last one joins entries as A;B. The
        // empty check above guarantees that at least one semicolon exists.
        return sb.deleteCharAt(sb.lastIndexOf(";")).toString();
    }

    private ArrayList<BonusUsageRule> loadLocalRules(int mode) {
        ArrayList<BonusUsageRule> result = new ArrayList<BonusUsageRule>();

        try {
            String giftRulesJSONArray = RootApplication.getDbHelper().getGiftRulesJson();
            if (TextUtils.isEmpty(giftRulesJSONArray)) {
                return result;
            }
            JSONArray jsonArray = new JSONArray(giftRulesJSONArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                double rechargeAmount = jsonObject.getDouble("min");
                double giftAmount = jsonObject.getDouble("use");
                // Each element must have min and use values readable as numbers. Its 1-based
                // position is passed as the third argument, so the first object gives 1.
                result.add(new BonusUsageRule(rechargeAmount, giftAmount, i + 1));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

    }

}
