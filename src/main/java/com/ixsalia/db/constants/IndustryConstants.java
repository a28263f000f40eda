package com.ixsalia.db.constants;

/** The shop's industry (T_SHOP nShopIndustry / nShopType): 0 when none is chosen. */
public final class IndustryConstants {
    public static final int NONE = 0;

    private IndustryConstants() {
    }

    /** Whether the value names an industry (a chosen one, not NONE). */
    public static boolean isValidIndustry(int industry) {
        return industry > NONE;
    }
}
