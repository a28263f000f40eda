package com.ixsalia.db.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A member level: from what total spent it is reached, and its discount (100 = none). */
public class MemberRank implements Cloneable, java.io.Serializable {
    public long id;
    public int number;
    public double rankAmount;
    public double rankDiscount;
    public String rankName;
    public double point;
    public int upgradeRuleType;

    public MemberRank(long id, int number, double rankAmount, double rankDiscount, String rankName,
                      double point, int upgradeRuleType) {
        this.id = id;
        this.number = number;
        this.rankAmount = rankAmount;
        this.rankDiscount = rankDiscount;
        this.rankName = rankName;
        this.point = point;
        this.upgradeRuleType = upgradeRuleType;
    }

    public MemberRank(long id, int number, double rankAmount, double rankDiscount, String rankName) {
        this(id, number, rankAmount, rankDiscount, rankName, 1.0, 0);
    }

    /**
     * The levels of the server's answers: the three cards sSilverCard, sGoldCard and sDiamondCard
     * (levels 0 to 2) of the first, then the sMoreMemberLevels of either. Each card carries
     * start_amount, discount and name; more levels also their id. The second answer's
     * upgradeRuleType applies to all.
     */
    public static List<MemberRank> fromJson(JSONObject cards, JSONObject levels) throws org.json.JSONException {
        List<MemberRank> result = new ArrayList<>();
        int ruleType = levels.optInt("upgradeRuleType", 0);
        String[] keys = {"sSilverCard", "sGoldCard", "sDiamondCard"};
        for (int i = 0; i < keys.length; i++) {
            JSONObject card = new JSONObject(String.valueOf(cards.get(keys[i])));
            result.add(new MemberRank(card.optLong("id", i), i, card.getDouble("start_amount"),
                    card.getDouble("discount"), card.getString("name"), card.optDouble("point", 1.0), ruleType));
        }
        Object more = levels.has("sMoreMemberLevels") ? levels.get("sMoreMemberLevels") : cards.opt("sMoreMemberLevels");
        if (more != null && !JSONObject.NULL.equals(more) && !String.valueOf(more).isEmpty()) {
            JSONArray array = new JSONArray(String.valueOf(more));
            for (int i = 0; i < array.length(); i++) {
                JSONObject level = array.getJSONObject(i);
                int id = level.optInt("id");
                result.add(new MemberRank(id, id, level.optDouble("start_amount"), level.optDouble("discount"),
                        level.optString("name"), level.optDouble("point", 1.0), ruleType));
            }
        }
        return result;
    }

    public long getId() { return id; }
    public int getNumber() { return number; }
    /** The level's points rule: second points for every first spent (the level's point, per 1). */
    public android.util.Pair<Integer, Double> getPoint() { return new android.util.Pair<>(1, point); }
    public double getRankAmount() { return rankAmount; }
    public void setRankAmount(double rankAmount) { this.rankAmount = rankAmount; }
    public double getRankDiscount() { return rankDiscount; }
    public void setRankDiscount(double rankDiscount) { this.rankDiscount = rankDiscount; }
    public String getRankName() { return rankName; }
    public int getUpgradeRuleType() { return upgradeRuleType; }

    /** Rule type 0 upgrades a member by total spent on its own; other types are set by hand. */
    public boolean isAutoUpgrade() { return upgradeRuleType == 0; }

    public void setRankName(String rankName) { this.rankName = rankName; }

    @Override
    public MemberRank clone() throws CloneNotSupportedException {
        return (MemberRank) super.clone();
    }
}
