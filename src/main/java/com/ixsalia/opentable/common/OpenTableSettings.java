package com.ixsalia.opentable.common;

/** The phone ordering device's open-table settings. */
public final class OpenTableSettings {
    private OpenTableSettings() {
    }

    /** The device offers the till's address when the link is down (nothing in the first commit turns it off). */
    public static boolean shouldShowIpDialog() {
        return true;
    }
}
