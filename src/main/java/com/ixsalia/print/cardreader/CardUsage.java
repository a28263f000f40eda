/*
 * Three fixed card usages identified by an int code. getUsage maps a code to its shared constant,
 * and equality compares only the code, so a deserialized copy equals its constant.
 */
package com.ixsalia.print.cardreader;

import java.io.Serializable;

public class CardUsage implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int CODE_UNSPECIFIED = 0;
    public static final int CODE_IC = 1;
    public static final int CODE_MAGNETIC = 2;

    public static final CardUsage USAGE_UNSPECIFIED = new CardUsage(CODE_UNSPECIFIED);
    public static final CardUsage USAGE_IC = new CardUsage(CODE_IC);
    public static final CardUsage USAGE_MAGNETIC = new CardUsage(CODE_MAGNETIC);
    private final int mUsage;

    private CardUsage(int usage) {
        this.mUsage = usage;
    }

    public static CardUsage getUsage(int usage) {
        switch (usage) {
            case CODE_UNSPECIFIED:
                return USAGE_UNSPECIFIED;
            case CODE_IC:
                return USAGE_IC;
            case CODE_MAGNETIC:
                return USAGE_MAGNETIC;
        }

        // Any other code, such as 3, falls through to null, and callers then store that null as
        // the usage.
        return null;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null)
            return false;

        if (o == this)
            return true;

        if (o instanceof CardUsage) {
            CardUsage usage = (CardUsage) o;

            return usage.mUsage == this.mUsage;
        }

        return false;
    }

    /**
     * @return 代码
     */
    public int getCode() {
        return mUsage;
    }

}
