package com.ixsalia.member.setting;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.ConfigStore;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.setting.points.PointsSettings;
import com.ixsalia.member.setting.sms.SmsSetting;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's member settings: points (how many points make one unit of money, how much spending
 * earns a point), member levels, the SMS notice switches and setting. The local copy is the app's
 * configuration and the shop's level rows; saving sends the change to the server first and keeps it
 * only when the server took it.
 */
public class MemberSettings {
    private static final MemberSettings INSTANCE = new MemberSettings();

    private List<MemberRank> ranks;
    private SmsSetting smsSetting;

    private MemberSettings() {
    }

    public static MemberSettings getInstance() {
        return INSTANCE;
    }

    // ---- points ----

    public PointsSettings getPointsSettings() {
        return PointsSettings.loadFromDatabase();
    }

    /** Sends the points settings to the server; on success they become the local settings. */
    public boolean savePointsSettings(PointsSettings settings) {
        JSONObject config = lqkConfig();
        try {
            config.put("isIntegration", settings.getIntegrationEnabled() ? 1 : 0);
            config.put("isCreditPoints", settings.getCreditPointsEnabled() ? 1 : 0);
            config.put("pointsRatio", settings.getRatioPoints());
            config.put("pointsNumerator", settings.getPointsNumerator());
            config.put("pointsDenominator", settings.getPointsDenominator());
        } catch (JSONException e) {
            return false;
        }
        if (!uploadConfig(config)) {
            return false;
        }
        AppConfiguration c = AppConfiguration.ShopSettingsHolder();
        c.setIntegrationEnabled(settings.getIntegrationEnabled());
        c.setCreditPointsEnabled(settings.getCreditPointsEnabled());
        c.setPointsRatio(settings.getRatioPoints());
        c.setPointsRule(settings.getPointsNumerator(), settings.getPointsDenominator());
        return true;
    }

    /**
     * What the given points are worth, in money, as text with two decimals: points divided by the
     * points that make one unit, cut down to the cent (a deduction never exceeds what the points
     * cover). "0.00" while no ratio is set.
     */
    public String pointsToAmount(double points) {
        int ratio = AppConfiguration.ShopSettingsHolder().getPointsRatio();
        if (ratio <= 0 || points <= 0) {
            return "0.00";
        }
        return BigDecimal.valueOf(points).divide(BigDecimal.valueOf(ratio), 2, RoundingMode.DOWN).toPlainString();
    }

    public String convertPointsToAmount(double points) {
        return pointsToAmount(points);
    }

    public String pointsToMoney(double points) {
        return pointsToAmount(points);
    }

    /** The points that a deduction of this amount uses up: the amount times the points per unit. */
    public double amountToPoints(double amount) {
        int ratio = AppConfiguration.ShopSettingsHolder().getPointsRatio();
        return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(Math.max(ratio, 0))).doubleValue();
    }

    // ---- switches of the shop's member configuration ----

    /** A switch of the shop's member configuration (for example "isOpenSMSNotice"); off when unset. */
    public boolean getBoolean(String key) {
        Object value = lqkConfig().opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /** Stores the basic settings' level id on the server (type 0: the default level). */
    public boolean saveToServer(long id, int type) {
        JSONObject config = lqkConfig();
        try {
            config.put("defaultLevelId", id);
            config.put("defaultLevelType", type);
        } catch (JSONException e) {
            return false;
        }
        return uploadConfig(config);
    }

    /** Sends the shop's whole member configuration as it stands to the server. */
    public boolean syncSettings() {
        return uploadConfig(lqkConfig());
    }

    // ---- levels ----

    public synchronized List<MemberRank> getMemberRanks() {
        if (ranks == null) {
            MemberRankDao dao = new MemberRankDao(ConfigStore.appContext());
            try {
                ranks = dao.queryMemberRanks();
            } finally {
                dao.close();
            }
        }
        return new ArrayList<>(ranks);
    }

    public List<MemberRank> getAllLevels() {
        return getMemberRanks();
    }

    /** The levels as the discount mode lists them (each level with its discount). */
    public List<MemberRank> getDiscountLevels() {
        return getMemberRanks();
    }

    /** The levels as the points mode lists them (each level with its points rate). */
    public List<MemberRank> getPointLevels() {
        return getMemberRanks();
    }

    /** The level at this position, lowest first; null when there is none. */
    public MemberRank getRank(int index) {
        List<MemberRank> list = getMemberRanks();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Keeps the edited levels as the ones the pages show until the cache is cleared. */
    public synchronized void saveRanks(List<MemberRank> edited) {
        ranks = new ArrayList<>(edited);
    }

    /** Sends the level at this position to the server. */
    public boolean saveRank(int position, List<MemberRank> edited) {
        MemberRank rank = edited.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("level_id", rank.getId());
        params.put("level", rank.getNumber());
        params.put("name", rank.getRankName());
        params.put("start_amount", rank.getRankAmount());
        params.put("discount", rank.getRankDiscount());
        params.put("point", rank.getPoint().second);
        LqkResponse response = new NetworkClient().request(params, ServerUrls.INSTANCE.bpartnerUpdateLevel(), 1);
        return response != null && response.isSuccess();
    }

    public synchronized void clearCache() {
        ranks = null;
        smsSetting = null;
    }

    // ---- SMS ----

    /** The shop's SMS setting from the server; null when it can't be had. */
    public SmsSetting loadSmsSetting() {
        try {
            String reply = new NetworkClient().post(new HashMap<String, Object>(), ServerUrls.INSTANCE.vipGetSmsSetting(), 1);
            JSONObject json = new JSONObject(reply);
            if (!json.optBoolean("result", false)) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            smsSetting = SmsSetting.fromJson(data != null ? data : new JSONObject());
            return smsSetting.clone();
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    public SmsSetting getSmsSetting() {
        SmsSetting cached = smsSetting;
        return cached != null ? cached.clone() : loadSmsSetting();
    }

    public boolean saveSmsSetting(SmsSetting setting) {
        Map<String, Object> params = new HashMap<>();
        params.put("sms_setting", setting.toJson().toString());
        LqkResponse response = new NetworkClient().request(params, ServerUrls.INSTANCE.vipUpdateSmsSetting(), 1);
        if (response == null || !response.isSuccess()) {
            return false;
        }
        smsSetting = setting.clone();
        return true;
    }

    // ----

    private static JSONObject lqkConfig() {
        String text = AppConfiguration.ShopSettingsHolder().getLqkConfig();
        try {
            return new JSONObject(text == null || text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Sends the configuration; once the server took it, it is the local one too. */
    private static boolean uploadConfig(JSONObject config) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_type", "0");
        params.put("lqk_config", config.toString());
        LqkResponse response = new NetworkClient().request(params, ServerUrls.INSTANCE.vipUpdateLqkConfig(), 1);
        if (response == null || !response.isSuccess()) {
            return false;
        }
        AppConfiguration.ShopSettingsHolder().setLqkConfig(config.toString());
        return true;
    }
}
