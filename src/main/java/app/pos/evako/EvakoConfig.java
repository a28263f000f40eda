package app.pos.evako;

import com.ixsalia.db.DbQueryHelper;

/**
 * Settings of the evako channel build: whether its order rules apply at settlement.
 */
public class EvakoConfig {

    private static final EvakoConfig INSTANCE = new EvakoConfig();

    public static EvakoConfig getInstance() {
        return INSTANCE;
    }

    /** True when the app runs as the evako channel build. */
    public boolean isEnabled() {
        return DbQueryHelper.INSTANCE.isEvako();
    }
}
