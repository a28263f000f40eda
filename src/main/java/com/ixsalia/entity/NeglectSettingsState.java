package com.ixsalia.entity;

import com.ixsalia.db.AppConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The small-change rule of the till: whether it is on and which of its four rules applies. Rule
 * 0 drops the jiao and fen (4.67 gives 4.0), rule 1 drops the fen (4.6), rule 2 rounds to the yuan
 * (5.0) and rule 3 rounds to the jiao (4.7). The state is kept as JSON in the app's settings; the
 * switch is AppConfiguration's neglect-small-changes flag, which settlement reads.
 */
public class NeglectSettingsState {
    private static final String KEY = "neglectSmallChangesRule";

    public static final NeglectSettingsState DEFAULT = new NeglectSettingsState(false, false, true, false, false);

    public final boolean enabled;
    public final boolean neglectSmall2Yuan;
    public final boolean neglectSmall2Jiao;
    public final boolean roundSmall2Yuan;
    public final boolean roundSmall2Jiao;

    public NeglectSettingsState(boolean enabled, boolean neglectSmall2Yuan, boolean neglectSmall2Jiao,
                                boolean roundSmall2Yuan, boolean roundSmall2Jiao) {
        this.enabled = enabled;
        this.neglectSmall2Yuan = neglectSmall2Yuan;
        this.neglectSmall2Jiao = neglectSmall2Jiao;
        this.roundSmall2Yuan = roundSmall2Yuan;
        this.roundSmall2Jiao = roundSmall2Jiao;
    }

    /** The stored state; throws when the stored text is not the JSON that save wrote. */
    public static NeglectSettingsState getInstance() throws JSONException {
        boolean enabled = AppConfiguration.getInstance().isNeglectSmallChangesEnabled();
        String text = AppConfiguration.getInstance().str(KEY, null);
        if (text == null) {
            return new NeglectSettingsState(enabled, DEFAULT.neglectSmall2Yuan, DEFAULT.neglectSmall2Jiao,
                    DEFAULT.roundSmall2Yuan, DEFAULT.roundSmall2Jiao);
        }
        JSONObject json = new JSONObject(text);
        return new NeglectSettingsState(enabled, json.getBoolean("neglectSmall2Yuan"), json.getBoolean("neglectSmall2Jiao"),
                json.getBoolean("roundSmall2Yuan"), json.getBoolean("roundSmall2Jiao"));
    }

    /** The stored state, or DEFAULT when it can't be read. */
    public static NeglectSettingsState load() {
        try {
            return getInstance();
        } catch (JSONException e) {
            return DEFAULT;
        }
    }

    public static boolean save(NeglectSettingsState state) {
        try {
            JSONObject json = new JSONObject()
                    .put("neglectSmall2Yuan", state.neglectSmall2Yuan)
                    .put("neglectSmall2Jiao", state.neglectSmall2Jiao)
                    .put("roundSmall2Yuan", state.roundSmall2Yuan)
                    .put("roundSmall2Jiao", state.roundSmall2Jiao);
            AppConfiguration.getInstance().put(KEY, json.toString());
            AppConfiguration.getInstance().setNeglectSmallChangesEnabled(state.enabled);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The amount after rule 0 to 3; any other rule leaves it as it is. */
    public static double applyRule(double amount, int rule) {
        BigDecimal value = BigDecimal.valueOf(amount);
        switch (rule) {
            case 0: return value.setScale(0, RoundingMode.DOWN).doubleValue();
            case 1: return value.setScale(1, RoundingMode.DOWN).doubleValue();
            case 2: return value.setScale(0, RoundingMode.HALF_UP).doubleValue();
            case 3: return value.setScale(1, RoundingMode.HALF_UP).doubleValue();
            default: return amount;
        }
    }

    public static double neglect(double amount, int rule) {
        return applyRule(amount, rule);
    }

    public boolean isFirstRule() { return neglectSmall2Yuan; }
    public boolean isSecondRule() { return neglectSmall2Jiao; }
    public boolean isThirdRule() { return roundSmall2Yuan; }
    public boolean isFourthRule() { return roundSmall2Jiao; }
    public boolean isNeglectOne() { return isFirstRule(); }
    public boolean isNeglectTen() { return isSecondRule(); }
    public boolean isNeglectHundred() { return isThirdRule(); }
    public boolean isNeglectThousand() { return isFourthRule(); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NeglectSettingsState)) return false;
        NeglectSettingsState s = (NeglectSettingsState) o;
        return enabled == s.enabled && neglectSmall2Yuan == s.neglectSmall2Yuan && neglectSmall2Jiao == s.neglectSmall2Jiao
                && roundSmall2Yuan == s.roundSmall2Yuan && roundSmall2Jiao == s.roundSmall2Jiao;
    }

    @Override
    public int hashCode() {
        return (enabled ? 16 : 0) | (neglectSmall2Yuan ? 8 : 0) | (neglectSmall2Jiao ? 4 : 0) | (roundSmall2Yuan ? 2 : 0) | (roundSmall2Jiao ? 1 : 0);
    }
}
