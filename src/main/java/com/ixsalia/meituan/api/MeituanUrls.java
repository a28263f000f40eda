package com.ixsalia.meituan.api;

/**
 * The Meituan open platform's addresses that MeituanApi calls directly (not in the first commit; named by its
 * caller): the shop (POI) information and the authorisation token, live and sandbox. Their values are not in the
 * first commit and are not made up here: they stay unset, and MeituanUrlProvider refuses the platform's signing
 * (see there), so those two calls return null as they do on any error.
 */
public final class MeituanUrls {
    public static String POI_INFO_URL;
    public static String TOKEN_URL;
    public static String TOKEN_URL_TEST;

    private MeituanUrls() {
    }
}
