package com.ixsalia.pos;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class AmountFormatter {
    private AmountFormatter() {
    }

    /**
     * The amount rounded half up to the given number of decimals, as a plain string ("12.50").
     */
    public static String format(double amount, int decimals) {
        return BigDecimal.valueOf(amount).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
